/*
 * Application subclass that lazily creates one analytics Tracker for each TrackerType and caches
 * it in a map. Every caller asking for the same type gets the same instance.
 */
package com.braroria.trackaliexpressinRussia;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class AnalyticsAli extends Application {

    public static int sequence =0;

    public enum TrackerType { APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER}

    // Trackers are created on first use and cached per type
    HashMap<TrackerType, Tracker> trackers = new HashMap <TrackerType, Tracker>();

    /**
     * Synchronized so two callers asking for a missing type cannot both build and store a tracker.
     * The app and ecommerce trackers come from XML resources, and the global one comes from a
     * literal property id.
     */
    synchronized Tracker getTracker(TrackerType trackerId){
        if(!trackers.containsKey(trackerId)){

            com.google.android.gms.analytics.GoogleAnalytics analytics = com.google.android.gms.analytics.GoogleAnalytics.getInstance(this);
            Tracker newTracker;
            if (trackerId == TrackerType.APP_TRACKER){
                newTracker = analytics.newTracker(R.xml.app_tracker);
            } else if (trackerId == TrackerType.GLOBAL_TRACKER){
                newTracker = analytics.newTracker("UA-00000000-0");
            } else {
                newTracker = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            // This is set before the tracker is cached, so every stored tracker collects the
            // advertising id.
            newTracker.enableAdvertisingIdCollection(true);
            trackers.put(trackerId, newTracker);
        }
        return trackers.get(trackerId);
    }
}
