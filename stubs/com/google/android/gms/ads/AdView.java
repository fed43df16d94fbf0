// Stand-in for the Google Mobile Ads SDK's banner view, which no registry here serves: it shows the
// layout's placeholder text and logs what the app asks of it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only logs, leaving the layout's text shown; the SDK fetches and displays a banner ad.
     */
    public void loadAd(AdRequest request) {
        Log.i("Ads", "banner loaded");
    }

    public void resume() {
        Log.i("Ads", "banner resumed");
    }

    public void pause() {
        Log.i("Ads", "banner paused");
    }

    public void destroy() {
        Log.i("Ads", "banner destroyed");
    }
}
