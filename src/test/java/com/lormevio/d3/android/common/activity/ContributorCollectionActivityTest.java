/*
 * Tests the screen that lists a contributor's titles, reached either by tapping a cast entry on a
 * title's details or by starting it directly with a cast id and name. Both tests wait for the list
 * fragment, which is found by tag, to fill from the test server. They then check the heading and
 * the row order, or the info text of the first row. Row titles are read with
 * CollectionsActivityTest.rowTitles.
 */
package com.lormevio.d3.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.LinearLayout;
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

import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ContributorCollectionActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void aContributorFromATitlesCastListsTheirTitles() throws Exception {
        HomeActivity home = AppTestSupport.startApp().get();
        Intent details = new Intent(home, MovieInfoActivity.class);
        // The content id is an int extra, and the details are then loaded from the test server.
        details.putExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), 101);
        MovieInfoActivity movieInfo = Robolectric.buildActivity(MovieInfoActivity.class, details).setup().get();

        final LinearLayout cast = (LinearLayout) movieInfo.findViewById(R.id.cast);
        // The cast rows are added to the layout asynchronously, so the loop below waits for the
        // first one.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cast.getChildCount() > 0;
            }
        });
        // The loop keeps the last row whose name matches, and stays null when none does, which the
        // assertion below catches.
        View elias = null;
        for (int i = 0; i < cast.getChildCount(); i++) {
            if ("Elias Crane".equals(((TextView) cast.getChildAt(i).findViewById(R.id.cast_name)).getText().toString())) {
                elias = cast.getChildAt(i);
            }
        }
        assertNotNull(elias);
        // The click starts the contributor screen, which nextActivity then picks up.
        elias.performClick();

        ContributorCollectionActivity contributor = AppTestSupport.nextActivity(ContributorCollectionActivity.class).get();
        // This screen's list fragment is looked up by tag, not by id as on the collections screen.
        final ListView list = ((ListFragment) contributor.getSupportFragmentManager().findFragmentByTag("contributor_collection_list")).getListView();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        assertEquals("Elias Crane", ((TextView) contributor.findViewById(R.id.activity_contributor_collection_overlay_heading)).getText().toString());
        // episodes first, then the movies by their sort title
        assertEquals(Arrays.asList("Static", "Harbor Lights", "Iron Orchard"), CollectionsActivityTest.rowTitles(list));
    }

    @Test
    public void anEpisodeRowShowsItsSeriesNameAsWords() throws Exception {
        HomeActivity home = AppTestSupport.startApp().get();
        Intent intent = new Intent(home, ContributorCollectionActivity.class);
        // The cast id goes in as an int extra and the name as a string, both under the enum names.
        intent.putExtra(ContributorCollectionActivity.EXTRAS.CAST_ID.name(), 502);
        intent.putExtra(ContributorCollectionActivity.EXTRAS.CAST_NAME.name(), "Elias Crane");
        ContributorCollectionActivity contributor = Robolectric.buildActivity(ContributorCollectionActivity.class, intent).setup().get();
        final ListView list = ((ListFragment) contributor.getSupportFragmentManager().findFragmentByTag("contributor_collection_list")).getListView();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        // row 0 is the episode Static of Signal Hill; the space is shown as a non-breaking one
        String info = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.collections_list_item_txt_info)).getText().toString();
        // Lowercasing ignores case, but the separator must be the non-breaking space U+00A0, so an
        // ordinary space fails; the text itself is the failure message.
        assertTrue(info, info.toLowerCase().startsWith("signal\u00A0hill"));
    }
}
