/*
 * Stand-in for the Google Analytics v3 SDK's Tracker: builds each hit from the tracker's fields and the
 * given parameters and queues it with GAServiceManager, unless the app has opted out.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> params) {
        if (GoogleAnalytics.getInstance(null).getAppOptOut()) {
            return;
        }
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        GAServiceManager.getInstance().queue(hit);
    }
}
