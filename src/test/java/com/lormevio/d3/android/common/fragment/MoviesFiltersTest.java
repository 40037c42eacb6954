/*
 * Checks that the Movies tab's sort, genre and rating filters change which movies the grid shows
 * and in what order. After each change it calls HomeTabsTest.waitForTitles, so every step waits
 * for an exact ordered list. The filters stack: the genre stays selected while the ratings are
 * first narrowed and then widened again. rate works the RatingFilterDialogFragment through its
 * list view, and indexOf finds a spinner entry by its exact label.
 */
package com.lormevio.d3.android.common.fragment;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.Spinner;

import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.activity.HomeActivity;
import com.lormevio.d3.android.common.dialog.RatingFilterDialogFragment;
import com.lormevio.d3.android.program.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MoviesFiltersTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void theSortGenreAndRatingFiltersChangeWhatTheMoviesTabShows() throws Exception {
        final HomeActivity home = AppTestSupport.startApp().get();
        AppTestSupport.click(home.getWindow().getDecorView(), "Movies");
        HomeTabsTest.waitForTitles(home, "Deep Orbit", "Harbor Lights", "Iron Orchard", "Night Ledger", "The Paper Moon Club");

        AppTestSupport.click(home.getWindow().getDecorView(), "Just Added");
        // The same five movies appear, now in the order the Just Added sort gives.
        HomeTabsTest.waitForTitles(home, "The Paper Moon Club", "Harbor Lights", "Night Ledger", "Iron Orchard", "Deep Orbit");

        final Spinner genres = (Spinner) home.findViewById(R.id.Spinner_genre);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the spinner holds more than one entry, so the lookup below finds the
                // genre instead of failing in indexOf.
                return genres.getCount() > 1;
            }
        });
        // The label must match exactly, including its trailing space.
        genres.setSelection(indexOf(genres, "Drama "));
        HomeTabsTest.waitForTitles(home, "Harbor Lights", "Night Ledger");

        // only R and NC-17
        rate(home, Arrays.asList("R", "NC-17"));
        HomeTabsTest.waitForTitles(home, "Night Ledger");

        // every rating again, as the dialog keeps its choice for the next start
        rate(home, Arrays.asList(RatingFilterDialogFragment.RATINGS));
        HomeTabsTest.waitForTitles(home, "Harbor Lights", "Night Ledger");
    }

    /** Opens the ratings dialog, leaves only these ratings checked and confirms. */
    private static void rate(final HomeActivity home, List<String> ratings) throws Exception {
        AppTestSupport.click(home.getWindow().getDecorView(), "Ratings");
        // The one-element array lets the anonymous Callable hand back the dialog it finds, since a
        // captured local must be effectively final.
        final RatingFilterDialogFragment[] dialog = new RatingFilterDialogFragment[1];
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                    // Only a resumed instance counts, so a dialog fragment that is not resumed is
                    // passed over; if several match, the last one in the list wins.
                    if (fragment instanceof RatingFilterDialogFragment && fragment.isResumed()) {
                        dialog[0] = (RatingFilterDialogFragment) fragment;
                    }
                }
                return dialog[0] != null;
            }
        });
        ListView list = (ListView) dialog[0].getDialog().findViewById(R.id.filterList);
        for (int i = 0; i < list.getCount(); i++) {
            // Only rows whose checked state differs from the wanted one are clicked, so each click
            // toggles a row into place; this relies on the list rows following RATINGS index for
            // index. For example, with R and NC-17 wanted and every row checked, each other row
            // gets one click and those two get none.
            if (list.isItemChecked(i) != ratings.contains(RatingFilterDialogFragment.RATINGS[i])) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        dialog[0].getDialog().findViewById(R.id.btn_ok).performClick();
    }

    private static int indexOf(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                return i;
            }
        }
        // An unknown label fails the test, with the label as the message.
        throw new AssertionError(item);
    }
}
