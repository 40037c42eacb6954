/*
 * Checks that restarting the app while signed in makes Home start the content service with the old
 * playlist host, and that running that service migrates the queue. The test signs in on a first
 * start, destroys that activity, clears the recorded starts, then starts the app again and picks
 * the content service out of the services it started. Robolectric does not run that service on its
 * own, so the test builds and starts it, waits on the migration flag in shared preferences, then
 * checks the broadcasts and the queue.
 */
package com.alroto.android.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppConfig;
import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.activity.HomeActivity;
import com.lormevio.d3.android.common.activity.PlaylistActivityTest;
import com.lormevio.d3.android.program.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StarzContentServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    @Test
    public void aSignedInStartLoadsTheQueueFromTheOldHostAndMigratesIt() throws Exception {
        ActivityController<HomeActivity> first = AppTestSupport.startApp();
        PlaylistActivityTest.signIn("alice@standin.example", "harbor-1001");
        final List<String> broadcasts = new ArrayList<String>();
        Application app = RuntimeEnvironment.getApplication();
        // The receiver is registered before the restart so it records every updatePlaylistEvent
        // sent during the migration; the check below expects exactly one.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction());
            }
        }, new IntentFilter("updatePlaylistEvent"));

        // the app is closed and started again, signed in: Home asks the service for the playlist
        // of the old host
        first.pause().stop().destroy();
        // Clearing the recorded activities and services leaves only those of the second start for
        // the loop below.
        shadowOf(app).clearNextStartedActivities();
        shadowOf(app).clearStartedServices();
        HomeActivity home = AppTestSupport.startApp().get();
        Intent started = shadowOf(app).getNextStartedService();
        while (!started.getComponent().getClassName().equals(StarzContentService.class.getName())) {
            // the request service of the app's other screens
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals("https://playauth-qa.example/api/Play/v3/", started.getStringExtra(StarzContentService.EXTRA_HOST));
        // The service is built from the recorded intent so it gets the host extra, then
        // onStartCommand runs with flags 0 and start id 1.
        Robolectric.buildService(StarzContentService.class, started).create().startCommand(0, 1);

        // Waits until PLAYLIST_MIGRATED is true in the migration preferences before reading the
        // broadcasts and the queue.
        AppTestSupport.waitUntil(() -> app.getSharedPreferences(BaseActionBarActivity.MIGRATION_PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(BaseActionBarActivity.PLAYLIST_MIGRATED, false));
        assertEquals(Arrays.asList("updatePlaylistEvent"), broadcasts);
        List<Integer> queue = new ArrayList<Integer>();
        for (PlayContent item : AppConfig.getInstance().getQueueItems()) {
            queue.add(item.getContentId());
        }
        // The migrated queue holds 200 then 104, in that order.
        assertEquals(Arrays.asList(200, 104), queue);

        // Logs out through Home's menu at the end of the test.
        shadowOf(home).clickMenuItem(R.id.logout);
    }
}
