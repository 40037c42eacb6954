/*
 * Drives playback end to end under Robolectric: each test starts the app through AppTestSupport,
 * opens a title from HomeActivity, follows the started activities to the details screen and the
 * player, and waits until the real VideoPlayerView plays. The shared server is fetched once per
 * class, and each test records its open sessions first. leave() destroys a screen and waits until
 * the server's set matches that record again, which is how the tests prove that a session was
 * closed. The sign-in helpers call the D3 API and block on a flag that their callbacks set.
 * DeviceVideoView replaces VideoView's implementation so that ShadowMediaPlayer, fed with the
 * media that addMedia registers, supplies position, duration and playing state, while passTime
 * moves the main looper's clock on.
 */
package com.lormevio.d3.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.mediaplayer.CoreMediaPlayerListener;
import com.lormevio.d3.android.common.mediaplayer.VideoPlayerView;
import com.lormevio.d3.android.common.requests.DLPlaybackCallback;
import com.lormevio.d3.android.common.requests.DLPlaybackHttpRequest;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.D3UserCreationHttpRequest;
import com.lormevio.d3.coresdk.android.api.DeviceManagementHttpRequest;
import com.lormevio.d3.coresdk.android.api.callbacks.DeviceManagementCallback;
import com.lormevio.d3.coresdk.android.api.callbacks.UserCreationCallback;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.DeviceItem;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.android.program.R;
import com.ralrivel.drmapi.android.WVPlayback;
import com.ralrivel.drmapi.android.WVStatus;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/**
 * Playing titles on a phone: from Home through the details screen to the full-screen player, on
 * the stand-in server and the DRM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackTest.DeviceVideoView.class)
public class PlaybackTest {

    /**
     * Media paths are joined to this prefix. addMedia and the pre-roll test register media under
     * MEDIA + id + ".mp4", and the assertions on host.path compare against the same strings, so
     * the prefix has to match the URLs the app is given for playback.
     */
    private static final String MEDIA = "http://media.example/media/";

    private static StandInServer server;
    /**
     * Tests subtract this set from the current one to count the sessions they opened, and leave
     * waits until the server's set equals it again.
     */
    private Set<String> sessionsBefore;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppTestSupport.server();
    }

    @Before
    public void rememberOpenSessions() {
        // Taken before each test so that sessions opened earlier are left out of both the counts
        // and leave's comparison.
        sessionsBefore = server.getOpenSessions();
    }

    @Test
    public void aFreeTitlePlaysForAGuestAndLeavingClosesItsSession() throws Exception {
        addMedia("m101");
        // startPlayback opens the details screen, which starts the player; the nextActivity calls
        // take those started activities in that order, details screen first.
        AppTestSupport.startApp().get().startPlayback(101);
        AppTestSupport.nextActivity(MovieInfoActivity.class);
        ActivityController<LandscapeMediaPlayerActivity> player = AppTestSupport.nextActivity(LandscapeMediaPlayerActivity.class);
        final VideoPlayerView video = (VideoPlayerView) player.get().findViewById(R.id.landscape_video_view);

        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video.isPlaying();
            }
        });
        // The current sessions minus the recorded ones leave only those this test opened, and
        // exactly one is expected.
        Set<String> started = server.getOpenSessions();
        started.removeAll(sessionsBefore);
        assertEquals(1, started.size());
        // convivaLog gathers the messages logged under the tag LivePass, so these lines check that
        // a session was created with title 101's id and name in its asset name.
        assertTrue(convivaLog().contains("createSession"));
        assertTrue(convivaLog().contains("assetName=[101] Harbor Lights (Movie)"));

        // the video's buffering start and end reach the player's listeners as such
        final List<String> buffering = new ArrayList<String>();
        // A dynamic proxy implements every CoreMediaPlayerListener method at once and records only
        // the names that start with onBuffer; it returns null, which suits methods that return
        // void or an object.
        player.get().getCoreMediaPlayer().addCoreMediaPlayerListener((CoreMediaPlayerListener) Proxy.newProxyInstance(
                CoreMediaPlayerListener.class.getClassLoader(), new Class<?>[] {CoreMediaPlayerListener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().startsWith("onBuffer")) {
                            buffering.add(method.getName());
                        }
                        return null;
                    }
                }));
        // Calls the view's info handler directly with no MediaPlayer; the list must then hold
        // exactly the begin callback and then the complete one, in that order.
        video.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        video.onInfo(null, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        assertEquals(Arrays.asList("onBufferBegin", "onBufferComplete"), buffering);

        // Once leave returns, the server's sessions equal the recorded set, and the log must also
        // show that the session was cleaned up.
        leave(player);
        assertTrue(convivaLog().contains("cleanupSession"));
    }

    @Test
    public void aPaidTitleForASignedInUserWhoHasNotPaidEndsInTheServersRefusal() throws Exception {
        HomeActivity home = AppTestSupport.startApp().get();
        // Signs the test user in before playback; the finally block signs out and removes the
        // device even when an assertion fails, so later tests start signed out.
        UserSecurity bob = signIn("bob@standin.example", "orchard-1002");
        try {
            home.startPlayback(102);
            ActivityController<MovieInfoActivity> info = AppTestSupport.nextActivity(MovieInfoActivity.class);
            final ActivityController<LandscapeMediaPlayerActivity> player = AppTestSupport.nextActivity(LandscapeMediaPlayerActivity.class);
            // The user has not paid for title 102, so the player finishes itself instead of
            // playing.
            AppTestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return player.get().isFinishing();
                }
            });
            // Hands the player's PLAYBACK_FAILED result to the details screen; the dialog with the
            // server's message is awaited after this.
            returnResult(player, info);

            AppTestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return dialogText().contains("Your subscription does not include this title");
                }
            });
            // Compared directly without calling leave, because a refused title must never have
            // opened a session.
            assertEquals(sessionsBefore, server.getOpenSessions());
        } finally {
            signOut(bob);
        }
    }

    @Test
    public void removingThisDeviceEndsPlaybackAtTheNextKeepAliveAndSignsOut() throws Exception {
        addMedia("m104");
        HomeActivity home = AppTestSupport.startApp().get();
        UserSecurity bob = signIn("bob@standin.example", "orchard-1002");
        try {
            home.startPlayback(104);
            ActivityController<MovieInfoActivity> info = AppTestSupport.nextActivity(MovieInfoActivity.class);
            final ActivityController<LandscapeMediaPlayerActivity> player = AppTestSupport.nextActivity(LandscapeMediaPlayerActivity.class);
            final VideoPlayerView video = (VideoPlayerView) player.get().findViewById(R.id.landscape_video_view);
            AppTestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return video.isPlaying();
                }
            });

            // Removes the device on the server while the title plays; the app learns of this only
            // at its next keep-alive.
            removeDevice(bob);
            AppTestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Each poll moves the clock on by one second, so the wait itself drives time
                    // forward until the keep-alive runs and the player finishes.
                    passTime(1000);
                    return player.get().isFinishing();
                }
            });
            // Placed before leave, so the asserted code is the one the player finished with.
            returnResult(player, info);
            leave(player);

            final ApplicationHelper app = (ApplicationHelper) RuntimeEnvironment.getApplication();
            AppTestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Both must hold: the app has cleared its login state, and a dialog names the
                    // server's DeviceNotRegistered error.
                    return !app.isLogin() && dialogText().contains("DeviceNotRegistered");
                }
            });
        } finally {
            // The device is already gone here; removeDevice treats a failed deletion as done too,
            // so this still returns.
            signOut(bob);
        }
    }

    @Test
    public void thePreRollOfATitlePlaysFirstAndTheTitleFollowsOnItsOwn() throws Exception {
        // Registers the pre-roll as a 15000 ms clip with no preparation delay, so that it ends
        // within passTime(15000) below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "preroll-kitchen.mp4"), new ShadowMediaPlayer.MediaInfo(15000, 0));
        addMedia("m301");
        AppTestSupport.startApp().get().startPlayback(301);
        AppTestSupport.nextActivity(MovieInfoActivity.class);
        ActivityController<LandscapeMediaPlayerActivity> player = AppTestSupport.nextActivity(LandscapeMediaPlayerActivity.class);
        final VideoPlayerView video = (VideoPlayerView) player.get().findViewById(R.id.landscape_video_view);
        // Shadow.extract returns this class's shadow of the view; its private path field can be
        // read here because the shadow is nested in the test class.
        final DeviceVideoView host = Shadow.extract(video);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video.isPlaying();
            }
        });
        // The first thing played is the pre-roll, not the title.
        assertEquals(MEDIA + "preroll-kitchen.mp4", host.path);

        // Runs the clock through the pre-roll's 15000 ms so its MediaPlayer completes; the title
        // must then follow with no further action from the test.
        passTime(15000);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isPlaying alone would already be true while the pre-roll plays, so the path has
                // to be checked as well.
                return video.isPlaying() && (MEDIA + "m301.mp4").equals(host.path);
            }
        });
        leave(player);
    }

    /**
     * The xlarge-land qualifiers, together with the phone type set to none below, make the app
     * treat the device as a tablet; playback then happens inside the details screen and no player
     * activity is followed.
     */
    @Test
    @Config(qualifiers = "xlarge-land")
    public void onATabletAFreeTitlePlaysInTheDetailsScreenAndLeavingClosesItsSession() throws Exception {
        addMedia("m104");
        // a tablet has no telephony
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        AppTestSupport.startApp().get().startPlayback(104);
        ActivityController<MovieInfoActivity> info = AppTestSupport.nextActivity(MovieInfoActivity.class);
        // On a tablet the video view is the details screen's movieInfo_player.
        final VideoPlayerView video = (VideoPlayerView) info.get().findViewById(R.id.movieInfo_player);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video.isPlaying();
            }
        });
        Set<String> started = server.getOpenSessions();
        started.removeAll(sessionsBefore);
        assertEquals(1, started.size());

        // leave accepts any BaseActionBarActivity, so here it is the details screen that must
        // close the session.
        leave(info);
    }

    @Test
    public void captionsShowTheTextOfThePlayTimeOnceSwitchedOnAndStayOn() throws Exception {
        addMedia("m101");
        AppTestSupport.startApp().get().startPlayback(101);
        AppTestSupport.nextActivity(MovieInfoActivity.class);
        ActivityController<LandscapeMediaPlayerActivity> player = AppTestSupport.nextActivity(LandscapeMediaPlayerActivity.class);
        final VideoPlayerView video = (VideoPlayerView) player.get().findViewById(R.id.landscape_video_view);
        final TextView caption = (TextView) player.get().findViewById(R.id.txtClosedCaption);
        ToggleButton cc = (ToggleButton) player.get().findViewById(R.id.ccSwitch);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return video.isPlaying();
            }
        });

        // Switches captions on once playback runs; the caption shown then follows the play time.
        cc.performClick();
        // Two clock steps of 2000 ms and then 2500 ms, 4500 ms in all since the switch; each
        // caption expected must be the one for the play time reached by then.
        passTime(2000);
        waitForText(caption, "The light is still on.");
        passTime(2500);
        waitForText(caption, "Then someone is still here.");

        leave(player);
        // The switch state is kept in the shared preferences file CC_STATE under the key CC_STATE,
        // and it must still read true after leaving.
        assertTrue(player.get().getSharedPreferences("CC_STATE", 0).getBoolean("CC_STATE", false));
    }

    @Test
    public void aDrmLicenseErrorEndsInTheLicenseErrorMessage() throws Exception {
        addMedia("m104");
        // Makes license requests fail with LicenseDenied; the finally block resets this to null so
        // that other tests obtain licenses.
        WVPlayback.setLicenseFailure(WVStatus.LicenseDenied);
        try {
            AppTestSupport.startApp().get().startPlayback(104);
            ActivityController<MovieInfoActivity> info = AppTestSupport.nextActivity(MovieInfoActivity.class);
            final ActivityController<LandscapeMediaPlayerActivity> player = AppTestSupport.nextActivity(LandscapeMediaPlayerActivity.class);
            // the player retries three times, 2, 4 and 6 seconds apart, before it gives up
            AppTestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // One second per poll, so the retry delays (2 + 4 + 6 = 12 s) have passed
                    // after about twelve polls.
                    passTime(1000);
                    return player.get().isFinishing();
                }
            });
            // The details screen then receives the failure and shows the license error dialog.
            returnResult(player, info);
            leave(player);

            AppTestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return dialogText().contains("The license for this title could not be obtained.");
                }
            });
            // Checked only after the message has appeared, so both texts come from the same
            // dialog.
            assertTrue(dialogText().contains("License Error"));
        } finally {
            WVPlayback.setLicenseFailure(null);
        }
    }

    @Test
    public void aPlaybackAnswerWithACaptionMissingItsUrlIsOnlyReportedAsAFailure() throws Exception {
        final List<String> calls = new ArrayList<String>();
        // Every argument but the callback is null; the request is never executed, and only its
        // response handler is used.
        DLPlaybackHttpRequest request = new DLPlaybackHttpRequest(null, null, null, new DLPlaybackCallback() {
            @Override
            public void onRequestSuccess(DLPlaybackHttpRequest.DLPlayback dlPlayback) {
                calls.add("success");
            }

            @Override
            public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode code, D3APIError error) {
                calls.add("failed");
            }
        });

        // Feeds a 200 answer whose caption entry has a Language and a Type but no Url; only
        // onRequestFailed may run, with no success call as well.
        request.onRequestSuccess(new BufferedReader(new StringReader(
                "{\"SessionID\":\"s1\",\"PlaybackUrl\":\"m101\",\"Captions\":[{\"Language\":\"en\",\"Type\":\"srt\"}]}")),
                new HashMap<String, String>(), 200);

        assertEquals(Arrays.asList("failed"), calls);
    }

    @Test
    public void theResumePointIsSentOnLeavingAndUsedOnTheNextPlay() throws Exception {
        addMedia("m104");
        HomeActivity home = AppTestSupport.startApp().get();
        UserSecurity bob = signIn("bob@standin.example", "orchard-1002");
        try {
            home.startPlayback(104);
            AppTestSupport.nextActivity(MovieInfoActivity.class);
            ActivityController<LandscapeMediaPlayerActivity> player = AppTestSupport.nextActivity(LandscapeMediaPlayerActivity.class);
            final VideoPlayerView first = (VideoPlayerView) player.get().findViewById(R.id.landscape_video_view);
            AppTestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return first.isPlaying();
                }
            });
            // Lets 30 seconds of clock time pass while the title plays.
            passTime(30000);
            // the server keeps whole seconds
            final int resumePoint = first.getCurrentPosition() / 1000 * 1000;
            assertTrue(resumePoint >= 30000);
            // Leaving sends the resume point; leave returns once the session is closed.
            leave(player);

            home.startPlayback(104);
            AppTestSupport.nextActivity(MovieInfoActivity.class);
            player = AppTestSupport.nextActivity(LandscapeMediaPlayerActivity.class);
            final VideoPlayerView second = (VideoPlayerView) player.get().findViewById(R.id.landscape_video_view);
            AppTestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The second play must reach at least the rounded resume point.
                    return second.isPlaying() && second.getCurrentPosition() >= resumePoint;
                }
            });
            // It must also stay within one second after that point; with a point of 30000, the
            // position has to lie from 30000 up to 30999.
            assertTrue(second.getCurrentPosition() < resumePoint + 1000);
            leave(player);
        } finally {
            signOut(bob);
        }
    }

    /**
     * Signs a D3 user in on this device as the wizard ends its sign-in: the user created on the
     * D3 API, this device registered to them, and the sign-in stored.
     */
    private static UserSecurity signIn(String username, String password) throws Exception {
        // The address serves as both user id and username, and the password as both the
        // short-lived and the stored password; the device id is the one the app itself reports, so
        // the later device calls refer to this device.
        final ApplicationHelper app = (ApplicationHelper) RuntimeEnvironment.getApplication();
        final UserSecurity user = new UserSecurity();
        user.setUserID(username);
        user.setUsername(username);
        user.setShortLivedPassword(password);
        user.setPassword(password);
        user.setDeviceID(Platform.getDeviceID(app));
        // A one-element array, because the anonymous callbacks can only capture final locals. The
        // callbacks set it and waitUntil polls it, and a failure callback leaves it false, so a
        // failed request never counts as done.
        final boolean[] done = new boolean[1];
        new D3UserCreationHttpRequest(D3ApiHttpRequest.getProvider(Providers.getProvider()), new UserCreationCallback() {
            @Override
            public void onRequestSuccess(UserSecurity userSecurity) {
                // The server's answer is merged into the local user before done is set, so the
                // returned user carries it.
                user.merge(userSecurity);
                done[0] = true;
            }

            @Override
            public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode) {
            }
        }).createUserAccount(user, null);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        // Reset so that the second wait does not pass at once on the first request's flag.
        done[0] = false;
        DeviceItem device = new DeviceItem();
        device.setDeviceID(user.getDeviceID());
        device.setDeviceName("robolectric");
        device.setPlatform("handset");
        new DeviceManagementHttpRequest(user, D3ApiHttpRequest.getProvider(Providers.getProvider()), new DeviceManagementCallback() {
            @Override
            public void onRequestSuccess(DeviceItem[] deviceArray) {
                done[0] = true;
            }

            @Override
            public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode, D3APIError error) {
            }
        }).registerDevice(device);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        // Stores the sign-in in three places: the login flag, the persisted security, and the
        // app's cached copy.
        app.setLogin(true);
        user.storeUserSecurity(app);
        app.setCachedUserSecurity(user);
        return user;
    }

    /** Signs out and removes this device from the user again, as it was before signIn. */
    private static void signOut(UserSecurity user) throws Exception {
        // Blocks until the server answers the removal, and only then clears the login flag.
        removeDevice(user);
        ((ApplicationHelper) RuntimeEnvironment.getApplication()).setLogin(false);
    }

    /** Removes this device from the user, as the device list of the settings does. */
    private static void removeDevice(UserSecurity user) throws Exception {
        // Only the device id is set. Both callbacks set done, so the wait ends whether the
        // deletion succeeds or fails, and signOut relies on this after a test has already removed
        // the device.
        final boolean[] done = new boolean[1];
        DeviceItem device = new DeviceItem();
        device.setDeviceID(user.getDeviceID());
        new DeviceManagementHttpRequest(user, D3ApiHttpRequest.getProvider(Providers.getProvider()), new DeviceManagementCallback() {
            @Override
            public void onRequestSuccess(DeviceItem[] deviceArray) {
                done[0] = true;
            }

            @Override
            public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode, D3APIError error) {
                done[0] = true;
            }
        }).deleteDevice(device);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }

    /**
     * Hands the failure the player finished with to the details screen, as the system does when
     * the player finishes (before its onPause sets a result again).
     */
    private static void returnResult(ActivityController<LandscapeMediaPlayerActivity> player, ActivityController<MovieInfoActivity> info) {
        // Fails unless the player finished with PLAYBACK_FAILED; the player's intent, result code
        // and result intent then go to the details screen's receiveResult.
        assertEquals(LandscapeMediaPlayerActivity.PLAYBACK_FAILED, shadowOf(player.get()).getResultCode());
        shadowOf(info.get()).receiveResult(player.get().getIntent(), shadowOf(player.get()).getResultCode(), shadowOf(player.get()).getResultIntent());
    }

    /** Leaves the screen that plays; it closes the playback session it opened on the server. */
    private void leave(ActivityController<? extends BaseActionBarActivity> screen) throws Exception {
        // Runs the activity through pause, stop and destroy in lifecycle order, then polls until
        // the server's sessions equal the recorded set, which happens only once this screen's
        // session is closed.
        screen.pause().stop().destroy();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getOpenSessions().equals(sessionsBefore);
            }
        });
    }

    /** Lets the host's clock run on: the media plays on and timers fire. */
    private static void passTime(long millis) {
        // idleFor moves the main looper's clock on by millis and runs each task that falls due by
        // then, including media-player progress and the app's timers.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Polls until the view's whole text equals text exactly; a caption with more or less text does
     * not count.
     */
    private static void waitForText(final TextView view, final String text) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        });
    }

    /** Registers a title's stream with the host's media player, an hour and a half long. */
    private static void addMedia(String mediaId) {
        // The zero is the preparation delay, so preparation does not wait; the data source must be
        // exactly MEDIA + id + ".mp4" to match the URL the player is given.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + mediaId + ".mp4"), new ShadowMediaPlayer.MediaInfo(5400000, 0));
    }

    /** What the app told the Conviva stand-in, which logs each call. */
    private static String convivaLog() {
        // Joins each message logged under the tag LivePass with a newline; it is rebuilt on every
        // call, so it includes the latest calls.
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LivePass")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    /** The texts of the dialog on screen. */
    private static String dialogText() {
        // Only the latest dialog counts, and an empty string comes back when none is showing, so
        // contains checks stay false until one appears.
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder text = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            collectText(dialog.getWindow().getDecorView(), text);
        }
        return text.toString();
    }

    /**
     * Walks the views depth first: a TextView, including subclasses such as buttons, adds its text
     * and a line break, a ViewGroup recurses over its children in order, and any other view adds
     * nothing.
     */
    private static void collectText(View view, StringBuilder text) {
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /**
     * The host's VideoView as a device has it: it plays its path with a MediaPlayer (Robolectric's
     * shadow, which plays the media the test registered) and reports that player's state.
     */
    @Implements(VideoView.class)
    public static class DeviceVideoView extends ShadowSurfaceView {

        /**
         * Created anew for each path and released by release(), and null whenever no path is set.
         */
        private MediaPlayer player;
        /** The path playing, null when none. */
        private String path;
        /**
         * A start or seek that arrives before preparation completes is held in these fields and
         * applied in onPrepared: the seek first, then the start.
         */
        private boolean prepared;
        private boolean startWhenPrepared;
        private int seekWhenPrepared;
        /**
         * The app's listeners, stored so that each new MediaPlayer forwards to them; release does
         * not clear them, so they stay set across paths.
         */
        private MediaPlayer.OnPreparedListener preparedListener;
        private MediaPlayer.OnCompletionListener completionListener;
        private MediaPlayer.OnErrorListener errorListener;

        @Implementation
        protected void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
            preparedListener = listener;
        }

        @Implementation
        protected void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
            completionListener = listener;
        }

        @Implementation
        protected void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
            errorListener = listener;
        }

        @Implementation
        protected void setVideoPath(String path) {
            // Parses the path and goes through setVideoURI, so both entry points share one setup.
            setVideoURI(Uri.parse(path));
        }

        @Implementation
        protected void setVideoURI(Uri uri) {
            // Drops any earlier player and any queued start or seek first, so a null or empty URI
            // just stops playback.
            release();
            if (uri == null || uri.toString().isEmpty()) {
                return;
            }
            path = uri.toString();
            player = new MediaPlayer();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Set before the app's listener runs, so a start or seekTo made by that
                    // listener reaches the player directly instead of being queued.
                    prepared = true;
                    if (preparedListener != null) {
                        preparedListener.onPrepared(mp);
                    }
                    // Queued calls run after the app's listener, and a queued position of 0 counts
                    // as no seek.
                    if (seekWhenPrepared != 0) {
                        mp.seekTo(seekWhenPrepared);
                    }
                    if (startWhenPrepared) {
                        mp.start();
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (completionListener != null) {
                        completionListener.onCompletion(mp);
                    }
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // The error counts as handled (true) when the app has no listener, and
                    // otherwise when the app's listener returns true.
                    return errorListener == null || errorListener.onError(mp, what, extra);
                }
            });
            try {
                player.setDataSource(uri.toString());
            } catch (Exception e) {
                // setDataSource declares checked exceptions; they surface here as an unchecked
                // one.
                throw new IllegalStateException(e);
            }
            // Preparation is asynchronous, so onPrepared runs later and not inside this call.
            player.prepareAsync();
        }

        @Implementation
        protected void start() {
            // Before preparation a start is only remembered, and onPrepared starts the player when
            // preparation completes.
            if (prepared) {
                player.start();
            } else {
                startWhenPrepared = true;
            }
        }

        @Implementation
        protected void pause() {
            // Only a prepared player that is playing gets paused. Clearing startWhenPrepared also
            // cancels a start that was queued before preparation.
            if (prepared && player.isPlaying()) {
                player.pause();
            }
            startWhenPrepared = false;
        }

        @Implementation
        protected void seekTo(int msec) {
            // A seek before preparation replaces any earlier queued one, so only the last position
            // is applied.
            if (prepared) {
                player.seekTo(msec);
            } else {
                seekWhenPrepared = msec;
            }
        }

        @Implementation
        protected boolean isPlaying() {
            // Reads the field once, so the null check and the call use the same player; before
            // preparation it reports not playing.
            MediaPlayer current = player;
            return current != null && prepared && current.isPlaying();
        }

        @Implementation
        protected int getCurrentPosition() {
            MediaPlayer current = player;
            // Reports 0 until the player is prepared.
            return current != null && prepared ? current.getCurrentPosition() : 0;
        }

        @Implementation
        protected int getDuration() {
            MediaPlayer current = player;
            // Reports -1 until the player is prepared.
            return current != null && prepared ? current.getDuration() : -1;
        }

        @Implementation
        protected void stopPlayback() {
            // Releases the player and clears the path, so host.path reads null after playback
            // stops.
            release();
        }

        private void release() {
            // Resets every field tied to one path, so the next setVideoURI starts with no player,
            // path or queued call.
            if (player != null) {
                player.release();
            }
            player = null;
            path = null;
            prepared = false;
            startWhenPrepared = false;
            seekWhenPrepared = 0;
        }
    }
}
