/*
 * Drives the app's casting in Robolectric: connecting from Home's cast button, casting Harbor
 * Lights (101) through its details screen, the expanded and mini controls, disconnecting, a cast
 * deep link and the settings tour video. Each activity a test builds goes into the activities
 * list, and the tests rely on its order: after castHarborLightsFromHome, index 0 is Home, 1 the
 * details screen and 2 the expanded controls. The @After method puts the route back, destroys
 * those activities and resets static flags. nextStarted and waitForPlayerState wrap
 * AppTestSupport.waitUntil, which runs the main looper until the app's later steps have happened.
 */
package com.lormevio.d3.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.program.R;
import com.alroto.android.util.AppConfig;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Casting to the stand-in Chromecast: choosing the device, casting a title, its controls and disconnecting. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    /**
     * Controllers of every activity a test builds, in build order; the teardown destroys them all,
     * and tests read index 1 as the details screen.
     */
    private final List<ActivityController<?>> activities = new ArrayList<ActivityController<?>>();

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /** The stand-in device goes back to idle and unselected, and the screens of the test close. */
    @After
    public void putBackTheCastDevice() throws Exception {
        MediaRouter router = MediaRouter.getInstance(RuntimeEnvironment.getApplication());
        // Selecting the default route drops the cast device, and idling the looper lets the
        // router's callbacks run before the activities are destroyed.
        router.selectRoute(router.getDefaultRoute());
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<?> activity : activities) {
            activity.pause().stop().destroy();
        }
        // These fields are static, so they are set back here and a later test does not see the
        // values this one left.
        MovieInfoActivity.EA_STARTED_FROM_MIA = false;
        MovieInfoActivity.overrideResumePoint = 0;
        // the next start-up of the app in this JVM loads the resources again
        ApplicationHelper.lastResourceDownloadCheckTimeStamp = 0;
        // Clears the stored deep link and the flag saying the cast dialog was shown, so the next
        // test does not inherit them.
        AppConfig.getInstance().setDeepLinkDTO(null);
        AppConfig.getInstance().setHasShownChromecastDialog(false);
    }

    @Test
    public void aFreeTitleCastFromHomePlaysOnTheStandInDevice() throws Exception {
        ActivityController<ExpandedActivity> expanded = castHarborLightsFromHome();

        MediaInfo media = VideoCastManager.getInstance().getRemoteMediaInformation();
        // The cast media is the title's content URL on the media host, and its metadata carries
        // the title shown in the expanded controls.
        assertEquals("http://media.example/media/m101.mp4", media.getContentId());
        assertEquals("Harbor Lights", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals("Harbor Lights", text(expanded.get(), R.id.title));
        assertEquals("Casting to Living Room TV", text(expanded.get(), R.id.casting_to));
        // the title has captions, so the expanded controls offer them
        assertEquals(View.VISIBLE, expanded.get().findViewById(R.id.closed_caption).getVisibility());
        // the details screen below shows the mini controller
        assertTrue(((MovieInfoActivity) activities.get(1).get()).mCastMiniController.isVisible());
    }

    @Test
    public void theExpandedControlsPauseAndStopCasting() throws Exception {
        ActivityController<ExpandedActivity> expanded = castHarborLightsFromHome();

        // While the media plays, the play button pauses it, and the test waits until the cast
        // manager reports the paused state.
        expanded.get().findViewById(R.id.play_button).performClick();
        waitForPlayerState(MediaStatus.PLAYER_STATE_PAUSED);
        // the device answers the caption message, and the controls show captions on
        expanded.get().findViewById(R.id.closed_caption).performClick();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SecondScreenController.getInstance().getConnectedDevice().getCaptionState();
            }
        });

        // The route button opens the route dialog; idling the looper shows it, so its disconnect
        // button can be found on the latest dialog.
        expanded.get().findViewById(R.id.media_route_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.media_route_disconnect_button).performClick();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SecondScreenController.getInstance().isConnected();
            }
        });

        // Losing the connection makes the expanded controls finish.
        assertTrue(expanded.get().isFinishing());
    }

    @Test
    public void theMiniControllerOnTheDetailsScreenPausesAndReopensTheExpandedControls() throws Exception {
        ActivityController<ExpandedActivity> expanded = castHarborLightsFromHome();
        // Back leaves the expanded controls; castHarborLightsFromHome paused the details screen,
        // so it is resumed by hand to show its mini controller again.
        expanded.get().onBackPressed();
        MovieInfoActivity info = (MovieInfoActivity) activities.get(1).get();
        activities.get(1).resume();
        assertEquals("Harbor Lights", text(info, R.id.cast_mini_controller_title));

        info.findViewById(R.id.cast_mini_controller_play_pause).performClick();
        waitForPlayerState(MediaStatus.PLAYER_STATE_PAUSED);
        ((View) info.findViewById(R.id.cast_mini_controller_title).getParent().getParent()).performClick();
        ActivityController<ExpandedActivity> reopened = Robolectric.buildActivity(ExpandedActivity.class, nextStarted(ExpandedActivity.class)).setup();
        activities.add(reopened);

        // the controls take up the media where it is, without loading it again
        assertEquals("Harbor Lights", text(reopened.get(), R.id.title));
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, VideoCastManager.getInstance().getPlaybackStatus());
    }

    @Test
    public void afterDisconnectingTheDetailsScreenPlaysLocally() throws Exception {
        ActivityController<ExpandedActivity> expanded = castHarborLightsFromHome();
        expanded.get().onBackPressed();
        MovieInfoActivity info = (MovieInfoActivity) activities.get(1).get();
        activities.get(1).resume();

        // The details screen's cast button opens the same route dialog as Home's, with the
        // disconnect button on it.
        MenuItemCompat.getActionView(info.mediaRouteMenuItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.media_route_disconnect_button).performClick();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !SecondScreenController.getInstance().isConnected();
            }
        });
        // Once disconnected, the mini controller hides and the play button starts the local player
        // instead of casting.
        assertFalse(info.mCastMiniController.isVisible());

        info.findViewById(R.id.btnPlay).performClick();
        Intent player = nextStarted(LandscapeMediaPlayerActivity.class);
        // The local player's playback URL extra holds the media id m101, not the cast URL.
        assertEquals("m101", player.getStringExtra(LandscapeMediaPlayerActivity.EXTRAS.PLAYBACK_URL.name()));
    }

    @Test
    public void aDeepLinkWithTheCastActionOpensTheDeviceChooserOnTheDetailsScreen() throws Exception {
        activities.add(AppTestSupport.startApp());
        // The link has the cast action and asks for the details of 101; it passes through the
        // splash screen to the details screen, which then offers the device chooser.
        Intent link = new Intent("com.lormevio.d3.android.action.CAST", Uri.parse("encoreplay://details?contentId=101"));
        Robolectric.buildActivity(DeepLinkActivity.class, link).setup();
        // Home's first-run wizard may start meanwhile; the link goes through the splash
        activities.add(Robolectric.buildActivity(SplashScreenActivity.class, nextStarted(SplashScreenActivity.class)).setup());
        activities.add(Robolectric.buildActivity(MovieInfoActivity.class, nextStarted(MovieInfoActivity.class)).setup());

        // the details screen opens the chooser a few seconds after it shows
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The latest dialog may still be another one or none at all, so the wait lasts
                // until the newest dialog is an AlertDialog that is showing.
                return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // Choosing item 0 connects to the device that the check below finds named Living Room TV.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SecondScreenController.getInstance().isConnected();
            }
        });
        assertEquals("Living Room TV", SecondScreenController.getInstance().getDeviceName());
    }

    @Test
    public void theTourVideoFromTheSettingsPlaysOnTheConnectedDevice() throws Exception {
        ActivityController<HomeActivity> home = connectFromHome();
        shadowOf(home.get()).clickMenuItem(R.id.settings);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, nextStarted(SettingsActivity.class)).setup();
        activities.add(settings);
        ListView list = (ListView) settings.get().findViewById(android.R.id.list);
        list.performItemClick(null, 0, 0); // the tour, first while logged out
        ActivityController<FragmentClassActivity> tour = Robolectric.buildActivity(FragmentClassActivity.class, nextStarted(FragmentClassActivity.class)).setup();
        activities.add(tour);

        // With a device connected, the tour's play button casts the tour video and opens the
        // expanded controls instead of playing it locally.
        tour.get().findViewById(R.id.btn_play).performClick();
        ActivityController<ExpandedActivity> expanded = Robolectric.buildActivity(ExpandedActivity.class, nextStarted(ExpandedActivity.class)).setup();
        activities.add(expanded);
        waitForPlayerState(MediaStatus.PLAYER_STATE_PLAYING);

        MediaInfo media = VideoCastManager.getInstance().getRemoteMediaInformation();
        assertEquals("https://assets.config.example/assets/tour.mp4", media.getContentId());
        assertEquals("Tour", text(expanded.get(), R.id.title));
        // back closes the controls; the tour is no title with details to open
        expanded.get().onBackPressed();
        assertTrue(expanded.get().isFinishing());
    }

    /**
     * Home's cast button, the stand-in device in the chooser, then the play button of Harbor
     * Lights (101, free): the details screen casts it and opens the expanded controls.
     */
    private ActivityController<ExpandedActivity> castHarborLightsFromHome() throws Exception {
        // startPlayback(101) opens the details screen, which, with a device connected, casts the
        // title and opens the expanded controls.
        ActivityController<HomeActivity> home = connectFromHome();
        home.get().startPlayback(101);
        // Home's first-run wizard may start meanwhile
        ActivityController<MovieInfoActivity> info = Robolectric.buildActivity(MovieInfoActivity.class, nextStarted(MovieInfoActivity.class)).setup();
        activities.add(info);
        ActivityController<ExpandedActivity> expanded = Robolectric.buildActivity(ExpandedActivity.class, nextStarted(ExpandedActivity.class)).setup();
        // The details screen is paused once the expanded controls are built, as it would be under
        // a new screen; tests that go back to it resume it themselves.
        info.pause();
        activities.add(expanded);
        waitForPlayerState(MediaStatus.PLAYER_STATE_PLAYING);
        return expanded;
    }

    /** Starts the app and connects to the stand-in device with Home's cast button. */
    private ActivityController<HomeActivity> connectFromHome() throws Exception {
        ActivityController<HomeActivity> home = AppTestSupport.startApp();
        activities.add(home);
        // The cast button is the action view of Home's route menu item; clicking it and idling the
        // looper shows the chooser, whose item 0 is then picked.
        MenuItemCompat.getActionView(home.get().mediaRouteMenuItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SecondScreenController.getInstance().isConnected();
            }
        });
        return home;
    }

    /** The next activity of that type the app started; others started meanwhile are passed over. */
    private static Intent nextStarted(final Class<?> type) throws Exception {
        final Intent[] started = new Intent[1];
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity takes each intent off the recorded queue, so intents of
                // other types are dropped here, not kept for later calls.
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null && started[0].getComponent().getClassName().equals(type.getName());
            }
        });
        return started[0];
    }

    /**
     * Waits until the cast manager's playback status equals the given MediaStatus player state,
     * such as PLAYER_STATE_PLAYING or PLAYER_STATE_PAUSED.
     */
    private static void waitForPlayerState(final int state) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return VideoCastManager.getInstance().getPlaybackStatus() == state;
            }
        });
    }

    /**
     * Reads the text of the view with that id; a view that is not a TextView fails here with a
     * ClassCastException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
