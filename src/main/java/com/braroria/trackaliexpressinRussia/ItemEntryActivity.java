/*
 * Screen where the user types a reference and a description and returns them to the activity that
 * started it, as the "ref" and "desc" extras of an OK result. On creation it fetches the app
 * tracker, loads a banner ad and hides a web view. The lifecycle callbacks pause, resume and
 * destroy the ad and report start and stop to analytics.
 */
package com.braroria.trackaliexpressinRussia;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ItemEntryActivity
        extends android.support.v7.app.AppCompatActivity
{
    EditText refInput;
    EditText descInput;
    Button submitButton;

    private AdView adView;

    private String pendingText = "";
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_item_entry);

        ((AnalyticsAli) getApplication()).getTracker(
                AnalyticsAli.TrackerType.APP_TRACKER);

        // The ad loads here, and from then on onPause, onResume and onDestroy tie the ad's
        // lifetime to the activity.
        adView = findViewById(R.id.adView_item);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        // Shows the Up arrow, and taps on it reach onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Connect up fields to local objects
        refInput = findViewById(R.id.txtInRef);
        descInput = findViewById(R.id.txtInDesc);
        submitButton = findViewById(R.id.btnSubmit);

        //Send ref and desc back to the calling activity
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A blank or whitespace-only reference does nothing and the screen stays open. The
                // description is never checked, and the untrimmed text is what gets sent, so "
                // AB12 " is returned with its spaces.
                if (!refInput.getText().toString().trim().equalsIgnoreCase("")) {

                    //Create the result intent
                    Intent intent = new Intent();
                    intent.putExtra("ref", refInput.getText().toString());
                    intent.putExtra("desc", descInput.getText().toString());
                    //Set the result
                    setResult(RESULT_OK, intent);
                    //End the activity
                    finish();
                }
            }
        });

        webView = findViewById(R.id.webView2);
        // Hidden on creation, and nothing else in this class makes it visible again.
        webView.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so this screen adds no menu entries of its
        // own.
        return true;
    }

    /** Called before the activity is destroyed */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
            //Return to the parent activity
            case android.R.id.home:
                // Up acts like Back and finishes without calling setResult, so the caller receives
                // a cancelled result with no extras.
                onBackPressed();
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    protected void onResume() {
        super.onResume();
        // The else branch only runs when adView is null, and it looks the view up again and starts
        // a fresh ad load.
        if (adView != null) {
            adView.resume();
        }
        else {
            adView = findViewById(R.id.adView_item);

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Pairs with reportActivityStop in onStop so analytics can measure how long this screen is
        // visible.
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);

        super.onStop();
    }
}
