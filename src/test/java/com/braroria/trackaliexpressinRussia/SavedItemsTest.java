/*
 * Tests the saved-item list: adding through the entry screen, a blank or repeated tracking number,
 * leaving with Up, and deleting through the confirmation dialog. Each test starts from a fresh
 * launch with MainActivity on top.
 */
package com.braroria.trackaliexpressinRussia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedItemsTest {

    private Host host;

    @Before
    public void launch() throws Exception {
        host = new Host().launch();
    }

    /**
     * The two type calls only set fields. The tap on Submit settles, so the result of saving is
     * visible afterwards.
     */
    private void add(String ref, String desc) throws Exception {
        host.tap("FloatingActionButton").type("Tracking number", ref).type("Description", desc).tap("Submit");
    }

    /**
     * Counts the adapter's items, not the rows drawn on screen.
     */
    private int rows() {
        return ((ListView) host.top().findViewById(R.id.listView1)).getCount();
    }

    @Test
    public void anAddedItemIsShownAndStillThereAfterARestart() throws Exception {
        add("RR123456785CN", "Phone case");

        assertEquals(MainActivity.class, host.top().getClass());
        assertTrue(host.shows("RR123456785CN"));
        assertTrue(host.shows("Phone case"));

        host.back();
        // Back closes the app. The new Host resets static state but not the saved items, so the
        // item must come back from storage.
        host = new Host().launch();
        assertTrue(host.shows("RR123456785CN"));
        assertTrue(host.shows("Phone case"));
    }

    @Test
    public void aBlankRefKeepsTheEntryScreenOpenAndSavesNothing() throws Exception {
        // Three spaces count as blank: the entry screen stays on top and nothing is stored.
        add("   ", "Nothing");

        assertEquals(ItemEntryActivity.class, host.top().getClass());
        assertTrue(AppState.itemDao.getAll().isEmpty());
    }

    @Test
    public void aSavedRefIsNotAddedTwice() throws Exception {
        add("RR123456785CN", "Phone case");
        // The second add uses the same tracking number. Neither the list nor the store grows, and
        // the new description never shows.
        add("RR123456785CN", "Phone case again");

        assertEquals(1, rows());
        assertEquals(1, AppState.itemDao.getAll().size());
        assertFalse(host.shows("Phone case again"));
    }

    @Test
    public void upLeavesTheEntryScreenWithoutSaving() throws Exception {
        // The fields are filled but Submit is never tapped.
        host.tap("FloatingActionButton").type("Tracking number", "RR123456785CN").menu("Up");

        assertEquals(MainActivity.class, host.top().getClass());
        assertEquals(0, rows());
        assertTrue(AppState.itemDao.getAll().isEmpty());
    }

    @Test
    public void okDeletesTheItemFromTheListAndTheDatabase() throws Exception {
        add("RR123456785CN", "Phone case");
        add("LP00123", "Lamp");

        // Taps the Delete button inside the row that shows RR123456785CN. This opens the
        // confirmation dialog.
        host.tap("Delete", "RR123456785CN");
        assertTrue(host.shows("Are You sure You want to delete this item?"));
        host.tap("Ok");

        assertFalse(host.shows("RR123456785CN"));
        assertTrue(host.shows("LP00123"));
        assertEquals(1, AppState.itemDao.getAll().size());
        assertEquals("LP00123", AppState.itemDao.getAll().get(0).ref);
    }

    @Test
    public void cancelKeepsTheItem() throws Exception {
        add("RR123456785CN", "Phone case");

        host.tap("Delete", "RR123456785CN").tap("Cancel");

        assertTrue(host.shows("RR123456785CN"));
        assertEquals(1, AppState.itemDao.getAll().size());
    }
}
