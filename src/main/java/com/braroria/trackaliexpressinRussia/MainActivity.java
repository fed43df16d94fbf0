/*
 * Main screen. It lists the saved tracked items from the shared ItemDao, opens one in
 * WebItemActivity, and adds new ones through ItemEntryActivity. A side drawer lists deal titles;
 * picking one opens its link in WebItemAliActivity. A background task replaces the default deal
 * list with deals read from a web page. Opening an item or the entry screen may show an
 * interstitial ad first: AppState.pendingAction and AppState.selectedIndex record the interrupted
 * action, and the ad listener resumes it once the ad closes. AppState holds the DAO, the deal
 * lists and the ad counters, which other activities share.
 */
package com.braroria.trackaliexpressinRussia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Random;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MainActivity extends android.support.v7.app.AppCompatActivity {

    Context context;
    ListView listView;
    ItemAdapter adapter;

    static int launchCount = 0;

    /**
     * Holds the rows now shown. Click positions index into this list, and onResume replaces it
     * with a fresh read from the DAO.
     */
    ArrayList<Item> items = new ArrayList<Item>();

    private AdView adView;
    private InterstitialAd interstitialAd;
    private WebView webView;

    private String title;
    private DrawerLayout drawerLayout;
    private ListView navListView;
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    private ArrayAdapter<String> navAdapter;

    private String statusText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_main);

        AnalyticsAli application = (AnalyticsAli) getApplication();
        application.getTracker(AnalyticsAli.TrackerType.APP_TRACKER);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            FloatingActionButton rightLowerButton = new FloatingActionButton.Builder(this)
                    .setDrawable(getResources().getDrawable(R.drawable.fab_add))
                    .setColor(getResources().getColor(R.color.fab_colors))
                    .setGravity(Gravity.BOTTOM | Gravity.RIGHT)
                    .setMargins(0, 0, 16, 16)
                    .build();
            rightLowerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View ev) {
                    // Value 2 tells onAdClosed to open the entry screen if the ad is shown
                    // instead.
                    AppState.pendingAction = 2;
                    // Ad gating: actionsSinceAd counts up from 0, so the first four actions open
                    // directly and raise it to 4. The fifth action sees 4, shows the ad and resets
                    // the count to 0, but only if an ad has finished loading; otherwise the action
                    // proceeds and the count keeps rising.
                    if (AppState.actionsSinceAd >= 4 && interstitialAd != null && interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        AppState.actionsSinceAd = 0;
                    } else {
                        AppState.actionsSinceAd++;
                        Intent intent = new Intent(context, ItemEntryActivity.class);
                        // Request code 1 makes onActivityResult store the ref and desc returned by
                        // the entry screen.
                        startActivityForResult(intent, 1);
                    }
                }
            });
        }

        navListView = findViewById(R.id.navList);
        drawerLayout = findViewById(R.id.drawer_layout);
        title = getTitle().toString();

        setupNavList();
        setupDrawerToggle();

        // The DAO goes into AppState so other screens use the same open instance; onDestroy closes
        // it.
        AppState.itemDao = new ItemDao(this);
        try {
            AppState.itemDao.open();
        } catch (SQLException ex) {
        }

        items = AppState.itemDao.getAll();
        adapter = new ItemAdapter(this, items);

        listView = findViewById(R.id.listView1);
        listView.setAdapter(adapter);
        listView.setClickable(true);

        listView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(
                    AdapterView<?> arg0, View arg1, int position, long arg3) {
                try {

                    AppState.pendingAction = 1;

                    if (AppState.actionsSinceAd >= 4 && interstitialAd != null && interstitialAd.isLoaded()) {
                        // The position is saved only on the ad path, because openWebItem reads it
                        // after the ad closes; the direct path uses position at once.
                        AppState.selectedIndex = position;
                        interstitialAd.show();
                        AppState.actionsSinceAd = 0;
                    } else {
                        AppState.actionsSinceAd++;
                        try {
                            Random rand = new Random();
                            AnalyticsAli application = (AnalyticsAli) getApplication();
                            // The event label wraps the item's ref and desc between "z"
                            // separators, each preceded by a random digit from 0 to 9, for example
                            // "z3REFz7zDESCz".
                            application.getTracker(AnalyticsAli.TrackerType.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("item").setAction("clicked").setLabel("z" + rand.nextInt(10) + items.get(position).ref + "z" + rand.nextInt(10) + "z" + items.get(position).desc + "z").build());
                        } catch (Exception ex2) {
                        }
                        Intent intent = new Intent(context, WebItemActivity.class);
                        intent.putExtra("name", items.get(position).ref);
                        // Request code 2 is not handled in onActivityResult, so any result from
                        // the web screen is ignored.
                        startActivityForResult(intent, 2);
                    }
                } catch (Exception ex) {

                }
            }
        });

        setupNavList();
        setupDrawerToggle();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        loadBannerAd();

        loadInterstitialAd();

        webView = findViewById(R.id.webView);
        webView.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only below API 14, where no floating button is created, so that the
        // menu's add item is the only add path there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itemmenu1:
                AppState.pendingAction = 2;
                if (AppState.actionsSinceAd >= 4 && interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    AppState.actionsSinceAd = 0;
                } else {
                    AppState.actionsSinceAd++;
                    Intent intent = new Intent(context, ItemEntryActivity.class);
                    startActivityForResult(intent, 1);
                }
                break;
            default:
                // Other items, including the home icon, go to the drawer toggle, which opens or
                // closes the drawer.
                if (drawerToggle.onOptionsItemSelected(item)) {
                    return true;
                }
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void loadBannerAd() {
        adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getString(R.string.ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        // The listener handles every close: it loads a new ad and then continues the action
        // recorded in pendingAction.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A shown interstitial is used up: ask for the next one
                interstitialAd.loadAd(new AdRequest.Builder().build());
                // Continue the action that was interrupted by the interstitial
                if (AppState.pendingAction == 1) {
                    openWebItem();
                }

                if (AppState.pendingAction == 2) {
                    openItemEntry();
                }
            }
        });
    }

    private void openWebItem() {
        Intent intent = new Intent(context, WebItemActivity.class);
        // Uses the index saved in the click handler just before the ad was shown.
        intent.putExtra("name", items.get(AppState.selectedIndex).ref);
        startActivityForResult(intent, 2);
    }

    private void openItemEntry() {
        Intent intent = new Intent(context, ItemEntryActivity.class);
        startActivityForResult(intent, 1);
    }

    private void setupDrawerToggle() {
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
            @SuppressLint("NewApi")
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    invalidateOptionsMenu();
                }
            }

            @SuppressLint("NewApi")
            @Override
            public void onDrawerOpened(View view) {
                super.onDrawerOpened(view);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    invalidateOptionsMenu();
                }
            }
        };

        drawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(drawerToggle);
    }

    private void setupNavList() {

        // The defaults are filled only when no fetch has succeeded and the lists are empty, so
        // recreating the activity never duplicates entries. Titles and links are parallel lists
        // matched by index.
        if (!AppState.loaded && AppState.dealTitles.isEmpty()) {
            AppState.dealTitles.add("Coupons");
            AppState.dealTitles.add("SUPER DEALS");
            AppState.dealTitles.add("Top picks");
            AppState.dealTitles.add("Bestselling");
            AppState.dealTitles.add("Men's Fashion");
            AppState.dealTitles.add("Makeup Essentials");
            AppState.dealTitles.add("I feel Lucky !!");
            AppState.dealTitles.add("Aliexpress");

            AppState.dealLinks.add("http://coupon.aliexpress.com/");
            AppState.dealLinks.add("http://s.click.aliexpress.com/e/mmuR3NVz3");
            AppState.dealLinks.add("http://s.click.aliexpress.com/e/QfyniAmEM");
            AppState.dealLinks.add("http://s.click.aliexpress.com/e/yBQF6EQBQ");
            AppState.dealLinks.add("http://s.click.aliexpress.com/e/buzNzVFUN");
            AppState.dealLinks.add("http://s.click.aliexpress.com/e/Qr7627qrj");
            AppState.dealLinks.add("http://s.click.aliexpress.com/e/Q7e6eAqJq");
            AppState.dealLinks.add("http://s.click.aliexpress.com/e/QnQFurJ6M");
        }

        // The adapter wraps AppState.dealTitles itself, so when refreshNavList clears and refills
        // that list and calls notify, the drawer updates without a new adapter.
        navAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, AppState.dealTitles);
        navListView.setAdapter(navAdapter);
        navListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
                drawerLayout.closeDrawer(Gravity.LEFT);

                Intent intent = new Intent(context, WebItemAliActivity.class);
                // The clicked title's position picks the link at the same index, so both lists
                // must keep the same length and order.
                intent.putExtra("name", AppState.dealLinks.get(position));
                startActivity(intent);
            }
        });


        // A fetch starts each time this runs until one succeeds and sets loaded.
        if (!AppState.loaded) {
            CouponFetchTask task = new CouponFetchTask();
            task.execute("");
        }

    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        drawerToggle.onConfigurationChanged(config);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the drawer indicator to the drawer's state once the restored state is applied.
        drawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /**
     * Called when returning to the activity
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        } else {
            loadBannerAd();
        }

        if (interstitialAd == null) {
            loadInterstitialAd();
        }

        try {

            // The list is read again on every resume so that items inserted by other screens
            // appear.
            items = AppState.itemDao.getAll();
            adapter = new ItemAdapter(this, items);

            listView.setAdapter(adapter);
            listView.refreshDrawableState();
        } catch (Exception ex) {

        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        AppState.itemDao.close();

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {

            String ref = data.getStringExtra("ref");
            String desc = data.getStringExtra("desc");

            // Only a non-negative row id adds the item to the visible list.
            long id = AppState.itemDao.insert(ref, desc);
            if (id > -1) {

                adapter.add(new Item(ref, desc));
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches the deals page in the background. It collects each element with class "alirus" into
     * local parallel lists of text and href, then swaps them into AppState on the UI thread.
     */
    private class CouponFetchTask extends AsyncTask<String, Void, String> {
        ArrayList<String> dealTitles = new ArrayList<>();
        ArrayList<String> dealLinks = new ArrayList<>();

        protected String fetchFromSite(String... params) {

            Connection.Response response = null;
            try {
                // 30-second timeout. On any failure the response stays null and both local lists
                // stay empty.
                response = Jsoup.connect("https://apps.example/alirus/").timeout(30000).execute();
            } catch (Exception e) {

            }

            if (response != null) {
                try {
                    Document doc = Jsoup.parse(response.body());
                    Elements elements = doc.getElementsByClass("alirus");
                    if (elements.size() > 0) {

                        for (Element e : elements) {
                            dealTitles.add(e.text());
                            dealLinks.add(e.attr("href"));
                        }

                    }
                } catch (Exception e) {

                }
            }

            // The result is always null; only the collected lists carry data to refreshNavList.
            return null;
        }

        protected void refreshNavList(String result) {
            super.onPostExecute(result);
            // The deals replace the drawer's list here, on the UI thread that the list reads it from.
            if (!dealTitles.isEmpty()) {
                // When nothing was fetched, the current lists stay and loaded stays false, so the
                // next setupNavList tries again.
                AppState.dealTitles.clear();
                AppState.dealLinks.clear();
                AppState.dealTitles.addAll(dealTitles);
                AppState.dealLinks.addAll(dealLinks);
                AppState.loaded = true;
            }
            navAdapter.notifyDataSetChanged();
        }

        @Override
        protected String doInBackground(String... params) {
            return fetchFromSite(params);
        }

        @Override
        protected void onPostExecute(String result) {
            refreshNavList(result);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts and stops tracking screen time in Analytics, paired with onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

}
