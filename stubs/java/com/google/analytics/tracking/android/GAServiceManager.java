/*
 * Stand-in for the Google Analytics v3 SDK's GAServiceManager: keeps the queued hits and "sends" them by
 * writing each to the log (tag GAv3), as there is no analytics server here.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GAServiceManager {
    private static final GAServiceManager instance = new GAServiceManager();

    private final List<Map<String, String>> pending = new ArrayList<>();
    private int dispatchPeriod = 1800;

    public static GAServiceManager getInstance() {
        return instance;
    }

    synchronized void queue(Map<String, String> hit) {
        pending.add(hit);
        if (dispatchPeriod == 0) {
            dispatchLocalHits();
        }
    }

    public void setLocalDispatchPeriod(int seconds) {
        dispatchPeriod = seconds;
    }

    public synchronized void dispatchLocalHits() {
        for (Map<String, String> hit : pending) {
            Log.i("GAv3", "hit " + hit);
        }
        pending.clear();
    }
}
