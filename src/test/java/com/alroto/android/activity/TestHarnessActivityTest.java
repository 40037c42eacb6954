/*
 * Drives the playlist add and remove controls of TestHarnessActivity and checks the server's
 * playlist for account u1002 after each click. The test starts the app, signs in through signIn,
 * which runs the user-creation request and keeps the returned account, and only then builds the
 * harness screen. Each click is followed by AppTestSupport.waitUntil, which runs the main looper
 * until the server shows the change, and @After clears the login flag that signIn set.
 */
package com.alroto.android.activity;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.D3UserCreationHttpRequest;
import com.lormevio.d3.coresdk.android.api.callbacks.UserCreationCallback;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class TestHarnessActivityTest {

    /**
     * Calling server() before any activity is built lets it answer the app's first requests; it
     * starts the server only once for the whole run, so later calls just return it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /**
     * Sets back the login flag that signIn turned on, so a later test does not start signed in.
     */
    @After
    public void signOut() {
        ((ApplicationHelper) RuntimeEnvironment.getApplication()).setLogin(false);
    }

    @Test
    public void addButtonPutsTheTitleOnThePlaylistAndRemoveTakesItOff() throws Exception {
        final StandInServer server = AppTestSupport.server();
        AppTestSupport.startApp();
        signIn("bob@standin.example", "orchard-1002");

        TestHarnessActivity harness = Robolectric.buildActivity(TestHarnessActivity.class).setup().get();
        ((EditText) harness.findViewById(R.id.add_playlist_txt)).setText("101");
        harness.findViewById(R.id.add_playlist_btn).performClick();
        // The click's request finishes later, so waitUntil idles the main looper every 20 ms,
        // failing after 20 seconds, until the server's playlist holds 101.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getPlaylist("u1002").contains(101);
            }
        });
        // Comparing with a one-element list also shows that one add made exactly one entry.
        assertEquals(Collections.singletonList(101), server.getPlaylist("u1002"));
        ((EditText) harness.findViewById(R.id.add_playlist_txt)).setText("102");
        harness.findViewById(R.id.add_playlist_btn).performClick();
        // A size of 2 means the second add has reached the server, so the playlist holds 101 and
        // 102 before the remove.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.getPlaylist("u1002").size() == 2;
            }
        });

        // the remove button takes its id from its own field, not from the add field's 102
        ((EditText) harness.findViewById(R.id.remove_playlist_txt)).setText("101");
        harness.findViewById(R.id.remove_playlist_btn).performClick();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.getPlaylist("u1002").contains(101);
            }
        });
        // The one-element list shows that 102 survived the remove and nothing else was left.
        assertEquals(Collections.singletonList(102), server.getPlaylist("u1002"));
    }

    /** Signs in with the D3 account as the wizard's direct login does, and keeps the session. */
    private static void signIn(String username, String password) throws Exception {
        final ApplicationHelper app = (ApplicationHelper) RuntimeEnvironment.getApplication();
        final UserSecurity account = new UserSecurity();
        account.setUsername(username);
        account.setPassword(password);
        account.setDeviceID(Platform.getDeviceID(app));
        // The callback cannot assign a local variable, so the result comes back through this
        // one-element array, and waitUntil polls it until it is no longer null.
        final UserSecurity[] signedIn = new UserSecurity[1];
        new D3UserCreationHttpRequest(D3ApiHttpRequest.getProvider(Providers.getProvider()), new UserCreationCallback() {
            @Override
            public void onRequestSuccess(UserSecurity userSecurity) {
                signedIn[0] = account.merge(userSecurity);
            }

            @Override
            public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode) {
                // A failed sign-in ends the test with an AssertionError that names the HTTP code.
                throw new AssertionError("sign-in failed: " + httpResponseCode);
            }
        }).createUserAccount(account, null);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return signedIn[0] != null;
            }
        });
        // The account is kept three ways: the application's cached copy, the copy written by
        // storeUserSecurity, and the login flag, which is set last.
        app.setCachedUserSecurity(signedIn[0]);
        signedIn[0].storeUserSecurity(app);
        app.setLogin(true);
    }
}
