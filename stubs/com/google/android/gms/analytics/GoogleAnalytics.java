// Stand-in for Google Analytics, which no registry here serves: it logs each screen's start and
// stop and hands out trackers that log the hits they are sent.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    static final String TAG = "Analytics";

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static GoogleAnalytics getInstance(Context context) {
        // A new object on each call; the SDK keeps one instance.
        return new GoogleAnalytics(context);
    }

    /** Reports that the activity started. */
    public void reportActivityStart(Activity activity) {
        Log.i(TAG, "start " + activity.getClass().getSimpleName());
    }

    /** Reports that the activity stopped. */
    public void reportActivityStop(Activity activity) {
        Log.i(TAG, "stop " + activity.getClass().getSimpleName());
    }

    public Tracker newTracker(int configResId) {
        // Uses the resource's entry name, not the tracking id in its config file.
        return new Tracker(context.getResources().getResourceEntryName(configResId));
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
