/*
 * Drives the home screen through its Featured, Originals, Movies and Series tabs and checks the
 * titles each one shows. Each step clicks a tab by its label. It then polls with
 * AppTestSupport.waitUntil instead of asserting at once, because the content arrives after the
 * click. waitForTitles is package-visible so that MoviesFiltersTest can check the movie grid's
 * exact order with it.
 */
package com.lormevio.d3.android.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;

import com.alroto.android.model.PromotedItem;
import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.activity.HomeActivity;
import com.lormevio.d3.android.program.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * Called once for the class, ahead of the startApp call in any test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void eachTabShowsItsTitles() throws Exception {
        final HomeActivity home = AppTestSupport.startApp().get();
        final View content = home.findViewById(android.R.id.content);

        // Featured: the marquee tiles with their category and title, as many as fit
        waitForTexts(content, "NEW THIS MONTH", "Harbor Lights", "The Paper Moon Club");

        // Originals: one tile a title, the title in its art
        AppTestSupport.click(home.getWindow().getDecorView(), "Originals");
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView grid = (GridView) home.findViewById(R.id.fragment_originals_marquee_listview);
                // A grid that exists but is not yet filled returns false, so the wait lasts until
                // exactly two tiles are present.
                return grid != null && grid.getChildCount() == 2;
            }
        });
        List<String> originals = new ArrayList<String>();
        // Titles come from the fragment's promoted items, found by the tag "OriginalsFragment",
        // because the title is part of the tile art and no text view holds it.
        for (PromotedItem item : ((OriginalsFragment) home.getSupportFragmentManager().findFragmentByTag("OriginalsFragment")).getPromotedItems()) {
            originals.add(item.getPlayContent().getTitle());
        }
        assertEquals(Arrays.asList("Signal Hill", "Night Ledger"), originals);

        // Movies: A-Z
        AppTestSupport.click(home.getWindow().getDecorView(), "Movies");
        waitForTitles(home, "Deep Orbit", "Harbor Lights", "Iron Orchard", "Night Ledger", "The Paper Moon Club");

        // Series, with their episode counts
        AppTestSupport.click(home.getWindow().getDecorView(), "Series");
        waitForTexts(content, "Signal Hill", "3 Episodes", "Small Kitchen", "2 Episodes");
    }

    /** Waits until the movie or series grid shows these titles, in this order. */
    static void waitForTitles(final HomeActivity home, final String... titles) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GridView grid = (GridView) home.findViewById(R.id.gridview);
                List<String> shown = new ArrayList<String>();
                // The null check in the loop condition yields an empty list until the grid exists,
                // so the poll keeps going instead of throwing. Each row's texts under
                // gridBoxArtName are joined with no separator into one title.
                for (int i = 0; grid != null && i < grid.getChildCount(); i++) {
                    shown.add(String.join("", AppTestSupport.shownTexts(grid.getChildAt(i).findViewById(R.id.gridBoxArtName))));
                }
                // List equality makes order and count matter, so an extra visible row or a
                // different order keeps the wait going.
                return shown.equals(Arrays.asList(titles));
            }
        });
    }

    private static void waitForTexts(final View view, final String... texts) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppTestSupport.shownTexts(view).containsAll(Arrays.asList(texts));
            }
        });
        // Repeating the check after the wait puts the texts actually shown into the failure
        // message.
        assertTrue(AppTestSupport.shownTexts(view).toString(), AppTestSupport.shownTexts(view).containsAll(Arrays.asList(texts)));
    }
}
