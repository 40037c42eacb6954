/*
 * Sign-in and sign-out tests that drive the wizard Home opens on first run or from its menu. The
 * wizard is a ViewFlipper, and the index of its shown child is compared with WizardActivity's page
 * constants. Helpers walk it through the providers grid, the account affiliate's sign-in form, the
 * TV provider's sign-in page and the error dialog. Waits that depend on the image loader use
 * waitForImages, which lets the main looper's clock run; other waits use AppTestSupport.waitUntil.
 * The static AccessEnabler authorization, the resource download time and the signed-in user are
 * put back after each test.
 */
package com.lormevio.d3.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.adobe.adobepass.accessenabler.api.AccessEnabler;
import com.alroto.android.model.PromotedItem;
import com.alroto.android.util.AppConfig;
import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.components.FullWidthResetableEditText;
import com.lormevio.d3.android.common.components.ResetableEditText;
import com.lormevio.d3.android.common.fragment.FeaturedFragment;
import com.lormevio.d3.android.common.fragment.PromotedContentFragment;
import com.lormevio.d3.android.common.util.AdobePassAutoLoginHelper;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.adobepass.MvpdAffiliate;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WizardActivityTest {

    /**
     * Stays null in tests that never start the app; JUnit makes a new instance per test, so it
     * never holds an earlier test's Home.
     */
    private HomeActivity home;

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /**
     * Each test is a new install, but the JVM keeps the time of the last resource download, which
     * would make this start skip it.
     */
    @Before
    public void newInstall() {
        ApplicationHelper.lastResourceDownloadCheckTimeStamp = 0;
    }

    /**
     * Signs out (app and TV provider), takes back the authorization a test allowed and leaves the
     * next start a new install's resource download.
     */
    @After
    public void putBack() {
        // The flag is static, so a test that authorized would otherwise make the next test's
        // provider sign-in succeed.
        AccessEnabler.setAuthorized(false);
        if (home != null) {
            // Skipped when the test never started Home, as in the newsletter test.
            helper().logoutUser(home, false);
        }
        ApplicationHelper.lastResourceDownloadCheckTimeStamp = 0;
    }

    @Test
    public void directSignInFromTheFirstRunWizardLogsTheUserIn() throws Exception {
        home = AppTestSupport.startApp().get();
        final WizardActivity wizard = AppTestSupport.nextActivity(WizardActivity.class).get();
        // Home's own first-run wizard opens on the welcome page.
        assertEquals(WizardActivity.WELCOME_VIEWNODE, page(wizard));

        wizard.findViewById(R.id.btn_login_welcome).performClick();
        signIn(wizard, "alice@standin.example", "harbor-1001");
        // Sign-in may bring up a message popup, so each poll closes it if it is up, until the
        // wizard finishes.
        waitForImages(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                dismissMessagePopup(wizard);
                return wizard.isFinishing();
            }
        });

        // The wizard reports success, and the user is now signed in with the data set's user id.
        assertEquals(WizardActivity.RESULT_LOGIN_SUCCESS, shadowOf(wizard).getResultCode());
        assertTrue(helper().isLogin());
        assertEquals("u1001", helper().getCachedUserSecurity().getUserID());
    }

    @Test
    public void signInAskedByAPaidTitleReturnsToPlayIt() throws Exception {
        home = AppTestSupport.startApp().get();
        // Home's first-run wizard, left without signing in
        AppTestSupport.nextActivity(WizardActivity.class);
        PromotedItem paid = null;
        // Keeps the first featured item that is not free; the null check skips any later ones.
        for (PromotedItem item : AppConfig.getInstance().getFeatured()) {
            if (paid == null && !item.getPlayContent().isFree()) {
                paid = item;
            }
        }
        // Playing a paid title while signed out sends the user to the wizard.
        featured().onPlayClicked(paid);
        ActivityController<WizardActivity> asked = AppTestSupport.nextActivity(WizardActivity.class);
        final WizardActivity wizard = asked.get();
        wizard.findViewById(R.id.btn_login_welcome).performClick();
        signIn(wizard, "alice@standin.example", "harbor-1001");
        waitForImages(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                dismissMessagePopup(wizard);
                return wizard.isFinishing();
            }
        });

        // Robolectric does not pass the result back by itself, so it is handed to Home the way
        // onActivityResult would receive it.
        shadowOf(home).receiveResult(asked.getIntent(), shadowOf(wizard).getResultCode(), shadowOf(wizard).getResultIntent());

        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(MovieInfoActivity.class.getName(), play.getComponent().getClassName());
        // Home goes on to the info page with the chosen title's id set to autoplay.
        assertEquals(paid.getPlayContent().getContentId(), play.getIntExtra(MovieInfoActivity.EXTRAS.AUTOPLAY_CONTENT_ID.name(), 0));
    }

    @Test
    public void firstRunWelcomeShowsTheTourImageAndPlaysTheVideoTour() throws Exception {
        home = AppTestSupport.startApp().get();
        WizardActivity wizard = AppTestSupport.nextActivity(WizardActivity.class).get();
        assertEquals(TextUtils.getString(wizard, R.string.welcome_header), ((TextView) wizard.findViewById(R.id.welome_header)).getText().toString());
        final ImageView tour = (ImageView) wizard.findViewById(R.id.tourpng);
        // The tour image comes from the image loader, so its clock must run.
        waitForImages(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tour.getDrawable() != null;
            }
        });

        wizard.findViewById(R.id.btn_play).performClick();

        // Play opens the video tour and clears the first-time flag.
        assertEquals(MediaPlayerActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        assertFalse(helper().isFirsttimeUser());
    }

    @Test
    public void wrongPasswordEndsInTheServerErrorAndStaysLoggedOut() throws Exception {
        home = AppTestSupport.startApp().get();
        WizardActivity wizard = loginFromHomeMenu();

        // With a wrong password, the error dialog shows the server's failure text.
        signIn(wizard, "bob@standin.example", "wrong-password");
        Dialog error = shownDialog();

        assertEquals(wizard.getString(R.string.server_error), ((TextView) error.findViewById(R.id.server_error_txt_title)).getText().toString());
        assertEquals("Failed Authentication", ((TextView) error.findViewById(R.id.server_error_message)).getText().toString());
        assertFalse(helper().isLogin());
    }

    @Test
    public void aUserAtTheDeviceLimitIsTurnedAwayAndStaysLoggedOut() throws Exception {
        home = AppTestSupport.startApp().get();
        WizardActivity wizard = loginFromHomeMenu();

        // The account at its device limit gets the same failure message.
        signIn(wizard, "carol@standin.example", "orbit-1003");
        Dialog error = shownDialog();
        assertEquals("Failed Authentication", ((TextView) error.findViewById(R.id.server_error_message)).getText().toString());
        // The dialog's button closes the wizard.
        error.findViewById(R.id.btn_one).performClick();

        assertTrue(wizard.isFinishing());
        assertFalse(helper().isLogin());
    }

    @Test
    public void tvProviderSignInIsRefusedWithoutAuthorization() throws Exception {
        home = AppTestSupport.startApp().get();
        final WizardActivity wizard = loginFromHomeMenu();
        final GridView providers = providerGrid(wizard);

        // The click goes by the position found from the provider id; no view is needed for it.
        providers.performItemClick(null, position(providers, "RiverCable"), 0);
        followProviderSignIn(wizard);
        // AccessEnabler is not authorized, since @After resets it, so the provider sign-in is
        // refused.
        Dialog refused = shownDialog();

        assertEquals("User not authorized", ((TextView) refused.findViewById(R.id.server_error_message)).getText().toString());
        refused.findViewById(R.id.btn_one).performClick();
        // After the refusal, the wizard goes back to its welcome page.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page(wizard) == WizardActivity.WELCOME_VIEWNODE;
            }
        });
        assertFalse(helper().isLogin());
    }

    @Test
    public void homeLogsInAnAuthorizedTvProviderSessionOnResume() throws Exception {
        ActivityController<HomeActivity> controller = AppTestSupport.startApp();
        home = controller.get();
        final WizardActivity wizard = loginFromHomeMenu();
        GridView providers = providerGrid(wizard);
        providers.performItemClick(null, position(providers, "RiverCable"), 0);
        followProviderSignIn(wizard);
        // refused: the app account stays signed out, the provider's session stays
        shownDialog().findViewById(R.id.btn_one).performClick();
        // Leaves the wizard to browse as a guest.
        wizard.findViewById(R.id.btn_browseapp).performClick();

        // Authorizing only now, then pausing and resuming Home, tests what Home does with the
        // provider's session on resume.
        AccessEnabler.setAuthorized(true);
        controller.pause().resume();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Home signs in and finishes, and both must hold.
                return helper().isLogin() && home.isFinishing();
            }
        });

        assertTrue(helper().getCachedUserSecurity().isAdobePass());
        // The next started activity is a new Home.
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void authorizedTvProviderSignInCreatesTheAccountAndRegistersIt() throws Exception {
        // Authorized from the start, so the provider sign-in is not refused.
        AccessEnabler.setAuthorized(true);
        home = AppTestSupport.startApp().get();
        final WizardActivity wizard = loginFromHomeMenu();
        GridView providers = providerGrid(wizard);

        providers.performItemClick(null, position(providers, "RiverCable"), 0);
        followProviderSignIn(wizard);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for the account page that the wizard shows next.
                return page(wizard) == WizardActivity.ACCOUNT_VIEWNODE;
            }
        });
        // the provider's user, made by its first sign-in here or by Home's, has an account with no
        // e-mail that no other test registers: the wizard asks for it first
        assertEquals(View.GONE, wizard.findViewById(R.id.phoneNumField).getVisibility());
        ((ResetableEditText) wizard.findViewById(R.id.email_edit)).setText("river@standin.example");
        ((ResetableEditText) wizard.findViewById(R.id.confirm_email_edit)).setText("river@standin.example");
        ((CheckBox) wizard.findViewById(R.id.checkBox_terms)).setChecked(true);
        // Submits with the e-mail given twice and the terms box ticked.
        wizard.findViewById(R.id.btn_submit).performClick();
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page(wizard) == WizardActivity.REGISTRATION_CONFIRMATION_VIEWNODE;
            }
        });
        // Continues from the registration confirmation, after which the wizard finishes.
        wizard.findViewById(R.id.btn_con_starz).performClick();
        waitForImages(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wizard.isFinishing();
            }
        });

        assertEquals(WizardActivity.RESULT_LOGIN_SUCCESS, shadowOf(wizard).getResultCode());
        assertTrue(helper().isLogin());
        assertTrue(helper().getCachedUserSecurity().isAdobePass());
        // The account is tied to the provider it signed in through.
        assertEquals("RiverCable", helper().getCachedUserSecurity().getMvpdid());
    }

    @Test
    public void logoutFromHomeReturnsToAGuestHome() throws Exception {
        home = AppTestSupport.startApp().get();
        final WizardActivity wizard = loginFromHomeMenu();
        signIn(wizard, "alice@standin.example", "harbor-1001");
        waitForImages(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                dismissMessagePopup(wizard);
                // Waits for both the signed-in state and the wizard's end.
                return helper().isLogin() && wizard.isFinishing();
            }
        });

        // Logout from Home's menu completes later, hence the wait.
        shadowOf(home).clickMenuItem(R.id.logout);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !helper().isLogin();
            }
        });

        // the menu as Home builds it again after the logout
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is read from the toolbar that appcompat uses as the action bar.
        Menu menu = ((Toolbar) home.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        assertTrue(menu.findItem(R.id.login).isVisible());
        assertFalse(menu.findItem(R.id.logout).isVisible());
    }

    @Test
    public void autoLoginOfATvProviderTheAppDoesNotListEndsInAnError() throws Exception {
        home = AppTestSupport.startApp().get();
        // A one-element array lets the anonymous listener hand the exception out, since a captured
        // local must be effectively final.
        final Exception[] error = new Exception[1];
        AdobePassAutoLoginHelper loginHelper = new AdobePassAutoLoginHelper(home);
        loginHelper.setListener(new AdobePassAutoLoginHelper.AutoLoginListener() {
            @Override
            public void onAutologinError(Exception e) {
                error[0] = e;
            }

            @Override
            public void onAutologinSuccess() {
            }

            @Override
            public void autoLoginInProgress() {
            }
        });

        // A provider id that the app does not list.
        loginHelper.setAutoLoginMVPD("MeadowCable");
        // Reports authorization as granted, so the helper tries to log in the provider set above.
        loginHelper.authorizationStatusUpdate(true, null, "starz");
        // Runs the posted work so the listener has been called before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(error[0]);
        assertFalse(helper().isLogin());
    }

    @Test
    public void logoutForgetsTheNewsletterChoiceOfTheStoredAccount() {
        UserSecurity account = new UserSecurity();
        account.setNewsletterEnabled(true);
        // Stored through the application, without starting the app.
        account.storeUserSecurity(helper());

        // Signing out through setLogin must clear the stored newsletter choice.
        helper().setLogin(false);

        UserSecurity restored = new UserSecurity();
        restored.restoreUserSecurity(helper());
        assertFalse(restored.isNewsletterEnabled());
    }

    /**
     * Like AppTestSupport.waitUntil, but the host's clock goes on as the time passes: the image
     * loader (of the welcome page's tour image, of the sign-in's message popup) hands its images on
     * after a delay, on its own thread, which the paused clock would never reach.
     */
    private static void waitForImages(Callable<Boolean> condition) throws Exception {
        // Allows 20 seconds of wall time: each round moves the looper clock 20 ms and sleeps 20
        // ms, so at most about 1000 rounds run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor moves the paused clock forward, running the delayed messages due within the
            // next 20 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The real sleep gives the loader's own thread time to hand its images on.
            Thread.sleep(20);
        }
    }

    private PromotedContentFragment featured() {
        // Found by type among Home's fragments, so no tab position is assumed.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FeaturedFragment) {
                return (PromotedContentFragment) fragment;
            }
        }
        // Fails with a message instead of returning null.
        throw new AssertionError("no Featured tab");
    }

    private static ApplicationHelper helper() {
        // The application under test is the ApplicationHelper subclass.
        return (ApplicationHelper) RuntimeEnvironment.getApplication();
    }

    private static int page(WizardActivity wizard) {
        // The index of the shown child is what WizardActivity's page constants are compared with.
        return ((ViewFlipper) wizard.findViewById(R.id.viewFilpper)).getDisplayedChild();
    }

    /** Home's login menu item, after the first-run wizard that Home opened on its own. */
    private WizardActivity loginFromHomeMenu() throws Exception {
        // Home starts the first-run wizard on its own; taking it first makes the menu's wizard the
        // next one.
        AppTestSupport.nextActivity(WizardActivity.class);
        shadowOf(home).clickMenuItem(R.id.login);
        return AppTestSupport.nextActivity(WizardActivity.class).get();
    }

    private static GridView providerGrid(final WizardActivity wizard) throws Exception {
        final GridView providers = (GridView) wizard.findViewById(R.id.tvprovider_gridview);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are needed, because the grid fills after the page shows.
                return page(wizard) == WizardActivity.TELEVISION_PROVIDERS_VIEWNODE && providers.getAdapter() != null;
            }
        });
        return providers;
    }

    private static int position(GridView providers, String id) {
        for (int i = 0; i < providers.getAdapter().getCount(); i++) {
            // Items are MvpdAffiliate objects, matched by id rather than by label.
            if (((MvpdAffiliate) providers.getAdapter().getItem(i)).getId().equals(id)) {
                return i;
            }
        }
        throw new AssertionError("no provider " + id);
    }

    /** The provider's sign-in page, and the user following its sign-in link. */
    private static void followProviderSignIn(final WizardActivity wizard) throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page(wizard) == WizardActivity.ADOBE_LOGIN_VIEWNODE;
            }
        });
        WebView signInPage = (WebView) wizard.findViewById(R.id.webview_login);
        // Hands the page's client the decoded redirect URL, as the WebView would when the
        // provider's page navigates there after sign-in.
        shadowOf(signInPage).getWebViewClient().shouldOverrideUrlLoading(signInPage, URLDecoder.decode(AccessEnabler.ADOBEPASS_REDIRECT_URL));
    }

    /** The D3 account affiliate from the providers page, then the sign-in form. */
    private static void signIn(final WizardActivity wizard, String user, String password) throws Exception {
        GridView providers = providerGrid(wizard);
        // The account affiliate is chosen from the same grid as the TV providers.
        providers.performItemClick(null, position(providers, "StandInFriends"), 0);
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page(wizard) == WizardActivity.LOGIN_VIEWNODE;
            }
        });
        ((FullWidthResetableEditText) wizard.findViewById(R.id.userid_editbox)).getTextEdit().setText(user);
        ((FullWidthResetableEditText) wizard.findViewById(R.id.password_editbox)).getTextEdit().setText(password);
        // The sign-in starts here, and callers wait for its outcome.
        wizard.findViewById(R.id.btn_login).performClick();
    }

    /** The message dialog after sign-in, if the user has a message, closed as the user would. */
    private static void dismissMessagePopup(WizardActivity wizard) {
        Fragment popup = wizard.getSupportFragmentManager().findFragmentByTag("com.alroto.android.dialog.MessageDialog");
        // Does nothing unless the popup's dialog is showing, so polls may call it every round.
        if (popup != null && ((DialogFragment) popup).getDialog() != null && ((DialogFragment) popup).getDialog().isShowing()) {
            ((DialogFragment) popup).getDialog().findViewById(R.id.message_dialog_btn).performClick();
        }
    }

    private static Dialog shownDialog() throws Exception {
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                // The server error view marks the error dialog, as opposed to any other dialog.
                return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.server_error_message) != null;
            }
        });
        return ShadowDialog.getLatestDialog();
    }
}
