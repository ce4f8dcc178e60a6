/*
 * Generic binder that returns the service object directly, which works only for clients in the
 * same process.
 */
package com.mivorio.dev86290.app252984;

import android.os.Binder;

/**
 * Binder handed to in-process clients, which take the service straight from it.
 */
public class LocalBinder<T> extends Binder {
    private final T service;

    public LocalBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
