// Stand-in for the Google Mobile Ads SDK's interstitial, which no registry here serves: it counts as
// loaded once it was asked to load, and showing it uses it up and closes it at once through the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private boolean loaded;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // Counts as loaded at once, with no onAdLoaded call; the SDK loads asynchronously and may
        // fail.
        loaded = true;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the ad, which closes at once; another must be loaded before the next show. */
    public void show() {
        loaded = false;
        Log.i("Ads", "interstitial " + adUnitId + " shown and closed");
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
