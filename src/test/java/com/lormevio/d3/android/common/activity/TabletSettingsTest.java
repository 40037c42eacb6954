/*
 * Settings tests on an extra large landscape screen. There, a list fragment tagged "setting_list"
 * picks which page fills the view holder beside it. Each test starts Home through SettingsTest and
 * opens settings from Home's menu. It reads the list's entries and the shown page through the
 * helpers at the end, which select entries by label and run the main looper so the page swap is
 * done before it is read. Signing in switches the list from the logout array to the full one, and
 * the home field is shared with @After, which signs out after each test.
 */
package com.lormevio.d3.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lormevio.d3.android.common.AppTestSupport;
import com.lormevio.d3.android.common.fragment.AccountInformationViewFragment;
import com.lormevio.d3.android.common.fragment.DeviceManagerFragment;
import com.lormevio.d3.android.common.fragment.FAQViewFragment;
import com.lormevio.d3.android.common.fragment.MockLockerSettingsFragment;
import com.lormevio.d3.android.common.fragment.SettingListFragment;
import com.lormevio.d3.android.common.fragment.StarzTourViewFragment;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The settings screens on a tablet: an extra large screen picks TabletSettingsActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletSettingsTest {

    private HomeActivity home;

    @BeforeClass
    public static void startServer() throws Exception {
        AppTestSupport.server();
    }

    /** Each test runs a new app process, which has not loaded the resource config yet. */
    @Before
    public void newProcess() {
        // The field is static, so without this a value left by an earlier test in the same JVM
        // would carry over.
        ApplicationHelper.lastResourceDownloadCheckTimeStamp = 0;
    }

    @After
    public void logOut() throws Exception {
        SettingsTest.signOut(home);
    }

    @Test
    public void tabletSettingsSwitchThePagesOfTheListAndKeepTheMockLocker() throws Exception {
        home = SettingsTest.startHome();
        TabletSettingsActivity settings = openSettings();
        // Signed out, the list is exactly the logout array in its order, and the tour is the first
        // page.
        assertEquals(Arrays.asList(home.getResources().getStringArray(R.array.starz_array_logout)), entries(settings));
        assertTrue(page(settings) instanceof StarzTourViewFragment);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_login).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.btn_logout).getVisibility());

        select(settings, "FAQ");
        final FAQViewFragment faq = (FAQViewFragment) page(settings);
        // The FAQ list fills in later, so the test polls until its adapter holds the two entries
        // of the data set.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return faq.getListAdapter() != null && faq.getListAdapter().getCount() == 2;
            }
        });

        select(settings, "Mock Locker");
        View locker = page(settings).getView();
        assertEquals(MockLockerSettingsFragment.defaultURL, ((EditText) locker.findViewById(R.id.txtLockerURL)).getText().toString());
        ((EditText) locker.findViewById(R.id.txtLockerURL)).setText("locker.example/catalog");
        ((EditText) locker.findViewById(R.id.txtRefreshInterval)).setText("");
        // Saving with an empty refresh interval stores "0", as the second assertion checks.
        locker.findViewById(R.id.btnSave).performClick();
        assertEquals("locker.example/catalog", home.getSharedPreferences(MockLockerSettingsFragment.PREFS_NAME, 0)
                .getString(MockLockerSettingsFragment.LOCKER_URL, null));
        assertEquals("0", home.getSharedPreferences(MockLockerSettingsFragment.PREFS_NAME, 0)
                .getString(MockLockerSettingsFragment.LOCKER_REFRESH, null));

        settings.findViewById(R.id.btn_login).performClick();
        // Sign-in closes settings and opens the wizard with START_VIEW_NODE 1; 0 is getIntExtra's
        // fallback, so a missing extra also fails the check.
        assertTrue(settings.isFinishing());
        Intent wizard = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(WizardActivity.class.getName(), wizard.getComponent().getClassName());
        assertEquals(1, wizard.getIntExtra("START_VIEW_NODE", 0));
    }

    @Test
    public void signedInTabletSettingsShowTheAccountAndDevicesAndLogOut() throws Exception {
        home = SettingsTest.startHome();
        SettingsTest.signIn(home, "alice@standin.example", "harbor-1001");
        TabletSettingsActivity settings = openSettings();
        assertEquals(Arrays.asList(home.getResources().getStringArray(R.array.starz_array)), entries(settings));
        final Fragment account = page(settings);
        assertTrue(account instanceof AccountInformationViewFragment);
        View form = account.getView();
        // The account form is loaded from the server, so the test waits for the stored zip code
        // before editing.
        SettingsTest.waitForText(form, R.id.accInfo_zip_editbox, "10001");
        try {
            // a tablet saves in place: the page stays and locks its fields again
            SettingsTest.edit(form, R.id.accInfo_phone_editbox).setText("5551234567");
            SettingsTest.edit(form, R.id.accInfo_zip_editbox).setText("10003");
            form.findViewById(R.id.btn_settings_done).performClick();
            // Idling the main looper lets any work the click posted finish before the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(settings.isFinishing());
            assertFalse(SettingsTest.edit(form, R.id.accInfo_zip_editbox).getTextEdit().isEnabled());
            // Leaving for the tour and coming back makes the account page load again, so 10003
            // there shows the value was saved, not just left in the field.
            select(settings, home.getString(R.string.tour_header));
            select(settings, home.getString(R.string.accInfo_header));
            SettingsTest.waitForText(page(settings).getView(), R.id.accInfo_zip_editbox, "10003");
        } finally {
            // Runs even if an assertion fails, so later tests find the account's first details.
            SettingsTest.putAlicesAccountBack((ApplicationHelper) home.getApplication());
        }

        select(settings, home.getString(R.string.dev_header));
        final ListView devices = (ListView) page(settings).getView().findViewById(R.id.deviceList);
        assertTrue(page(settings) instanceof DeviceManagerFragment);
        // The device list also fills later; two is the count the test expects for this account.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return devices.getAdapter() != null && devices.getAdapter().getCount() == 2;
            }
        });

        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_logout).getVisibility());
        settings.findViewById(R.id.btn_logout).performClick();
        // Logout completes later, so the test waits for the signed-out state before checking that
        // settings closed.
        AppTestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !((ApplicationHelper) home.getApplication()).isLogin();
            }
        });
        assertTrue(settings.isFinishing());
    }

    @Test
    public void anEntryLeftWhileSignedInOpensTheFirstPageOnceSignedOut() throws Exception {
        home = SettingsTest.startHome();
        SettingsTest.signIn(home, "alice@standin.example", "harbor-1001");
        // Opened directly rather than through openSettings, because the controller is needed to
        // pause and stop the activity.
        shadowOf(home).clickMenuItem(R.id.settings);
        ActivityController<TabletSettingsActivity> signedIn = AppTestSupport.nextActivity(TabletSettingsActivity.class);
        select(signedIn.get(), "Mock Locker");
        // the user leaves with Home, not Back, so the list keeps its entry
        SettingListFragment.setBackPressed(false);
        signedIn.pause().stop();
        SettingsTest.signOut(home);

        // This new settings screen shows the signed-out list, where the entry remembered from the
        // signed-in list must not be used: the tour, its first page, shows instead.
        TabletSettingsActivity settings = openSettings();
        assertEquals(Arrays.asList(home.getResources().getStringArray(R.array.starz_array_logout)), entries(settings));
        assertTrue(page(settings) instanceof StarzTourViewFragment);
    }

    private TabletSettingsActivity openSettings() throws Exception {
        shadowOf(home).clickMenuItem(R.id.settings);
        // nextActivity turns the intent Home started into a running activity, and get() returns
        // it.
        return AppTestSupport.nextActivity(TabletSettingsActivity.class).get();
    }

    private static ListFragment list(TabletSettingsActivity settings) {
        return (ListFragment) settings.getSupportFragmentManager().findFragmentByTag("setting_list");
    }

    private static List<String> entries(TabletSettingsActivity settings) {
        List<String> entries = new ArrayList<String>();
        // Items are read as strings straight from the adapter, so both the labels and their order
        // are compared as shown.
        for (int i = 0; i < list(settings).getListAdapter().getCount(); i++) {
            entries.add((String) list(settings).getListAdapter().getItem(i));
        }
        return entries;
    }

    private static void select(TabletSettingsActivity settings, String entry) {
        // The position comes from the label, so tests do not depend on where an entry sits in the
        // string array.
        shadowOf(list(settings).getListView()).performItemClick(entries(settings).indexOf(entry));
        // Fragment transactions started by the click run on the main looper; without idling,
        // page() could still return the old page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment page(TabletSettingsActivity settings) {
        // The page is whatever fragment now sits in the view holder.
        return settings.getSupportFragmentManager().findFragmentById(R.id.activity_setting_view_holder);
    }
}
