/*
 * Drives the settings screens reached from Home under Robolectric against the test server. Each
 * test starts Home, signs in with the test account where it needs to, and opens a settings row,
 * which starts a FragmentClassActivity. It then checks the fragment that activity shows against
 * the server's data. Some state outlives a single test in static fields: ApplicationHelper's
 * resource timestamp, the cached data object, the D3 URL mode and the signedIn account. The
 * @Before resets the timestamp, and the @After signs out and deletes the device that signIn
 * registered. Asynchronous results are awaited by polling a flag or a condition through
 * AppTestSupport.waitUntil.
 */
package com.lormevio.d3.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.components.ResetableEditText;
import com.lormevio.d3.android.common.fragment.AccountInformationViewFragment;
import com.lormevio.d3.android.common.fragment.DeviceManagerFragment;
import com.lormevio.d3.android.common.fragment.FAQViewFragment;
import com.lormevio.d3.android.common.fragment.QuestionAnswerViewFragment;
import com.lormevio.d3.android.common.fragment.QuestionViewFragment;
import com.lormevio.d3.android.common.fragment.StarzSettingsViewFragment;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.api.AccountInfoHttpRequest;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.D3UserCreationHttpRequest;
import com.lormevio.d3.coresdk.android.api.DeviceManagementHttpRequest;
import com.lormevio.d3.coresdk.android.api.callbacks.AccountInfoCallback;
import com.lormevio.d3.coresdk.android.api.callbacks.DeviceManagementCallback;
import com.lormevio.d3.coresdk.android.api.callbacks.UserCreationCallback;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.DeviceItem;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The settings screens on a phone, reached from Home's settings menu item. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by each test through startHome. JUnit makes a new instance per test, so this is null
     * when a test fails before startHome, and signOut allows for that.
     */
    private HomeActivity home;

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /** Each test runs a new app process, which has not loaded the resource config yet. */
    @Before
    public void newProcess() {
        // Static fields outlive each test instance in the same JVM. Zeroing this one removes what
        // an earlier test left.
        ApplicationHelper.lastResourceDownloadCheckTimeStamp = 0;
    }

    @After
    public void logOut() throws Exception {
        // Runs after every test, including one whose assertions failed.
        signOut(home);
    }

    @Test
    public void phoneSettingsListTheRowsOfTheLoginState() throws Exception {
        home = startHome();
        SettingsActivity settings = openSettings();
        // Signed out, five rows are expected in exactly this order.
        assertEquals(rows(R.string.tour_header, R.string.FAQ_header, R.string.application_pref_header,
                R.string.terms_of_use_text, R.string.privacy_policy_text), labels(settings));

        signIn("alice@standin.example", "harbor-1001");
        // A new settings activity is opened after the sign-in so that its list can be compared
        // with the signed-in rows.
        settings = openSettings();
        assertEquals(rows(R.string.accInfo_header, R.string.dev_header, R.string.tour_header, R.string.feedback_header,
                R.string.FAQ_header, R.string.application_pref_header, R.string.terms_of_use_text,
                R.string.privacy_policy_text), labels(settings));

        shadowOf(settings).clickMenuItem(R.id.logout);
        assertFalse(app().isLogin());
        // After logout the same activity shows five rows, the count of the signed-out list above.
        assertEquals(5, labels(settings).size());
    }

    @Test
    public void accountEditIsSavedAndReadBack() throws Exception {
        home = startHome();
        signIn("alice@standin.example", "harbor-1001");
        AccountInformationViewFragment account = (AccountInformationViewFragment) openRow(R.string.accInfo_header, R.id.accountFragment);
        final View view = account.getView();
        // Waits for the zip field to be filled from the account read; the other fields are only
        // checked once it shows.
        waitForText(view, R.id.accInfo_zip_editbox, "10001");
        assertEquals("alice@standin.example", edit(view, R.id.accInfo_email_edit).getText().toString());
        assertEquals("555-0101", edit(view, R.id.accInfo_phone_editbox).getText().toString());
        assertTrue(((CheckBox) view.findViewById(R.id.accInfo_checkBox_newsletter)).isChecked());
        assertFalse(((CheckBox) view.findViewById(R.id.checkBox_survey)).isChecked());

        // The finally block puts the account back on the server even when an assertion fails, so
        // later tests see the original values.
        try {
            edit(view, R.id.accInfo_zip_editbox).setText("10002");
            edit(view, R.id.accInfo_phone_editbox).setText("5551234567");
            ((CheckBox) view.findViewById(R.id.checkBox_survey)).setChecked(true);
            view.findViewById(R.id.btn_settings_done).performClick();

            View reread = openRow(R.string.accInfo_header, R.id.accountFragment).getView();
            waitForText(reread, R.id.accInfo_zip_editbox, "10002");
            // The ten digits 5551234567 that were entered read back grouped 3-3-4, as
            // 555-123-4567.
            assertEquals("555-123-4567", edit(reread, R.id.accInfo_phone_editbox).getText().toString());
            assertTrue(((CheckBox) reread.findViewById(R.id.accInfo_checkBox_newsletter)).isChecked());
            assertTrue(((CheckBox) reread.findViewById(R.id.checkBox_survey)).isChecked());
        } finally {
            putAlicesAccountBack(app());
        }
    }

    @Test
    public void aDeviceIsRemovedAndTheUndoRegistersItAgain() throws Exception {
        home = startHome();
        signIn("alice@standin.example", "harbor-1001");
        DeviceManagerFragment devices = (DeviceManagerFragment) openRow(R.string.dev_header, R.id.deviceFragment);
        final ListView list = (ListView) devices.getView().findViewById(R.id.deviceList);
        // The adapter stays null until the device list has arrived.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // Two devices are expected: the one signIn registered for this device and one more on the
        // account.
        assertEquals(2, list.getAdapter().getCount());
        // this device first, without a remove button
        assertEquals("standin-device-1", ((DeviceItem) list.getAdapter().getItem(0)).getDeviceID());
        assertEquals("dev-alice-tablet", ((DeviceItem) list.getAdapter().getItem(1)).getDeviceID());
        // A null convertView makes the adapter build a fresh row view.
        View current = list.getAdapter().getView(0, null, list);
        assertEquals(View.GONE, current.findViewById(R.id.btn_remove).getVisibility());

        View other = list.getAdapter().getView(1, null, list);
        Button remove = (Button) other.findViewById(R.id.btn_remove);
        // The first click removes the device and turns the button into an undo. The second click
        // on the same button, below, registers the device again.
        remove.performClick();
        assertEquals(home.getString(R.string.dev_undo), remove.getText().toString());
        // waitForDevices asks the server itself, so this checks the removal rather than the list
        // shown on screen.
        waitForDevices("standin-device-1");

        remove.performClick();
        waitForDevices("standin-device-1", "dev-alice-tablet");
    }

    @Test
    public void feedbackIsRefusedWhileEmptyAndPostedWithAMessage() throws Exception {
        home = startHome();
        signIn("alice@standin.example", "harbor-1001");
        View view = openRow(R.string.feedback_header, R.id.feedbackFragment).getView();
        Button submit = (Button) view.findViewById(R.id.btn_submit_nature_of_feedback);
        EditText message = (EditText) view.findViewById(R.id.message_nature_of_feedback);
        assertFalse(submit.isEnabled());
        // Whitespace is entered and then an empty text; only the state after the empty text is
        // asserted.
        message.setText("   ");
        message.setText("");
        assertFalse(submit.isEnabled());

        ((Spinner) view.findViewById(R.id.Spinner_feedback)).setSelection(2);
        // Idling the main looper runs the spinner's posted selection. At the end, the posted body
        // must show position 2 as General Comment.
        shadowOf(Looper.getMainLooper()).idle();
        // The count is taken before the submit, so the wait detects a new entry rather than any
        // entry.
        final int before = AppTestSupport.server().getFeedback().size();
        message.setText("The tour video stalls");
        assertTrue(submit.isEnabled());
        submit.performClick();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return AppTestSupport.server().getFeedback().size() > before;
            }
        });
        List<String> feedback = AppTestSupport.server().getFeedback();
        // The last entry is taken as the newest post.
        String posted = feedback.get(feedback.size() - 1);
        assertTrue(posted, posted.contains("The tour video stalls"));
        assertTrue(posted, posted.contains("<category>General Comment</category>"));
        assertTrue(posted, posted.contains("<userId>u1001</userId>"));
    }

    @Test
    public void applicationPreferencesShowTheParentalControlsOfTheServerAndKeepThePlaybackNetwork() throws Exception {
        home = startHome();
        signIn("alice@standin.example", "harbor-1001");
        View view = openRow(R.string.application_pref_header, R.id.starzFragment).getView();
        final ListView ratings = (ListView) view.findViewById(R.id.ratingList);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ratings.getAdapter() != null;
            }
        });
        // ratingsOf marks a rating with "-" when its box is unchecked, so G, PG and PG-13 are
        // allowed and R and NC-17 are blocked.
        assertEquals("G PG PG-13 R- NC-17-", ratingsOf(ratings));
        // the ratings are set on the account's site: the list shows them and takes no change
        assertFalse(ratings.getAdapter().getView(0, null, ratings).findViewById(R.id.onOff).isClickable());

        // The television button switches the same list to the TV ratings.
        view.findViewById(R.id.televisionbutton).performClick();
        assertEquals("TV-Y TV-G TV-14 TV-MA-", ratingsOf(ratings));

        view.findViewById(R.id.net_wifionly).performClick();
        // getInt defaults to 0 for a missing key, so this fails unless the click wrote 1.
        assertEquals(1, home.getSharedPreferences(StarzSettingsViewFragment.PREFS_NAME, 0).getInt("3g_or_wifi", 0));
        ((CheckBox) view.findViewById(R.id.accInfo_checkBox_newsletter)).setChecked(true);
        // Checking the box with this id must store 1 under 3g_playback_warning.
        assertEquals(1, home.getSharedPreferences(StarzSettingsViewFragment.PREFS_NAME, 0).getInt("3g_playback_warning", 0));
    }

    @Test
    public void aTvProviderUserSeesTheProvidersMaximumRatingsFromAdobePass() throws Exception {
        home = startHome();
        signIn("alice@standin.example", "harbor-1001");
        // what a sign-in through this TV provider leaves: its affiliate, whose ratings Adobe Pass holds
        app().persistAffiliate(app().findAffiliate("RiverCable"));
        Map<String, String> metadata = new HashMap<String, String>();
        metadata.put(ApplicationHelper.MPAA_KEY, "PG-13");
        metadata.put(ApplicationHelper.TV_RATING_KEY, "TV-14");
        // AccessEnabler holds this metadata statically; the finally block sets it back to null so
        // later tests don't get these ratings.
        AccessEnabler.setMetadata(metadata);
        try {
            final View view = openRow(R.string.application_pref_header, R.id.starzFragment).getView();
            AppTestSupport.waitUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Waits for the movie rating to appear, then reads the TV rating, which is
                    // expected to be there by then.
                    return "PG-13".equals(((TextView) view.findViewById(R.id.maxMovieRating)).getText().toString());
                }
            });
            assertEquals("TV-14", ((TextView) view.findViewById(R.id.maxTVRating)).getText().toString());
            assertEquals(View.VISIBLE, view.findViewById(R.id.parentalControlsXfinity).getVisibility());
            assertEquals(View.GONE, view.findViewById(R.id.parentalControls).getVisibility());
            // The link shows the affiliate's display text, River Cable, while findAffiliate was
            // given the key RiverCable.
            assertTrue(((TextView) view.findViewById(R.id.linkAffiliate)).getText().toString().contains("River Cable"));
        } finally {
            AccessEnabler.setMetadata(null);
        }
    }

    @Test
    public void anAccountFormWithAShortZipCodeOrANewsletterWithoutEMailIsNotSaved() throws Exception {
        home = startHome();
        signIn("alice@standin.example", "harbor-1001");
        // openHost is used here instead of openRow because the host's isFinishing state is checked
        // after each refused save.
        FragmentClassActivity host = openHost(R.string.accInfo_header);
        View view = host.getSupportFragmentManager().findFragmentById(R.id.accountFragment).getView();
        waitForText(view, R.id.accInfo_zip_editbox, "10001");
        // A valid ten-digit phone number is entered, so only the zip and then the e-mail cause the
        // refusals below.
        edit(view, R.id.accInfo_phone_editbox).setText("5551234567");

        // A four-digit zip is refused: the error text shows and the host stays open.
        edit(view, R.id.accInfo_zip_editbox).setText("1234");
        view.findViewById(R.id.btn_settings_done).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.accInfo_err_text).getVisibility());
        assertFalse(host.isFinishing());

        edit(view, R.id.accInfo_zip_editbox).setText("10001");
        // The newsletter box is still checked from the account read, so an empty e-mail must be
        // refused.
        edit(view, R.id.accInfo_email_edit).setText("");
        view.findViewById(R.id.btn_settings_done).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.accInfo_err_text).getVisibility());
        assertFalse(host.isFinishing());

        // Neither refused form reached the server: a fresh read shows the original zip and e-mail.
        View reread = openRow(R.string.accInfo_header, R.id.accountFragment).getView();
        waitForText(reread, R.id.accInfo_zip_editbox, "10001");
        assertEquals("alice@standin.example", edit(reread, R.id.accInfo_email_edit).getText().toString());
    }

    @Test
    public void aSettingsPageSignsOutWhenThisDeviceWasRemovedElsewhere() throws Exception {
        home = startHome();
        signIn("alice@standin.example", "harbor-1001");
        // another device of alice's removes this one under Manage Devices
        final boolean[] done = new boolean[1];
        DeviceItem self = new DeviceItem();
        // The device being deleted is this device's own id, the one signIn registered.
        self.setDeviceID(Platform.getDeviceID(home));
        new DeviceManagementHttpRequest(app().getCachedUserSecurity(), D3ApiHttpRequest.getProvider(Providers.getProvider()),
                new DeviceManagementCallback() {
                    @Override
                    public void onRequestSuccess(DeviceItem[] deviceItems) {
                        done[0] = true;
                    }

                    @Override
                    public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode code, D3APIError error) {
                    }
                }).deleteDevice(self);
        waitUntil(done);

        // Opening the account page makes the app contact the server for this device. The wait then
        // expects the logout together with a dialog that is showing.
        openRow(R.string.accInfo_header, R.id.accountFragment);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !app().isLogin() && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.server_error_message);
        // The dialog shows the server's error name as its message.
        assertEquals("DeviceNotRegistered", message.getText().toString());
    }

    @Test
    public void faqTopicsQuestionsAndAnswersComeFromTheServer() throws Exception {
        home = startHome();
        FragmentClassActivity host = openHost(R.string.FAQ_header);
        final FAQViewFragment faq = (FAQViewFragment) host.getSupportFragmentManager().findFragmentById(R.id.activity_setting_view_holder);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The FAQ list is filled from the server, so the wait needs an adapter that is
                // also non-empty.
                return faq.getListAdapter() != null && faq.getListAdapter().getCount() > 0;
            }
        });
        assertEquals("Account", faq.getListAdapter().getItem(0));
        assertEquals("Playback", faq.getListAdapter().getItem(1));

        shadowOf(faq.getListView()).performItemClick(0);
        // Idling the main looper lets the fragment replacement run before findFragmentById reads
        // the holder.
        shadowOf(Looper.getMainLooper()).idle();
        QuestionViewFragment questions = (QuestionViewFragment) host.getSupportFragmentManager().findFragmentById(R.id.activity_setting_view_holder);
        assertEquals("How do I sign in?", questions.getListAdapter().getItem(0));
        assertEquals("How many devices can I register?", questions.getListAdapter().getItem(1));

        shadowOf(questions.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        QuestionAnswerViewFragment answer = (QuestionAnswerViewFragment) host.getSupportFragmentManager().findFragmentById(R.id.activity_setting_view_holder);
        assertEquals("Choose your TV provider, or sign in with your stand-in account e-mail and password.",
                ((TextView) answer.getView().findViewById(R.id.answer_text)).getText().toString());

        // a related question opens its own answer
        ListView related = answer.getListView();
        assertEquals("How many devices can I register?", related.getAdapter().getItem(0));
        // populateItems lays out the list's rows, so performItemClick has a child view to click.
        shadowOf(related).populateItems();
        shadowOf(related).performItemClick(0);
        final FragmentManager fragments = host.getSupportFragmentManager();
        // The related answer replaces the fragment asynchronously. The condition therefore checks
        // the type, the view and the text together.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment shown = fragments.findFragmentById(R.id.activity_setting_view_holder);
                return shown instanceof QuestionAnswerViewFragment && shown.getView() != null
                        && "Up to three. Remove one under Settings, Devices, to add another.".equals(
                        ((TextView) shown.getView().findViewById(R.id.answer_text)).getText().toString());
            }
        });
    }

    @Test
    public void tourTermsAndPrivacyShowThePagesOfTheServer() throws Exception {
        home = startHome();
        View tour = openRow(R.string.tour_header, R.id.tourFragment).getView();
        tour.findViewById(R.id.btn_play).performClick();
        // nextActivity requires that the play button started the media player.
        AppTestSupport.nextActivity(MediaPlayerActivity.class);

        View terms = openRow(R.string.terms_of_use_text, R.id.termsFragment).getView();
        // The terms and privacy pages load URLs taken from the configuration the server provides.
        assertEquals("https://assets.config.example/assets/terms.html",
                shadowOf((WebView) terms.findViewById(R.id.tos_webview)).getLastLoadedUrl());
        View privacy = openRow(R.string.privacy_policy_text, R.id.privacyFragment).getView();
        assertEquals("https://assets.config.example/assets/privacy.html",
                shadowOf((WebView) privacy.findViewById(R.id.tos_webview)).getLastLoadedUrl());
    }

    @Test
    public void aTourVideoThatFailsToPlayShowsThePlaybackError() throws Exception {
        home = startHome();
        View tour = openRow(R.string.tour_header, R.id.tourFragment).getView();
        tour.findViewById(R.id.btn_play).performClick();
        MediaPlayerActivity player = AppTestSupport.nextActivity(MediaPlayerActivity.class).get();

        // Calls the player's error callback directly; idling then runs the dialog it posts.
        player.onCoreMediaPlayerError(new Exception("stream not found"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(home.getString(R.string.playback_error), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.server_error_message)).getText().toString());
    }

    @Test
    public void preferenceSettingsOpenTheLogoutPageWhichLogsOut() throws Exception {
        home = startHome();
        signIn("alice@standin.example", "harbor-1001");
        MobileSettingActivity settings = Robolectric.buildActivity(MobileSettingActivity.class).setup().get();
        PreferenceScreen screen = settings.getPreferenceScreen();
        // The logout entry is taken as the last preference of the screen.
        Preference logout = screen.getPreference(screen.getPreferenceCount() - 1);
        assertEquals(home.getString(R.string.log_out_text), logout.getTitle().toString());
        // The click listener is called directly rather than through a click on the view.
        logout.getOnPreferenceClickListener().onPreferenceClick(logout);

        FragmentClassActivity host = AppTestSupport.nextActivity(FragmentClassActivity.class).get();
        final View page = host.getSupportFragmentManager().findFragmentById(R.id.logoutFragment).getView();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "alice@standin.example".equals(((TextView) page.findViewById(R.id.logged_in_username_text)).getText().toString());
            }
        });
        page.findViewById(R.id.btn_logout).performClick();
        // Logging out from the page must return to Home.
        AppTestSupport.nextActivity(HomeActivity.class);
        assertFalse(app().isLogin());
    }

    @Test
    public void theDebugScreenPointsTheD3RequestsAtTheChosenServer() throws Exception {
        home = startHome();
        // The URL mode is static, so it is saved here and restored in the finally block.
        D3ApiHttpRequest.D3ApiHttpRequestUrlMode mode = D3ApiHttpRequest.getD3ApiHttpRequestUrlMode();
        try {
            SettingsDebugActivity debug = Robolectric.buildActivity(SettingsDebugActivity.class).setup().get();
            Spinner servers = (Spinner) debug.findViewById(R.id.spinner1);
            // The spinner's positions follow the enum's ordinals.
            assertEquals(mode.ordinal(), servers.getSelectedItemPosition());
            servers.setSelection(D3ApiHttpRequest.D3ApiHttpRequestUrlMode.qa2.ordinal());
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(D3ApiHttpRequest.D3ApiHttpRequestUrlMode.qa2, D3ApiHttpRequest.getD3ApiHttpRequestUrlMode());
            UserSecurity user = new UserSecurity("u1001", "");
            // The request URL is built from the mode chosen on the screen.
            assertEquals("https://qa2.api.catalog-service.example/v1/users/u1001/account",
                    new AccountInfoHttpRequest(user, D3ApiHttpRequest.getProvider(Providers.getProvider()), null).getUrl());
            SettingsDebugActivity again = Robolectric.buildActivity(SettingsDebugActivity.class).setup().get();
            // A second debug activity shows qa2 too, so the choice outlives the first activity.
            assertEquals(D3ApiHttpRequest.D3ApiHttpRequestUrlMode.qa2.ordinal(), ((Spinner) again.findViewById(R.id.spinner1)).getSelectedItemPosition());
        } finally {
            D3ApiHttpRequest.setD3ApiHttpRequestUrlMode(mode);
            // The user-set flag is reset along with the mode, so later tests start from the
            // default.
            D3ApiHttpRequest.userSetUrlMode = false;
        }
    }

    /**
     * Starts the app to Home. On a first run Home opens the wizard once the catalog shows; that
     * start is taken here, as if the user closed the wizard, so that it does not race the steps
     * of a test.
     */
    static HomeActivity startHome() throws Exception {
        HomeActivity home = AppTestSupport.startApp().get();
        final ShadowApplication app = shadowOf(home.getApplication());
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peek leaves the intent queued; getNextStartedActivity below removes it, so later
                // nextActivity calls don't get the wizard.
                Intent next = app.peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(WizardActivity.class.getName());
            }
        });
        app.getNextStartedActivity();
        return home;
    }

    /** Puts alice's account back as the data set has it. */
    static void putAlicesAccountBack(ApplicationHelper app) throws Exception {
        final boolean[] done = new boolean[1];
        // The values written back are those the first account test reads: the seven digits
        // 5550101, which display as 555-0101.
        new AccountInfoHttpRequest(app.getCachedUserSecurity(), D3ApiHttpRequest.getProvider(Providers.getProvider()), true,
                new AccountInfoCallback() {
                    @Override
                    public void onRequestSuccess(UserSecurity userSecurity, D3ApiHttpRequest.D3ApiHttpRequestHTTPCode code) {
                        done[0] = true;
                    }

                    @Override
                    public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode code, D3APIError error) {
                    }
                }).updateAccountInfo("alice@standin.example", "5550101", "10001", "Newsletter", true, "Survey", false);
        waitUntil(done);
    }

    private ApplicationHelper app() {
        return (ApplicationHelper) home.getApplication();
    }

    /** Opens settings from Home, then the row of that label; returns the fragment its host shows. */
    private Fragment openRow(int label, int container) throws Exception {
        return openHost(label).getSupportFragmentManager().findFragmentById(container);
    }

    private FragmentClassActivity openHost(int label) throws Exception {
        SettingsActivity settings = openSettings();
        // Looks up the row by its label text. A missing label gives -1 and fails with the label as
        // the message.
        int row = labels(settings).indexOf(home.getString(label));
        assertTrue(home.getString(label), row >= 0);
        shadowOf((ListView) settings.findViewById(android.R.id.list)).performItemClick(row);
        return AppTestSupport.nextActivity(FragmentClassActivity.class).get();
    }

    /**
     * Casts to ResetableEditText, so any id whose view is not that type throws ClassCastException.
     */
    static ResetableEditText edit(View view, int id) {
        return (ResetableEditText) view.findViewById(id);
    }

    static void waitForText(final View view, final int id, final String text) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(edit(view, id).getText().toString());
            }
        });
    }

    /** The ratings of the list, each followed by "-" when it is blocked. */
    private static String ratingsOf(ListView list) {
        // Two rows, G checked and R unchecked, give "G R-".
        StringBuilder ratings = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ratings.append(i == 0 ? "" : " ").append(((TextView) row.findViewById(R.id.textItem)).getText().toString())
                    .append(((CheckBox) row.findViewById(R.id.onOff)).isChecked() ? "" : "-");
        }
        return ratings.toString();
    }

    /** Waits until the server lists exactly these devices of the signed-in user. */
    private void waitForDevices(String... ids) throws Exception {
        // The expected value uses List.toString, so the ids "b" and "a" become "[b, a]".
        final String expected = Arrays.asList(ids).toString();
        final String[] listed = new String[1];
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll sends a new listDevices request and blocks until that request answers.
                final boolean[] done = new boolean[1];
                new DeviceManagementHttpRequest(app().getCachedUserSecurity(), D3ApiHttpRequest.getProvider(Providers.getProvider()),
                        new DeviceManagementCallback() {
                            @Override
                            public void onRequestSuccess(DeviceItem[] deviceItems) {
                                List<String> ids = new ArrayList<String>();
                                for (DeviceItem item : deviceItems) {
                                    ids.add(item.getDeviceID());
                                }
                                // The ids are sorted in descending order, so callers pass them
                                // that way: "standin-device-1" comes before "dev-alice-tablet"
                                // because 's' sorts after 'd'.
                                Collections.sort(ids, Collections.reverseOrder());
                                listed[0] = ids.toString();
                                done[0] = true;
                            }

                            @Override
                            public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode code, D3APIError error) {
                                // A failure still ends the inner wait but leaves listed unchanged,
                                // so this poll returns false and the next poll asks again.
                                done[0] = true;
                            }
                        }).listDevices();
                waitUntil(done);
                return expected.equals(listed[0]);
            }
        });
    }

    private SettingsActivity openSettings() throws Exception {
        shadowOf(home).clickMenuItem(R.id.settings);
        return AppTestSupport.nextActivity(SettingsActivity.class).get();
    }

    private List<String> rows(int... ids) {
        List<String> rows = new ArrayList<String>();
        for (int id : ids) {
            rows.add(home.getString(id));
        }
        return rows;
    }

    private static List<String> labels(SettingsActivity settings) {
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is cast to String, which labels needs for comparison with rows.
            labels.add((String) list.getAdapter().getItem(i));
        }
        return labels;
    }

    /**
     * Signs in as the wizard does for a D3 user: the D3 user request, this device registered,
     * the account read, then the login stored.
     */
    /** The last sign-in's account, whose device registration signOut takes back. */
    private static UserSecurity signedIn;

    /**
     * Puts back what a test leaves: logs out if the user is still signed in and removes this
     * device from the account, as the data set does not have it.
     */
    static void signOut(HomeActivity home) throws Exception {
        // the next app process loads the resource config again
        ApplicationHelper.lastResourceDownloadCheckTimeStamp = 0;
        // Clears the app's cached data object, which is static and would otherwise carry over to
        // the next test.
        ApplicationHelper.setCachedDataObject(null, null);
        // Logs out only while still signed in. home is null when a test failed before startHome.
        if (home != null && ((ApplicationHelper) home.getApplication()).isLogin()) {
            ((ApplicationHelper) home.getApplication()).logoutUser(home, false);
        }
        // signedIn is set only by signIn. This device is deleted whether or not the request
        // succeeds.
        if (signedIn != null) {
            final boolean[] done = new boolean[1];
            DeviceItem self = new DeviceItem();
            self.setDeviceID(signedIn.getDeviceID());
            new DeviceManagementHttpRequest(signedIn, D3ApiHttpRequest.getProvider(Providers.getProvider()), new DeviceManagementCallback() {
                @Override
                public void onRequestSuccess(DeviceItem[] deviceItems) {
                    done[0] = true;
                }

                @Override
                public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode code, D3APIError error) {
                    done[0] = true;
                }
            }).deleteDevice(self);
            // Cleared before the wait, so a later signOut never deletes the same device twice.
            signedIn = null;
            waitUntil(done);
        }
    }

    private void signIn(String username, String password) throws Exception {
        signIn(home, username, password);
    }

    static void signIn(HomeActivity home, String username, String password) throws Exception {
        final ApplicationHelper app = (ApplicationHelper) home.getApplication();
        final UserSecurity account = new UserSecurity();
        account.setUserID(username);
        account.setUsername(username);
        account.setEmailAddress(username);
        account.setShortLivedPassword(password);
        account.setPassword(password);
        account.setDeviceID(Platform.getDeviceID(home));
        final boolean[] done = new boolean[1];
        new D3UserCreationHttpRequest(D3ApiHttpRequest.getProvider(Providers.getProvider()), new UserCreationCallback() {
            @Override
            public void onRequestSuccess(UserSecurity userSecurity) {
                // The server's answer is merged into the account built here, and the result is
                // cached on the app.
                app.setCachedUserSecurity(account.merge(userSecurity));
                done[0] = true;
            }

            @Override
            public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode code) {
                fail(code.getMsg());
            }
        }).createUserAccount(account, null);
        waitUntil(done);
        // Registers this device on the account, so the device list and the removal tests find it.
        DeviceItem device = new DeviceItem();
        device.setDeviceID(account.getDeviceID());
        device.setDeviceName("Robolectric");
        device.setPlatform("Handset");
        // The flag must be reset, or the wait below would return at once on the first request's
        // value.
        done[0] = false;
        new DeviceManagementHttpRequest(account, D3ApiHttpRequest.getProvider(Providers.getProvider()), new DeviceManagementCallback() {
            @Override
            public void onRequestSuccess(DeviceItem[] deviceItems) {
                done[0] = true;
            }

            @Override
            public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode code, D3APIError error) {
                fail(code.getMsg());
            }
        }).registerDevice(device);
        waitUntil(done);
        // Recorded so that signOut can delete this device's registration after the test.
        signedIn = account;
        app.setLogin(true);
        // Stores the account through Home's context once the login flag is set.
        account.storeUserSecurity(home);
    }

    /**
     * Polls a one-element flag that a request callback sets.
     */
    private static void waitUntil(final boolean[] done) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
    }
}
