/*
 * Stand-in for the Google Analytics v3 SDK's EasyTracker: the app's default tracker, which sends a screen
 * hit when an activity starts and dispatches the queued hits when the last started activity stops.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {
    private static EasyTracker instance;

    private int activeActivities;

    private EasyTracker() {
        super("EasyTracker");
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        activeActivities++;
        set("&cd", activity.getClass().getName());
        send(MapBuilder.createAppView().build());
    }

    public void activityStop(Activity activity) {
        if (activeActivities > 0 && --activeActivities == 0) {
            GAServiceManager.getInstance().dispatchLocalHits();
        }
    }
}
