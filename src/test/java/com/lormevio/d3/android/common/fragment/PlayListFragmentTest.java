package com.lormevio.d3.android.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.ActionBar;
import android.widget.LinearLayout;

import com.alroto.android.util.AppConfig;
import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.activity.HomeActivity;
import com.lormevio.d3.android.common.activity.PlaylistActivityTest;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.program.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlayListFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Before
    public void startAfresh() {
        // the resources that an earlier test's start-up downloaded went with its application
        ApplicationHelper.lastResourceDownloadCheckTimeStamp = 0;
    }

    @After
    public void putBack() {
        // the playlist tab marks the shared AppConfig as left from the playlist
        AppConfig.getInstance().setFromPlayList(false);
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void onATabletThePlaylistIsATabWithTheRecentlyWatchedAndTheQueue() throws Exception {
        ActivityController<HomeActivity> controller = AppTestSupport.startApp();
        HomeActivity home = controller.get();
        ActionBar actionBar = home.getSupportActionBar();
        assertEquals(4, actionBar.getTabCount());

        PlaylistActivityTest.signIn("carol@standin.example", "orbit-1003");
        // back on Home from the wizard
        controller.pause().resume();
        AppTestSupport.waitUntil(() -> actionBar.getTabCount() == 5);
        assertEquals("Playlist", actionBar.getTabAt(4).getText().toString());

        actionBar.getTabAt(4).select();
        AppTestSupport.waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag(PlayListFragment.TAG) != null);
        PlayListFragment playlist = (PlayListFragment) home.getSupportFragmentManager().findFragmentByTag(PlayListFragment.TAG);
        PlaylistActivityTest.waitForRows((LinearLayout) playlist.getView().findViewById(R.id.added_container), Arrays.asList("Harbor Lights"));
        PlaylistActivityTest.waitForRows((LinearLayout) playlist.getView().findViewById(R.id.recently_watched_container), Arrays.asList("Soup for Strangers"));

        shadowOf(home).clickMenuItem(R.id.logout);
        AppTestSupport.waitUntil(() -> actionBar.getTabCount() == 4);
    }
}
