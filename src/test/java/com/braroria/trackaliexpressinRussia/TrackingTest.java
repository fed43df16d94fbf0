/*
 * Tests the tracking screen opened from a saved item. Setup adds RR123456785CN with a description.
 * The assertions read the analytics hits and ad events that the app logs under the tags
 * "Analytics" and "Ads", the progress dialogs shown, and the rows the RecyclerView adapter builds.
 */
package com.braroria.trackaliexpressinRussia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private Host host;

    @Before
    public void launchWithAnItem() throws Exception {
        host = new Host().launch();
        host.tap("FloatingActionButton").type("Tracking number", "RR123456785CN").type("Description", "Phone case")
                .tap("Submit");
    }

    /** What reached the analytics stand-in, in order. */
    private static List<String> analytics() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Builds the expected message: hit("r0", "X") gives "app_tracker hit {category=item,
     * action=r0, label=X}".
     */
    private static String hit(String action, String label) {
        return "app_tracker hit {category=item, action=" + action + ", label=" + label + "}";
    }

    @Test
    public void aTappedItemOpensItsTrackingScreenWhoseLookupEndsOnNoResult() throws Exception {
        host.tap("RR123456785CN");

        assertEquals(WebItemActivity.class, host.top().getClass());
        assertEquals("RR123456785CN", host.top().getTitle());
        int waits = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                assertEquals("Please wait…", shadowOf((ProgressDialog) dialog).getMessage().toString());
                waits++;
            }
        }
        // Two progress dialogs with that message are shown during the lookup, and none is still
        // showing at the end.
        assertEquals(2, waits);
        assertNull(host.dialog());
        List<String> hits = analytics();
        // The r0 hit is logged before the l11 hit.
        assertTrue(hits.indexOf(hit("r0", "RR123456785CN")) < hits.indexOf(hit("l11", "RR123456785CN")));
        // A lookup with no result leaves the list without rows.
        assertEquals(0, ((RecyclerView) host.top().findViewById(R.id.my_recycler_view)).getChildCount());
    }

    @Test
    public void refreshRunsTheLookupAgain() throws Exception {
        host.tap("RR123456785CN").tap("FloatingActionButton");

        // One l11 hit comes from opening the screen and one from the refresh button.
        assertEquals(2, analytics().stream().filter(hit("l11", "RR123456785CN")::equals).count());
        assertNull(host.dialog());
    }

    @Test
    public void trackingAdapterShowsATrackItemsSixFieldsInARow() throws Exception {
        WebItemActivity tracking = (WebItemActivity) host.tap("RR123456785CN").top();
        tracking.items.add(new TrackItem("2016", "mart", "14", "10:22", "Departed from transferring country", "Вылетел"));
        RecyclerView list = tracking.findViewById(R.id.my_recycler_view);
        // The adapter is told about the added item. settle then runs frames, so the row is laid
        // out before it is read.
        list.getAdapter().notifyDataSetChanged();
        host.settle();

        View row = list.getChildAt(0);
        int[] ids = {R.id.txtYear, R.id.txtmon, R.id.txtday, R.id.txttime, R.id.txtEvent, R.id.txtLoc};
        String[] texts = {"2016", "mart", "14", "10:22", "Departed from transferring country", "Вылетел"};
        // The ids and the expected texts are paired by index.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], ((TextView) row.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void everyFifthAddOrTrackShowsTheInterstitialThenGoesOn() throws Exception {
        // The add in setup counts as action 1, and these three opens are actions 2 to 4. The next
        // open is the fifth, so it shows one interstitial and then still reaches the tracking
        // screen.
        for (int action = 2; action <= 4; action++) {
            host.tap("RR123456785CN").back();
        }
        host.tap("RR123456785CN");
        assertEquals(1, ShadowLog.getLogsForTag("Ads").stream().filter(item -> item.msg.startsWith("interstitial")).count());
        assertEquals(WebItemActivity.class, host.top().getClass());
        assertEquals("RR123456785CN", host.top().getTitle());

        host.back();
        // Each entry screen opened and left with Up counts as one action, so the fifth tap on the
        // button shows the second interstitial.
        for (int action = 1; action <= 4; action++) {
            host.tap("FloatingActionButton").menu("Up");
        }
        host.tap("FloatingActionButton");
        assertEquals(2, ShadowLog.getLogsForTag("Ads").stream().filter(item -> item.msg.startsWith("interstitial")).count());
        assertEquals(ItemEntryActivity.class, host.top().getClass());
    }

    @Test
    public void screensReportStartAndStopAndHitsReachTheTrackerKeptForTheirType() throws Exception {
        host.tap("RR123456785CN");

        List<String> messages = analytics();
        // containsAll does not check order, only that each start and stop was logged.
        assertTrue(messages.containsAll(List.of("start Splashscreen", "stop Splashscreen", "start MainActivity",
                "stop MainActivity", "start ItemEntryActivity", "stop ItemEntryActivity", "start WebItemActivity")));
        // The label of the clicked hit starts with z and contains RR123456785CNz.
        assertTrue(messages.stream().anyMatch(message -> message.startsWith("app_tracker hit {category=item, action=clicked, label=z")
                && message.contains("RR123456785CNz")));
        AnalyticsAli application = (AnalyticsAli) host.top().getApplication();
        // Asking twice for the same tracker type returns the same object. The other type returns a
        // different one.
        assertSame(application.getTracker(AnalyticsAli.TrackerType.APP_TRACKER),
                application.getTracker(AnalyticsAli.TrackerType.APP_TRACKER));
        assertNotSame(application.getTracker(AnalyticsAli.TrackerType.APP_TRACKER),
                application.getTracker(AnalyticsAli.TrackerType.ECOMMERCE_TRACKER));
    }
}
