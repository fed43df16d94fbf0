// Stand-in for Google Analytics' Tracker, which no registry here serves: it logs each hit it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String name;

    Tracker(String name) {
        this.name = name;
    }

    /** A setting of the real tracker; the stand-in collects no advertising id. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    /** Sends a hit. */
    public void send(Map<String, String> hit) {
        // Only logs; the SDK queues the hit for dispatch.
        Log.i(GoogleAnalytics.TAG, name + " hit " + hit);
    }
}
