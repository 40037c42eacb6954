/*
 * Robolectric tests that open the collections screen from Home with intent extras, wait for its
 * list fragment to fill from the test server, and then check the heading, the row titles, and the
 * activity that a row's play button starts. The server is started once per class, and every test
 * then starts the app through AppTestSupport. Lists fill asynchronously, so each check follows a
 * waitUntil poll on the adapter. rowTitles reads the rows' title text and is also used by the
 * contributor tests.
 */
package com.lormevio.d3.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.program.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CollectionsActivityTest {

    /**
     * Runs once for the class, so the server is up before any test calls startApp.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void aCollectionListsItsTitles() throws Exception {
        HomeActivity home = AppTestSupport.startApp().get();
        // as a title's collection button opens it
        Intent intent = new Intent(home, CollectionsActivity.class);
        // Extras are keyed by the enum constant's name(), so the activity must read them under the
        // same keys.
        intent.putExtra(CollectionsActivity.EXTRAS.COLLECTION_CODE.name(), "STP");
        intent.putExtra(CollectionsActivity.EXTRAS.COLLECTION_NAME.name(), "Staff Picks");
        CollectionsActivity collections = Robolectric.buildActivity(CollectionsActivity.class, intent).setup().get();

        // The list is reached through the fragment with this id, so a different fragment type in
        // the layout makes the cast fail.
        final ListView list = ((ListFragment) collections.getSupportFragmentManager().findFragmentById(R.id.fragement_cs_list_collections)).getListView();
        // The adapter stays null until the fragment has loaded, so the poll checks for null before
        // it counts rows.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        assertEquals("Staff Picks", ((TextView) collections.findViewById(R.id.activity_collections_overlay_heading)).getText().toString());
        // List equality also checks order, so the rows must come in exactly this order.
        assertEquals(Arrays.asList("Iron Orchard", "Deep Orbit"), rowTitles(list));
    }

    @Test
    public void aGuestPlaysAFreeTitleAtOnceAndSignsInForAPaidOne() throws Exception {
        HomeActivity home = AppTestSupport.startApp().get();
        Intent intent = new Intent(home, CollectionsActivity.class);
        // Only the name extra is set here, with no collection code, and the test still waits for
        // two rows below.
        intent.putExtra(CollectionsActivity.EXTRAS.COLLECTION_NAME.name(), "Staff Picks");
        CollectionsActivity collections = Robolectric.buildActivity(CollectionsActivity.class, intent).setup().get();
        final ListView list = ((ListFragment) collections.getSupportFragmentManager().findFragmentById(R.id.fragement_cs_list_collections)).getListView();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The poll waits for exactly 2 rather than more than 0, so that rows 0 and 1, both
                // used below, exist.
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        });
        final Application app = RuntimeEnvironment.getApplication();
        // Drops the activities started so far, Home and the collections screen, so the next
        // getNextStartedActivity returns only what a click starts.
        shadowOf(app).clearNextStartedActivities();

        // Iron Orchard is paid: the wizard, which hands the title back for playing
        list.getAdapter().getView(0, null, list).findViewById(R.id.collections_list_item_btn_play).performClick();
        // The wizard is read at once after the click, while the free title's details are polled
        // for below.
        Intent wizard = shadowOf(app).getNextStartedActivity();
        assertEquals(WizardActivity.class.getName(), wizard.getComponent().getClassName());
        // The default of 0 makes a missing extra fail instead of matching.
        assertEquals(102, wizard.getIntExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), 0));

        // Deep Orbit is free: its details open to play it
        list.getAdapter().getView(1, null, list).findViewById(R.id.collections_list_item_btn_play).performClick();
        // One-element array because the anonymous Callable can only capture final locals, so it
        // hands the intent out through the slot.
        final Intent[] details = new Intent[1];
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity takes the entry off the queue, so it is kept in the array
                // before the poll returns.
                details[0] = shadowOf(app).getNextStartedActivity();
                return details[0] != null;
            }
        });
        assertEquals(MovieInfoActivity.class.getName(), details[0].getComponent().getClassName());
        assertEquals(104, details[0].getIntExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_CONTENT_ID.name(), 0));
        assertTrue(details[0].getBooleanExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_FLAG.name(), false));
    }

    /** The titles that the list's rows show. */
    static List<String> rowTitles(ListView list) {
        // Each row is built with getView and a null convertView, so rows that are not laid out are
        // read too; an empty adapter gives an empty list.
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView title = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.collections_list_item_txt_title);
            titles.add(title.getText().toString());
        }
        return titles;
    }
}
