/*
 * Stand-in for the Google Analytics v3 SDK's ExceptionReporter: reports an uncaught exception as an
 * exception hit, dispatches it, then hands the exception on to the previous handler.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Tracker tracker;
    private final GAServiceManager serviceManager;
    private final Thread.UncaughtExceptionHandler original;

    public ExceptionReporter(Tracker tracker, GAServiceManager serviceManager,
            Thread.UncaughtExceptionHandler original, Context context) {
        this.tracker = tracker;
        this.serviceManager = serviceManager;
        this.original = original;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Map<String, String> hit = new HashMap<>();
        hit.put("&t", "exception");
        hit.put("&exd", throwable.toString());
        hit.put("&exf", "1");
        tracker.send(hit);
        serviceManager.dispatchLocalHits();
        if (original != null) {
            original.uncaughtException(thread, throwable);
        }
    }
}
