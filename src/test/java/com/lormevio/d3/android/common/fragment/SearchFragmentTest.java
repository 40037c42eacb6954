/*
 * Exercises the search page opened from Home's menu. A word search lists a series with its
 * episodes, and a search with no hits shows a message. A reused series row must not play the
 * episode it replaced, and on a tablet, playing a paid episode must post a "play initiated"
 * reporting event. openSearch starts the app and returns the SearchFragment's view. type sets the
 * query, advances the main looper past the typing pause and waits for the flipper to show results
 * or the empty state. Rows are built by calling the adapter's getView directly, which returns a
 * row for any position whether or not the list has laid it out.
 */
package com.lormevio.d3.android.common.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.activity.HomeActivity;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.reporting.ReportingEvent;
import com.lormevio.d3.coresdk.android.reporting.ReportingManager;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void searchFindsTitlesByAWordAndShowsTheEmptyStateForNone() throws Exception {
        View search = openSearch();
        ListView list = (ListView) search.findViewById(android.R.id.list);

        type(search, "Signal", 1);
        // the series and its episodes, whose rows show the episode's own title
        List<String> titles = new ArrayList<String>();
        // Reading rows from the adapter rather than the list's children covers every result, not
        // only the ones on screen. The expected list has the series first, followed by its three
        // episodes.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.collections_list_item_txt_title)).getText().toString());
        }
        assertEquals(Arrays.asList("Signal Hill", "Static", "Crossed Wires", "Dead Air"), titles);

        type(search, "Nothing Like It", 0);
        // The empty-state text quotes the query exactly as typed.
        assertEquals("No results for \"Nothing Like It\".",
                ((TextView) search.findViewById(R.id.activity_search_txt_none)).getText().toString());
    }

    @Test
    public void aSeriesRowThatTakesOverAnEpisodesRowDoesNotPlayThatEpisode() throws Exception {
        View search = openSearch();
        ListView list = (ListView) search.findViewById(android.R.id.list);
        type(search, "Signal", 1);

        // the free episode Static's row is reused for the series Signal Hill
        View row = list.getAdapter().getView(1, null, list);
        row = list.getAdapter().getView(0, row, list);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row.findViewById(R.id.collections_list_item_img_thumbnail).performClick();
        // Nothing started, so the thumbnail click no longer carries the episode's play action
        // after the rebind.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void playingAPaidEpisodeFromTheResultsOnATabletReportsThePlayStart() throws Exception {
        // a device without telephony is a tablet
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        View search = openSearch();
        ListView list = (ListView) search.findViewById(android.R.id.list);
        type(search, "Signal", 1);

        final List<String> events = new ArrayList<String>();
        // Records only event names; the list is read once the click has run.
        ReportingManager recorder = new ReportingManager() {
            @Override
            public void postEvent(ReportingEvent reportingEvent) {
                events.add(reportingEvent.getEventName());
            }
        };
        // The recorder is registered only around the click and removed in finally, so it does not
        // stay on the shared factory even if the click throws.
        ReportingManagerFactory.getInstance().addReportingManager(recorder);
        try {
            // the paid episode Crossed Wires, which a guest plays after signing in
            list.getAdapter().getView(2, null, list).findViewById(R.id.collections_list_item_img_thumbnail).performClick();
        } finally {
            ReportingManagerFactory.getInstance().removeReportingManager(recorder);
        }
        // events.toString() as the message shows what was posted if the check fails.
        assertTrue(events.toString(), events.contains("play initiated"));
    }

    /** Opens Search from Home's menu and returns its page. */
    private static View openSearch() throws Exception {
        HomeActivity home = AppTestSupport.startApp().get();
        shadowOf(home).clickMenuItem(R.id.m_search);
        // Running the queued main-looper tasks lets the menu click finish its work, so the
        // fragment can then be found by its tag.
        shadowOf(getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag("SearchFragment").getView();
    }

    /**
     * Types the text into the search field and waits for the flipper to show the given child (1 the
     * results, 0 the empty state): the search goes out once typing has paused for a second.
     */
    private static void type(View search, String text, final int shownChild) throws Exception {
        ((EditText) search.findViewById(R.id.activity_search_edtTxt_search)).setText(text);
        // Idling one second of looper time matches the pause after which the search goes out.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        final ViewFlipper flipper = (ViewFlipper) search.findViewById(R.id.activity_search_flipper);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the displayed child index is compared here; the caller reads the results
                // itself.
                return flipper.getDisplayedChild() == shownChild;
            }
        });
    }
}
