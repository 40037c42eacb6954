/*
 * Checks that DatabaseManager stores catalog titles taken from AppConfig after the app's start-up
 * and reads them back by id, by title and in a sort order.
 */
package com.alroto.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppConfig;
import com.lormevio.d3.android.common.AppTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void catalogTitlesAreStoredAndReadBack() throws Exception {
        AppTestSupport.startApp();
        DatabaseManager db = DatabaseManager.getInstance();
        // Title 200 is absent before the save, so every read after it comes from this save.
        assertNull(db.getPlayContent(200));

        db.savePlayContents(Collections.singletonList(AppConfig.getInstance().getPlayContent(200)));

        PlayContent series = db.getPlayContent(200);
        assertEquals("Signal Hill", series.getTitle());
        assertEquals("Signal Hill", db.getTitle(200));
        // Title 200 is a series, and its two children are stored and read back with it.
        assertEquals(2, series.getChildContent().size());
    }

    @Test
    public void storedMoviesComeBackNewestFirstWhenSortedByStartDate() throws Exception {
        AppTestSupport.startApp();
        DatabaseManager db = DatabaseManager.getInstance();
        // The movies are saved in title order but read by start date, so the expected list checks
        // the database's own ordering, newest first.
        db.savePlayContents(AppConfig.getInstance().getMovies(PlayContent.TitlesSortOrder.TITLE));

        List<String> titles = new ArrayList<String>();
        for (PlayContent movie : db.getMovies(PlayContent.TitlesSortOrder.STARTDATE)) {
            titles.add(movie.getTitle());
        }
        assertEquals(Arrays.asList("The Paper Moon Club", "Harbor Lights", "Night Ledger", "Iron Orchard", "Deep Orbit"), titles);
    }
}
