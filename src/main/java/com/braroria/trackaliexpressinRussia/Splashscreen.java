/*
 * Shows a splash layout for about one second, then starts MainActivity from a background thread.
 * onPause finishes the splash, so Back from the main screen does not return to it.
 */
package com.braroria.trackaliexpressinRussia;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;

public class Splashscreen extends android.support.v7.app.AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splashscreen);

        AnalyticsAli application = (AnalyticsAli)getApplication();
        application.getTracker(AnalyticsAli.TrackerType.APP_TRACKER);

        Thread splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // The loop runs once: waited starts at 0, sleeps 1000 ms, becomes 1000 and
                    // exits.
                    while (waited < 1000) {
                        sleep(1000);
                        waited += 1000;
                    }
                } catch (Exception ex) {

                } finally {
                    // Placed in finally so MainActivity still starts if the sleep is interrupted.
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                }
            }
        };
        splashThread.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the splash for any reason ends it, removing it from the back stack.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
