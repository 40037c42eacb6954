/*
 * Checks the playlist screen under Robolectric against the test server. The test signs in, adds a
 * title through the app's own playlist request and opens the playlist from Home's menu. It waits
 * for both row lists to show the expected titles, removes a title, resumes the screen and logs
 * out. Each helper blocks through AppTestSupport.waitUntil until its asynchronous answer has
 * arrived. That way every step reads state the previous step has already produced.
 */
package com.lormevio.d3.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alroto.android.service.listener.PlaylistListener;
import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.D3UserCreationHttpRequest;
import com.lormevio.d3.coresdk.android.api.callbacks.UserCreationCallback;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once, before any test of this class. The requests the test makes go to what
        // AppTestSupport.server() sets up.
        AppTestSupport.server();
    }

    @Test
    public void thePlaylistShowsWhatWasAddedAndLosesWhatWasRemoved() throws Exception {
        // Home is the activity that receives the menu clicks below and the context the queue
        // requests are sent from.
        HomeActivity home = AppTestSupport.startApp().get();
        signIn("alice@standin.example", "harbor-1001");
        // the details page's add button: Iron Orchard joins alice's queue of Deep Orbit and Signal Hill
        changeQueue(home, 106, 102);

        shadowOf(home).clickMenuItem(R.id.playlist);
        // The menu click starts the playlist; nextActivity takes that started intent and builds
        // the activity.
        ActivityController<PlaylistActivity> controller = AppTestSupport.nextActivity(PlaylistActivity.class);
        PlaylistActivity playlist = controller.get();
        // the latest addition first
        waitForRows((LinearLayout) playlist.findViewById(R.id.added_container), Arrays.asList("Iron Orchard", "Signal Hill", "Deep Orbit"));
        // alice last watched Signal Hill's first episode to the end: the row offers the next one
        waitForRows((LinearLayout) playlist.findViewById(R.id.recently_watched_container), Arrays.asList("Crossed Wires"));

        // and its remove button
        changeQueue(home, 107, 102);
        // Pausing and resuming runs the activity's resume path again after the removal, and the
        // rows are then expected without the removed title.
        controller.pause().resume();
        waitForRows((LinearLayout) playlist.findViewById(R.id.added_container), Arrays.asList("Signal Hill", "Deep Orbit"));

        shadowOf(playlist).clickMenuItem(R.id.logout);
        // The logout on the playlist's menu must clear the login flag that ApplicationHelper
        // holds.
        assertFalse(((ApplicationHelper) RuntimeEnvironment.getApplication()).isLogin());
    }

    /**
     * Signs in as the wizard does: the D3 user request with the address and password, then what
     * the wizard stores once the login completes.
     */
    public static void signIn(String email, String password) throws Exception {
        ApplicationHelper app = (ApplicationHelper) RuntimeEnvironment.getApplication();
        UserSecurity account = new UserSecurity();
        account.setUserID(email);
        account.setUsername(email);
        account.setEmailAddress(email);
        account.setShortLivedPassword(password);
        account.setPassword(password);
        account.setDeviceID(Platform.getDeviceID(app));
        account.setNewUser(false);
        account.setAdobePass(false);
        // The one-element array is a holder the anonymous callback can write, and the wait below
        // polls it.
        final UserSecurity[] created = new UserSecurity[1];
        new D3UserCreationHttpRequest(D3ApiHttpRequest.getProvider(Providers.getProvider()), new UserCreationCallback() {
            @Override
            public void onRequestSuccess(UserSecurity userSecurity) {
                created[0] = userSecurity;
            }

            @Override
            public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode) {
                // A failed request fails the test from inside the callback.
                fail("sign-in failed: " + httpResponseCode);
            }
        }).createUserAccount(account, null);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return created[0] != null;
            }
        });
        // The cached account, the login flag and the stored copy are all in place before
        // notifyLogin runs.
        UserSecurity userSecurity = new UserSecurity().merge(created[0]);
        app.setCachedUserSecurity(userSecurity);
        app.setLogin(true);
        userSecurity.storeUserSecurity(app);
        app.notifyLogin();
    }

    /** Adds (106) or removes (107) a title through the app's playlist request and waits for the answer. */
    public static void changeQueue(android.content.Context context, int method, int contentId) throws Exception {
        final List<Integer> answers = new ArrayList<Integer>();
        // Bound to the main looper, so messages are handled when that looper runs; each message's
        // what value is collected in answers.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.what);
            }
        };
        new PlaylistListener().submitPlaylistRequest(handler, context, method, contentId);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !answers.isEmpty();
            }
        });
        // Exactly one answer is expected: 122 after method 106 and 124 after any other method,
        // such as 107. A second message would make the lists unequal.
        assertEquals(Arrays.asList(method == 106 ? 122 : 124), answers);
    }

    /**
     * Waits until the rows of the container show these titles, in this order. A row draws once its
     * image is in, which the image loader delivers in batches after a delay: the host's clock is
     * moved on as a device's would run.
     */
    public static void waitForRows(final LinearLayout rows, final List<String> titles) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the clock on 50 ms, so delayed image batches get released. A 200
                // ms delay, for example, has passed after four polls.
                ShadowSystemClock.advanceBy(Duration.ofMillis(50));
                // List.equals is used, so the count and the order of the rows must both match the
                // titles.
                List<String> shown = new ArrayList<String>();
                for (int i = 0; i < rows.getChildCount(); i++) {
                    shown.add(firstText(rows.getChildAt(i)));
                }
                return shown.equals(titles);
            }
        });
    }

    /**
     * Searches depth first and returns the text of the first TextView it meets, or null if there
     * is none. A row without any text adds null, which never equals a title.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
