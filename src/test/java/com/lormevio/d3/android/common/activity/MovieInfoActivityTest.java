/*
 * Tests the details screen for titles, series and episodes. It covers opening from Home tiles or
 * deep links, text fields, back navigation, the share dialog, episode lists in tablet and phone
 * layouts, the trailer warning, the sign-in and parental PIN gates on paid titles, playlist add
 * and remove against the server's queue, and the page name passed when playing from the playlist
 * tab. Helpers find and tap a tile by content id, sign in through the D3 user-creation request,
 * poll the server for the queue, and search view trees. Each test resets the resource-check time
 * and the first-run flag before it runs, and clears the login and the stored deep link after it.
 */
package com.lormevio.d3.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alroto.android.control.PlayListAddRemoveControl;
import com.alroto.android.control.PlayListControl;
import com.alroto.android.dialog.FaceTweetDialog;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.PlaybackUserContentQueue;
import com.alroto.android.service.listener.UserListener;
import com.alroto.android.service.response.UserResponse;
import com.alroto.android.util.AppConfig;
import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.components.EpisodeViewEncore;
import com.lormevio.d3.android.common.components.ExtrasView;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MovieInfoActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /** Each test starts the app anew, as a new process would: the resources are fetched again. */
    @Before
    public void newProcess() {
        // Setting the static timestamp to 0 makes the next startApp fetch the resources again.
        ApplicationHelper.lastResourceDownloadCheckTimeStamp = 0;
        // a returning user: the first-run wizard does not come up over Home
        ((ApplicationHelper) RuntimeEnvironment.getApplication()).setFirsttimeUser(false);
    }

    @After
    public void signOut() {
        ((ApplicationHelper) RuntimeEnvironment.getApplication()).setLogin(false);
        // The deep link is kept in a singleton, so it is cleared before the next test.
        AppConfig.getInstance().setDeepLinkDTO(null);
    }

    @Test
    public void aTitleClickedOnHomeShowsItsDetails() throws Exception {
        final MovieInfoActivity details = openFromHome(AppTestSupport.startApp().get(), 101);

        assertEquals("Harbor Lights", text(details, R.id.txtTitleName));
        assertTrue(text(details, R.id.txtRatingCaption).contains("PG-13"));
        // The runtime text may use non-breaking spaces and padding, so both are normalised before
        // the comparison.
        assertEquals("97 Min", text(details, R.id.txtRuntime).replace('\u00A0', ' ').trim());
        assertTrue(text(details, R.id.txtTitleSynopsis).startsWith("A lighthouse keeper's daughter"));
        assertTrue(text(details, R.id.txtTitleStarring).contains("Nora Vale"));
        assertTrue(text(details, R.id.txtTitleDirectedBy).contains("Mara Quill"));

        // Back from details opened on Home finishes the screen.
        details.onBackPressed();
        assertTrue(details.isFinishing());
    }

    @Test
    @Config(qualifiers = "large-land")
    public void aDeepLinkOpensTheTitleAndBackGoesHome() throws Exception {
        AppTestSupport.startApp();
        Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("encoreplay://movie?contentId=104&referrer=test"))).setup();
        AppTestSupport.nextActivity(SplashScreenActivity.class);
        final MovieInfoActivity details = AppTestSupport.nextActivity(MovieInfoActivity.class).get();
        // The title text is filled only once the content has loaded.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(details, R.id.txtTitleName).equals("Deep Orbit");
            }
        });

        details.onBackPressed();
        assertTrue(details.isFinishing());
        // After a deep link, back also starts Home, not only finishing the details.
        assertEquals(HomeActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharingATitleOpensTheSharePage() throws Exception {
        MovieInfoActivity details = openFromHome(AppTestSupport.startApp().get(), 101);

        details.findViewById(R.id.btnFacebook).performClick();
        // Idling the main looper lets the dialog fragment's transaction and show run.
        shadowOf(Looper.getMainLooper()).idle();

        FaceTweetDialog share = (FaceTweetDialog) details.getSupportFragmentManager().findFragmentByTag(FaceTweetDialog.FACE_TWEET_DIALOG);
        assertTrue(share.getDialog().isShowing());
        // The WebView is found with firstOf in the dialog's window; its shadow records the last
        // URL given to loadUrl.
        String url = shadowOf((WebView) firstOf(share.getDialog().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://m.facebook.com/dialog/feed?app_id=") && url.contains("Harbor"));
    }

    @Test
    @Config(qualifiers = "large-land")
    public void aSeriesOnATabletListsItsEpisodes() throws Exception {
        HomeActivity home = AppTestSupport.startApp().get();
        // Selects tab index 3, then taps the tile for content id 200 in that tab's grid.
        home.getSupportActionBar().selectTab(home.getSupportActionBar().getTabAt(3));
        clickItem(home, R.id.gridview, 200);

        final MovieInfoActivity details = AppTestSupport.nextActivity(MovieInfoActivity.class).get();
        final ListView episodes = (ListView) details.findViewById(R.id.episodeList);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return episodes.getChildCount() > 0;
            }
        });
        assertEquals("Signal Hill", text(details, R.id.txtTitleName));
        List<String> titles = new ArrayList<String>();
        // Titles come from the adapter's items rather than from the views, so rows off screen
        // count too.
        for (int i = 0; i < episodes.getAdapter().getCount(); i++) {
            titles.add(((PlayContent) episodes.getAdapter().getItem(i)).getTitle());
        }
        // Child 0 is cast to an episode row, so the tablet list has no header in front of the
        // first episode.
        assertEquals(titles.get(0), ((EpisodeViewEncore) episodes.getChildAt(0)).getDetails().getTitle());
        // Checked with contains, so only membership matters, not order; the list is the failure
        // message.
        assertTrue(titles.toString(), titles.contains("Static") && titles.contains("Crossed Wires") && titles.contains("Dead Air"));
    }

    @Test
    public void anEpisodeOpenedFromItsSeriesOnAPhoneShowsTheEpisode() throws Exception {
        HomeActivity home = AppTestSupport.startApp().get();
        home.getSupportActionBar().selectTab(home.getSupportActionBar().getTabAt(3));
        clickItem(home, R.id.gridview, 200);
        MovieInfoActivity series = AppTestSupport.nextActivity(MovieInfoActivity.class).get();
        final ListView episodes = (ListView) series.findViewById(R.id.episodeList);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The phone list has header views, so the poll waits for at least one row after
                // them.
                return episodes.getChildCount() > episodes.getHeaderViewsCount();
            }
        });
        EpisodeViewEncore row = (EpisodeViewEncore) episodes.getChildAt(episodes.getHeaderViewsCount());
        row.performClick();

        final MovieInfoActivity episode = AppTestSupport.nextActivity(MovieInfoActivity.class).get();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The episode title is empty until the episode has loaded.
                return text(episode, R.id.txtEpisodeTitle).length() > 0;
            }
        });
        // contains, because the shown text may hold more than the episode's own title.
        assertTrue(text(episode, R.id.txtEpisodeTitle), text(episode, R.id.txtEpisodeTitle).contains(row.getDetails().getTitle()));
    }

    @Test
    public void aGuestIsWarnedBeforeAnAgeRestrictedTrailer() throws Exception {
        MovieInfoActivity details = openFromHome(AppTestSupport.startApp().get(), 102);
        // The first ExtrasView in the extras table, depth first.
        ExtrasView trailer = (ExtrasView) firstOf((ViewGroup) details.findViewById(R.id.extrasTable), ExtrasView.class);
        assertEquals("Preview", ((TextView) trailer.findViewById(R.id.txtExtrasTitle)).getText().toString());

        trailer.findViewById(R.id.imgExtrasPlayIcon).performClick();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The poll waits for a dialog that has a second button, so that an earlier dialog
                // without one is not taken for it.
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_two) != null;
            }
        });
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_one).performClick();
        // btn_one closes the dialog, so no player is expected here.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aGuestPressingPlayOnAPaidTitleIsSentToSignIn() throws Exception {
        MovieInfoActivity details = openFromHome(AppTestSupport.startApp().get(), 102);

        details.findViewById(R.id.btnPlay).performClick();

        // The wizard is started for a result, so it is read with getNextStartedActivityForResult.
        ShadowActivity.IntentForResult started = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(WizardActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(102, started.intent.getIntExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), 0));
    }

    @Test
    public void theParentalPinGateRefusesAWrongPin() throws Exception {
        HomeActivity home = AppTestSupport.startApp().get();
        // Signed in, the paid title's play goes to the PIN dialog rather than the wizard.
        signIn("alice@standin.example", "harbor-1001");
        final MovieInfoActivity details = openFromHome(home, 102);

        details.findViewById(R.id.btnPlay).performClick();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.pin_editbox) != null;
            }
        });
        final EditText pin = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pin_editbox);
        pin.setText("9999");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_done_pin).performClick();
        // The error is set asynchronously, after the PIN has been checked.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pin.getError() != null;
            }
        });

        assertEquals(details.getString(R.string.invalid_pin), pin.getError().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Drains every activity started so far and fails if any is the player or a wizard carrying
        // a title to play.
        for (Intent started; (started = shadowOf(details).getNextStartedActivity()) != null; ) {
            assertFalse(started + " " + started.getExtras(), started.getComponent().getClassName().equals(LandscapeMediaPlayerActivity.class.getName())
                    || started.hasExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name()));
        }
    }

    @Test
    public void aTitleAddedToThePlaylistIsInTheServersQueue() throws Exception {
        HomeActivity home = AppTestSupport.startApp().get();
        signIn("bob@standin.example", "orchard-1002");
        MovieInfoActivity details = openFromHome(home, 101);
        PlayListAddRemoveControl control = (PlayListAddRemoveControl) details.findViewById(R.id.playlist_add_remove_control);
        // A title not yet in the playlist starts in the add state.
        assertEquals(PlayListAddRemoveControl.STATE_ADD_TO_PLAYLIST, control.getState());

        control.getChildAt(0).performClick();
        // Checks the server's queue rather than only the control's state.
        waitForQueue(details, true);

        control.getChildAt(0).performClick();
        waitForQueue(details, false);
    }

    @Test
    @Config(qualifiers = "large-land")
    public void playFromThePlaylistTabGivesTheDetailsItsPageName() throws Exception {
        final HomeActivity home = AppTestSupport.startApp().get();
        signIn("alice@standin.example", "harbor-1001");
        // The menu is rebuilt after sign-in so that the fifth tab appears, which the poll waits
        // for.
        home.invalidateOptionsMenu();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.getSupportActionBar().getTabCount() == 5;
            }
        });
        // Tab index 4 holds the playlist cards.
        home.getSupportActionBar().selectTab(home.getSupportActionBar().getTabAt(4));
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the cards are drawn when their images come, which Picasso hands over after a
                // short delay: the host's clock has to move on
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                ViewGroup added = (ViewGroup) home.findViewById(R.id.added_container);
                // The play view is found by its PLAY_CLICKED tag inside the first card.
                return added != null && added.getChildCount() > 0 && added.getChildAt(0).findViewWithTag(PlayListControl.PLAY_CLICKED) != null;
            }
        });

        ((ViewGroup) home.findViewById(R.id.added_container)).getChildAt(0).findViewWithTag(PlayListControl.PLAY_CLICKED).performClick();

        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MovieInfoActivity.class.getName(), started.getComponent().getClassName());
        // The page name must match the playlist-queue value of the reporting enum.
        assertEquals(ReportingEventHelper.ReportingEventPageName.playListPlayBackStartedQueue.getValue(),
                started.getStringExtra(MovieInfoActivity.EXTRAS.PAGENAME.name()));
    }

    /** Clicks the Featured tile of the title on Home and returns the details screen, once shown. */
    private static MovieInfoActivity openFromHome(HomeActivity home, int contentId) throws Exception {
        // Tiles are looked up in the featured marquee by content id.
        clickItem(home, R.id.fragment_featured_marquee_listview, contentId);
        final MovieInfoActivity details = AppTestSupport.nextActivity(MovieInfoActivity.class).get();
        // The intent carries the id of the tapped tile; the default of 0 makes a missing extra
        // fail.
        assertEquals(contentId, details.getIntent().getIntExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), 0));
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A non-empty starring line is taken as the sign that the details have loaded.
                return !text(details, R.id.txtTitleStarring).isEmpty();
            }
        });
        return details;
    }

    /** Waits for the list to show the title's tile, scrolls to it and taps it. */
    private static void clickItem(final HomeActivity home, final int listId, final int contentId) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(listId) != null && ((AbsListView) home.findViewById(listId)).getChildCount() > 0;
            }
        });
        final AbsListView list = (AbsListView) home.findViewById(listId);
        // -1 means that no tile has been found yet.
        int position = -1;
        // Looks for the tile among the visible children by their PlayContent tag; the position is
        // the first visible position plus the child's index, and the last match wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contentId == tagged(list.getChildAt(i))) {
                position = list.getFirstVisiblePosition() + i;
            }
        }
        // Fallback, run only if no visible tile matched: scans the item ids of at most the first
        // 50 positions for one equal to the content id.
        for (int i = 0; position < 0 && i < Math.min(list.getCount(), 50); i++) {
            if (list.getItemIdAtPosition(i) == contentId) {
                position = i;
            }
        }
        assertTrue("no tile for " + contentId, position >= 0);
        final int wanted = position;
        // setSelection scrolls the list, and the poll then waits until the position is among the
        // visible children.
        list.setSelection(wanted);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wanted >= list.getFirstVisiblePosition() && wanted < list.getFirstVisiblePosition() + list.getChildCount();
            }
        });
        // Children are indexed from the first visible position, so the position is made relative
        // to it.
        View tile = list.getChildAt(wanted - list.getFirstVisiblePosition());
        // An item click listener is used when there is one; otherwise the tile's own click handler
        // runs.
        if (list.getOnItemClickListener() != null) {
            list.performItemClick(tile, wanted, list.getItemIdAtPosition(wanted));
        } else {
            tile.performClick();
        }
    }

    private static int tagged(View tile) {
        Object content = tile.getTag(R.id.playContent);
        // Gives 0 when a tile has no PlayContent tag; the ids that callers pass here are all
        // nonzero, so such a tile never matches.
        return content instanceof PlayContent ? ((PlayContent) content).getContentId() : 0;
    }

    /** Signs in as the wizard's direct login does: the D3 user request, then the stored login. */
    private static void signIn(String username, String password) throws Exception {
        final ApplicationHelper helper = (ApplicationHelper) RuntimeEnvironment.getApplication();
        // The name serves as user id, username and email, and the password as both short-lived and
        // full password.
        final UserSecurity account = new UserSecurity();
        account.setUserID(username);
        account.setUsername(username);
        account.setEmailAddress(username);
        account.setShortLivedPassword(password);
        account.setPassword(password);
        account.setDeviceID(Platform.getDeviceID(helper));
        account.setNewUser(false);
        account.setAdobePass(false);
        // The request goes to the provider chosen by Providers; on success the server's answer is
        // merged into the local account, cached, stored, and the login flag is set.
        new D3UserCreationHttpRequest(D3ApiHttpRequest.getProvider(Providers.getProvider()), new UserCreationCallback() {
            @Override
            public void onRequestSuccess(UserSecurity userSecurity) {
                UserSecurity signedIn = account.merge(userSecurity);
                helper.setCachedUserSecurity(signedIn);
                signedIn.storeUserSecurity(helper);
                helper.setLogin(true);
            }

            // A failure is ignored, which leaves the login flag false, so the poll below does not
            // succeed.
            @Override
            public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode) {
            }
        }).createUserAccount(account, null);
        // The login flag is set in the callback, so sign-in is complete only when this poll ends.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return helper.isLogin();
            }
        });
    }

    /** Asks the play-auth server for the user's queue until it does (or does not) hold title 101. */
    private static void waitForQueue(final MovieInfoActivity details, final boolean holds101) throws Exception {
        // Filled by the handler from the latest answer.
        final List<Integer> queue = new ArrayList<Integer>();
        // [0]: a request is under way, [1]: the last answer is in queue
        final boolean[] state = {false, false};
        // The handler runs on the main looper, so answers are handled when that looper runs.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Cleared before it is refilled, so an answer that is not a UserResponse leaves an
                // empty queue, which counts as not holding 101.
                queue.clear();
                if (msg.obj instanceof UserResponse) {
                    for (PlaybackUserContentQueue item : ((UserResponse) msg.obj).getPlaybackUserContentQueue()) {
                        queue.add(item.getContentId());
                    }
                }
                state[0] = false;
                state[1] = true;
            }
        };
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // While a request is pending, no other is sent.
                if (state[0]) {
                    return false;
                }
                // Example: after an add, holds101 is true; an answer read before the server
                // applied the add lacks 101, so a new request is sent on the next poll.
                if (state[1] && queue.contains(101) == holds101) {
                    return true;
                }
                // Marked pending before the request is submitted, so the next poll waits for the
                // answer.
                state[0] = true;
                new UserListener().submitUserRequest(handler, details);
                return false;
            }
        });
    }

    /** The first view of the type in the tree, depth first. */
    private static View firstOf(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        // The instanceof test in the loop condition makes leaf views return null without being
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = firstOf(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(MovieInfoActivity activity, int id) {
        View view = activity.findViewById(id);
        // Gives "" when the view is absent, so callers can use isEmpty and length without null
        // checks; a view under this id that is not a TextView makes the cast fail.
        return view == null ? "" : ((TextView) view).getText().toString();
    }
}
