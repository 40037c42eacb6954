/*
 * On an xlarge screen, signing in should add a Playlist tab to Home's action bar, and that tab
 * should list added and recently watched titles. Pressing play on a recently watched row should
 * then start MovieInfoActivity with the content to open, the episode to autoplay and the page
 * name. Sign-in goes through PlaylistActivityTest.signIn, after which Home is paused and resumed
 * before the tab count is polled for five. Logging out at the end brings the count back to four,
 * and putBack resets the shared AppConfig flag after each test.
 */
package com.lormevio.d3.android.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.widget.LinearLayout;

import com.alroto.android.control.PlayListControl;
import com.alroto.android.util.AppConfig;
import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.activity.HomeActivity;
import com.lormevio.d3.android.common.activity.MovieInfoActivity;
import com.lormevio.d3.android.common.activity.PlaylistActivityTest;
import com.lormevio.d3.android.program.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayListFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /**
     * Runs after each test even when it fails, so the flag does not carry over into later tests
     * through the singleton.
     */
    @After
    public void putBack() {
        // the playlist tab marks the shared AppConfig as left from the playlist
        AppConfig.getInstance().setFromPlayList(false);
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void onATabletThePlaylistIsATabWhoseRowsPlayWhereTheUserLeftOff() throws Exception {
        ActivityController<HomeActivity> controller = AppTestSupport.startApp();
        HomeActivity home = controller.get();
        ActionBar actionBar = home.getSupportActionBar();
        // There are four tabs before sign-in; the Playlist tab becomes the fifth, at index 4.
        assertEquals(4, actionBar.getTabCount());

        PlaylistActivityTest.signIn("carol@standin.example", "orbit-1003");
        // back on Home from the wizard
        controller.pause().resume();
        AppTestSupport.waitUntil(() -> actionBar.getTabCount() == 5);
        assertEquals("Playlist", actionBar.getTabAt(4).getText().toString());

        actionBar.getTabAt(4).select();
        // The fragment is not in place immediately after the tab is selected, so it is polled for
        // by PlayListFragment.TAG before use.
        AppTestSupport.waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(PlayListFragment.TAG) != null);
        PlayListFragment playlist = (PlayListFragment) home.getSupportFragmentManager().findFragmentByTag(PlayListFragment.TAG);
        PlaylistActivityTest.waitForRows((LinearLayout) playlist.getView().findViewById(R.id.added_container), Arrays.asList("Harbor Lights"));
        LinearLayout recent = (LinearLayout) playlist.getView().findViewById(R.id.recently_watched_container);
        PlaylistActivityTest.waitForRows(recent, Arrays.asList("Soup for Strangers"));

        // play on carol's unfinished episode opens its series and plays on where she left off
        Application app = RuntimeEnvironment.getApplication();
        // Clearing first makes getNextStartedActivity return the intent started by this click, not
        // one queued earlier.
        shadowOf(app).clearNextStartedActivities();
        recent.getChildAt(0).findViewWithTag(PlayListControl.PLAY_CLICKED).performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(MovieInfoActivity.class.getName(), details.getComponent().getClassName());
        // CONTENT_ID carries what to open and AUTOPLAY_CONTENT_ID the episode to play. A missing
        // extra reads as the default 0, which fails these checks.
        assertEquals(300, details.getIntExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), 0));
        assertEquals(301, details.getIntExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_CONTENT_ID.name(), 0));
        assertEquals("PLAYLIST - Recently Watched", details.getStringExtra(MovieInfoActivity.EXTRAS.PAGENAME.name()));

        shadowOf(home).clickMenuItem(R.id.logout);
        // Logging out through the menu should remove the Playlist tab, and this wait confirms it.
        AppTestSupport.waitUntil(() -> actionBar.getTabCount() == 4);
    }
}
