/*
 * Checks that launch hands over from the splash screen to MainActivity, which has the saved-item
 * list, a DrawerLayout and the floating button.
 */
package com.braroria.trackaliexpressinRussia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchHandsOverFromSplashscreenToMainActivity() throws Exception {
        Host host = new Host().launch();

        assertEquals(MainActivity.class, host.top().getClass());
        assertNotNull(host.top().findViewById(R.id.listView1));
        assertTrue(host.top().findViewById(R.id.drawer_layout) instanceof DrawerLayout);
        // No deals server runs here, so the drawer has one row for each of the titles in AppState.
        assertEquals(AppState.dealTitles.size(), ((ListView) host.top().findViewById(R.id.navList)).getCount());
        assertTrue(host.shows("FloatingActionButton"));
    }
}
