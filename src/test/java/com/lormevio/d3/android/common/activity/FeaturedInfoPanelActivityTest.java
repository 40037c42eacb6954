/*
 * One test walks Home's featured marquee. See more on the first item opens a panel whose grid
 * lists that item's category, and a first tap on a title's box art selects it and shows the
 * overlay with its details. A second tap plays the title, which for a guest and a paid title
 * starts the wizard with its content id. The overlay's Play keeps the selected title even after
 * the grid reuses that title's view for another one.
 */
package com.lormevio.d3.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.program.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FeaturedInfoPanelActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void theFeaturedPanelListsACategoryShowsTheSelectedTitleAndPlaysIt() throws Exception {
        HomeActivity home = AppTestSupport.startApp().get();
        final GridView marquee = (GridView) home.findViewById(R.id.fragment_featured_marquee_listview);
        // The marquee fills asynchronously, so its adapter is polled for null and for rows.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return marquee.getAdapter() != null && marquee.getAdapter().getCount() > 0;
            }
        });
        // "See more" on the first featured item, which belongs to "New This Month"
        marquee.getAdapter().getView(0, null, marquee).findViewById(R.id.marquee_carousel_item_btn_see_more).performClick();

        // The item view is built with getView and a null convertView, so the button is clicked on
        // a fresh view rather than a laid-out child.
        FeaturedInfoPanelActivity panel = AppTestSupport.nextActivity(FeaturedInfoPanelActivity.class).get();
        final GridView grid = (GridView) panel.findViewById(R.id.featuredOverlayGrid);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 0;
            }
        });
        assertEquals("New This Month", ((TextView) panel.findViewById(R.id.heading)).getText().toString());
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // The grid's views are FeaturedItem, so the title field is read straight from each
            // one.
            titles.add(((FeaturedItem) grid.getAdapter().getView(i, null, grid)).title);
        }
        assertEquals(Arrays.asList("Harbor Lights", "The Paper Moon Club"), titles);

        // a tap selects a title and opens the overlay with its details
        FeaturedItem second = (FeaturedItem) grid.getAdapter().getView(1, null, grid);
        // The same view object is kept for both taps and for the reuse below.
        second.findViewById(R.id.gridBoxArt).performClick();
        View overlay = panel.findViewById(R.id.FeaturedInfoPanel);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("The Paper Moon Club", ((TextView) overlay.findViewById(R.id.infoViewTitle)).getText().toString());

        // a second tap plays it: this title is paid, so a guest signs in first
        Application app = RuntimeEnvironment.getApplication();
        // Cleared so that the next started activity can only come from the second tap.
        shadowOf(app).clearNextStartedActivities();
        second.findViewById(R.id.gridBoxArt).performClick();
        Intent wizard = shadowOf(app).getNextStartedActivity();
        assertEquals(WizardActivity.class.getName(), wizard.getComponent().getClassName());
        assertEquals(103, wizard.getIntExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), 0));

        // once the grid reuses the selected title's view for another title, the overlay's Play
        // still plays the selected one
        grid.getAdapter().getView(0, second, grid);
        shadowOf(app).clearNextStartedActivities();
        overlay.findViewById(R.id.playButton).performClick();
        wizard = shadowOf(app).getNextStartedActivity();
        // Still 103, the selected title, even though the view now shows position 0.
        assertEquals(103, wizard.getIntExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), 0));
    }
}
