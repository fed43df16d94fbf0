/*
 * Shows the URL passed in the "name" extra in a WebView with JavaScript, DOM storage and cookies,
 * including third-party cookies, turned on. The client class shows a loading title during
 * navigation, logs each followed link to Analytics, and shows the share item once the page has
 * back history. The menu can save an item through ItemEntryAliActivity into the shared
 * AppState.itemDao, reload the start URL, close the screen, or share the current page URL as plain
 * text through a chooser.
 */
package com.braroria.trackaliexpressinRussia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

@SuppressLint("SetJavaScriptEnabled")
public class WebItemAliActivity extends android.support.v7.app.AppCompatActivity {
    WebView webView;
    Context context;
    int itemPosition = -1;
    String rawUrl = "";
    String currentUrl = "";
    CookieManager cookieManager;
    MenuItem shareMenuItem;
    Activity activity;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the save item (request code 1) are stored; the DAO is the shared one
        // that onCreate opens, and insert failures are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String ref = data.getStringExtra("ref");
            String desc = data.getStringExtra("desc");
            try {
                AppState.itemDao.insert(ref, desc);
            } catch (Exception ex) {

            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_item_ali);
        context = this;
        activity = this;
        activity.setTitle("Loading ...");

        AnalyticsAli application = (AnalyticsAli) getApplication();
        application.getTracker(AnalyticsAli.TrackerType.APP_TRACKER);

        // The URL comes from the "name" extra; MainActivity's drawer passes a deal link here.
        rawUrl = getIntent().getStringExtra("name");
        itemPosition = getIntent().getIntExtra("pos", -1);

        setTitle("");

        webView = findViewById(R.id.webViewItem);
        webView.setWebViewClient(new AliWebViewClient());

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setDomStorageEnabled(true);

        cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, third-party cookies must be enabled per WebView, so this call is
            // needed in addition to setAcceptCookie.
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }

        currentUrl = rawUrl.trim();
        webView.loadUrl(currentUrl);

        try {
            AppState.itemDao.open();
        } catch (SQLException ex) {

        }

        try {
            AnalyticsAli applicationView = (AnalyticsAli) getApplication();
            applicationView.getTracker(AnalyticsAli.TrackerType.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("web ali").setAction("menu clicked").setLabel(currentUrl).build());
        } catch (Exception ex) {
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_item_ali, menu);
        shareMenuItem = menu.findItem(R.id.itemmenu1);
        // Sharing stays hidden on the start page; onPageFinished shows it once the WebView has
        // back history.
        shareMenuItem.setVisible(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page history, and leaves the activity only when no history
        // remains.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The checks are independent, and every choice also reaches the superclass call at the
        // end.
        if (id == R.id.itemmenu3) {
            Intent intent = new Intent(this, ItemEntryAliActivity.class);
            startActivityForResult(intent, 1);
        }

        if (id == R.id.itemmenu2) {
            // Reloads the starting URL, not the page shown now.
            webView.loadUrl(currentUrl);
        }

        if (id == R.id.itemmenu4) {
            finish();
        }

        if (id == R.id.itemmenu1) {
            try {
                AnalyticsAli application = (AnalyticsAli) getApplication();
                application.getTracker(AnalyticsAli.TrackerType.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("web ali").setAction("whats shared").setLabel(webView.getUrl().trim()).build());
            } catch (Exception ex) {
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            // Shares the page shown now, with a fixed text prefix.
            intent.putExtra(Intent.EXTRA_TEXT, "( Track AliExpress in Lebanon ) " + webView.getUrl().trim());
            // Setting a package limits the chooser to that one app.
            intent.setPackage("com.whatsapp");
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, "share me ..."));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private class AliWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Back history exists only after leaving the start page, so only those pages can be
            // shared.
            if (view.canGoBack() == true) {
                shareMenuItem.setVisible(true);
            } else {
                shareMenuItem.setVisible(false);
            }

            activity.setTitle("");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            activity.setTitle("Loading ...");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Replaces the failed page with an inline error message.
            view.loadData("<HTML><head><body>  Connection ERROR !!!  </body></html>", "text/html", "UTF8");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            activity.setTitle("Loading ...");

            try {
                AnalyticsAli application = (AnalyticsAli) getApplication();
                // Each link followed inside the page is logged to Analytics with its URL as the
                // label.
                application.getTracker(AnalyticsAli.TrackerType.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("web ali").setAction("url clicked").setLabel(url).build());
            } catch (Exception ex) {
            }

            view.loadUrl(url);
            return false;
        }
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
