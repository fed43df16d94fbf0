/*
 * Tests the navigation drawer's deals and the in-app browser that a deal opens. Each test builds a
 * new Host, which resets AppState. Tests that run DealsServer expect the 3 deals read from its
 * page. Tests without the server expect the 8 built-in deals.
 */
package com.braroria.trackaliexpressinRussia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpsServer;

import example.apps.DealsServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DealsTest {

    /**
     * Set by each test. page() reads it.
     */
    private Host host;

    /**
     * Looks up the WebView in the activity on top, so it only finds one while WebItemAliActivity
     * is on top.
     */
    private WebView page() {
        return host.top().findViewById(R.id.webViewItem);
    }

    @Test
    public void theDrawerListsTheDealsOfTheDealsPage() throws Exception {
        HttpsServer deals = DealsServer.start(Paths.get("stubs/deals.tsv"));
        try {
            host = new Host().launch().menu("Up");
        } finally {
            // The server can stop here because settle has already run the fetch. The assertions
            // below read only the drawer and AppState.
            deals.stop(0);
        }

        assertTrue(host.shows("Phone cases"));
        assertFalse(host.shows("Coupons"));
        assertEquals(3, AppState.dealTitles.size());
        // Titles and links are parallel lists: the link for a title sits at the same index.
        assertEquals("https://apps.example/deals/phone-cases", AppState.dealLinks.get(AppState.dealTitles.indexOf("Phone cases")));
    }

    @Test
    public void theFetchedDealsReplaceTheDrawersListOnTheUiThreadOnly() throws Exception {
        // The Host is built first, so its executor override and AppState reset are in place before
        // the activity below is built directly through Robolectric, outside the host's stack.
        host = new Host();
        HttpsServer deals = DealsServer.start(Paths.get("stubs/deals.tsv"));
        try {
            ListView drawer = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.navList);
            host.background.runAll();
            // The background part has run, yet AppState still holds the 8 built-in titles. The
            // replacement waits on the main looper.
            assertEquals(8, AppState.dealTitles.size());

            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, drawer.getAdapter().getCount());
            assertEquals("Phone cases", drawer.getAdapter().getItem(1));
        } finally {
            deals.stop(0);
        }
    }

    @Test
    public void theDrawerKeepsItsBuiltInDealsWhenThePageCannotBeRead() throws Exception {
        // No server is running, so the deals page cannot be read.
        host = new Host().launch().menu("Up");

        assertTrue(host.shows("Coupons"));
        assertTrue(host.shows("SUPER DEALS"));
        assertEquals(8, AppState.dealTitles.size());
    }

    @Test
    public void aTappedDealClosesTheDrawerAndOpensItsLinkInTheBrowser() throws Exception {
        host = new Host().launch().menu("Up");
        // Taken before the tap, because afterwards the browser activity is on top.
        DrawerLayout drawer = host.top().findViewById(R.id.drawer_layout);

        host.tap("Coupons");

        assertEquals(WebItemAliActivity.class, host.top().getClass());
        assertEquals("http://coupon.aliexpress.com/", shadowOf(page()).getLastLoadedUrl());
        assertFalse(drawer.isDrawerOpen(Gravity.LEFT));
    }

    @Test
    public void theBrowsersMenuSharesOnceThePageCanGoBackReloadsAndCloses() throws Exception {
        host = new Host().launch().menu("Up").tap("Coupons");
        // On the first page nothing lies behind, so Share is hidden and menu throws.
        assertThrows(AssertionError.class, () -> host.menu("Share"));

        // The link goes through the WebView client, and settle then pushes it into the page
        // history, so Share becomes visible.
        host.link("http://coupon.aliexpress.com/item/1").menu("Share");
        // The first intent sent out is a chooser. Its EXTRA_INTENT is the share intent addressed
        // to com.whatsapp.
        Intent shared = host.sentOut.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, host.sentOut.get(0).getAction());
        assertEquals("com.whatsapp", shared.getPackage());
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(" http://coupon.aliexpress.com/item/1"));

        host.menu("Reload");
        assertEquals("http://coupon.aliexpress.com/", shadowOf(page()).getLastLoadedUrl());

        host.menu("Close");
        assertEquals(MainActivity.class, host.top().getClass());
    }

    @Test
    public void theBackKeyGoesBackInThePageBeforeLeavingIt() throws Exception {
        host = new Host().launch().menu("Up").tap("Coupons").link("http://coupon.aliexpress.com/item/1");

        // The first back moves the page from item/1 to the coupon root. Only the second back
        // leaves the browser.
        host.back();
        assertEquals(WebItemAliActivity.class, host.top().getClass());
        assertEquals("http://coupon.aliexpress.com/", page().getUrl());

        host.back();
        assertEquals(MainActivity.class, host.top().getClass());
    }

    @Test
    public void anItemAddedInTheBrowserIsSavedAndTheListStillWorksAfterTheDeal() throws Exception {
        // Add opens the entry screen over the browser. Submit returns to the browser, not to the
        // main list.
        host = new Host().launch().menu("Up").tap("Coupons").menu("Add");
        assertEquals(ItemEntryAliActivity.class, host.top().getClass());

        host.type("Tracking number", "LP00123").type("Description", "Lamp").tap("Submit");
        assertEquals(WebItemAliActivity.class, host.top().getClass());
        host.menu("Close");
        assertTrue(host.shows("LP00123"));

        host.tap("FloatingActionButton").type("Tracking number", "RR123456785CN").tap("Submit");
        // Delete is searched for only inside the row showing LP00123, so the other row's Delete
        // button is not tapped.
        host.tap("Delete", "LP00123").tap("Ok");
        assertTrue(host.shows("RR123456785CN"));
        assertFalse(host.shows("LP00123"));
        assertEquals(1, AppState.itemDao.getAll().size());
    }
}
