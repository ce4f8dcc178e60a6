/*
 * Static checks for connectivity and external storage, backed by an application context that init
 * stores.
 */
package com.mivorio.dev86290.app252984;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

/**
 * Network and storage checks for code that has no Context at hand; init gives it the
 * application's.
 */
public final class NetworkUtil {
    private static Context context;

    private NetworkUtil() {
    }

    static void init(Context anyContext) {
        // Only the application context is kept, so the static field holds no activity.
        context = anyContext.getApplicationContext();
    }

    /**
     * True while a network is connected; true as well before init, when nothing can be asked.
     */
    static boolean isAvailable() {
        if (context == null) {
            return true;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which counts as offline.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    static boolean isExternalStorageAvailable() {
        // True only for read-write mounted storage; MEDIA_MOUNTED_READ_ONLY counts as unavailable.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
