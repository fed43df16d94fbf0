package com.braroria.trackaliexpressinRussia;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ItemEntryAliActivity
        extends android.support.v7.app.AppCompatActivity
{
    EditText refInput;
    EditText descInput;
    Button submitButton;

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // This uses the same layout as ItemEntryActivity, so the view ids below must exist in that
        // layout.
        setContentView(R.layout.activity_item_entry);

        //G tracking
        ((AnalyticsAli) getApplication()).getTracker(
                AnalyticsAli.TrackerType.APP_TRACKER);

        // The tracker fetched above is not kept; the call only makes sure APP_TRACKER is built and
        // cached.
        adView = findViewById(R.id.adView_item);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Connect up fields to local objects
        refInput = findViewById(R.id.txtInRef);
        descInput = findViewById(R.id.txtInDesc);
        submitButton = findViewById(R.id.btnSubmit);

        //Place to send ref and desc back to the calling activity
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A ref that is blank after trimming is ignored and the screen stays open with no
                // message.
                if (!refInput.getText().toString().trim().equalsIgnoreCase("")) {

                    //Create the result intent
                    Intent intent = new Intent();
                    // Values go back untrimmed under the keys "ref" and "desc", and desc may be
                    // empty.
                    intent.putExtra("ref", refInput.getText().toString());
                    intent.putExtra("desc", descInput.getText().toString());
                    //Set the result
                    setResult(RESULT_OK, intent);
                    //End the activity
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
                // Up behaves as Back, so the caller receives RESULT_CANCELED and no extras.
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
        // The null checks here, in onResume and in onDestroy cover a layout without adView_item.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    protected void onResume() {
        // The ad resumes after super, mirroring onPause, which pauses the ad before super.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        else {
            // Fallback: look the view up again and load a fresh request rather than resuming.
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

        // Paired with the call in onStop; remove or move both together.
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);

        super.onStop();
    }
}
