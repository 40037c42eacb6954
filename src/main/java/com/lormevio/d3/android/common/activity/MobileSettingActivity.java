/*
 * Builds the mobile settings screen as a list of tappable rows, one per settings page. Which rows
 * appear depends on whether the user is logged in. Each row names an ev* method that is invoked by
 * name when tapped, and that method opens a fragment through FragmentClassActivity. Logout is the
 * only row started for a result; a matching result clears the stored affiliate and closes this
 * screen.
 */
package com.lormevio.d3.android.common.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.lormevio.d3.android.common.components.EllipsizedFontAwareTextView;
import com.lormevio.d3.android.common.components.SettingsPreference;
import com.lormevio.d3.android.common.fragment.AccountInformationViewFragment;
import com.lormevio.d3.android.common.fragment.FAQViewFragment;
import com.lormevio.d3.android.common.fragment.LogoutViewFragment;
import com.lormevio.d3.android.common.fragment.PrivacyPolicyViewFragment;
import com.lormevio.d3.android.common.fragment.SendFeedBackViewFragment;
import com.lormevio.d3.android.common.fragment.StarzSettingsViewFragment;
import com.lormevio.d3.android.common.fragment.StarzTourViewFragment;
import com.lormevio.d3.android.common.fragment.TermsOfServicesViewFragment;
import com.lormevio.d3.android.common.util.AppSettings;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;
import com.evlalio.android.ReflectiveAction;
import com.alroto.android.util.AppLogger;

import java.util.Hashtable;

/**
 * Creates settings screen that has various
 * options/features to enhance user experience.
 */

public class MobileSettingActivity extends PreferenceActivity implements AppSettings
{
    private static final String TAG = MobileSettingActivity.class.getSimpleName();
    private MobileSettingActivity context;

    private Hashtable<String, String> eventproperties;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Kept so createFragmentSettings can build preferences with this activity as their
        // context.
        context = this;

        ListView lv = (ListView) findViewById(android.R.id.list);

        if (!Providers.isEncore()) {
            lv.setBackgroundColor(Color.BLUE);
        }

        ApplicationHelper.adjustLayoutforDeviceType(this);
        // The layout must be set before createContent runs, since createContent looks up the title
        // view inside it.
        setContentView(R.layout.mobile_settings_activity);

        // Names the shared-preferences file for this screen's preferences; it is set before the
        // preference screen is built and attached.
        getPreferenceManager().setSharedPreferencesName("account_info_view_pref");
        setPreferenceScreen(createContent());
        getActionBar().setDisplayShowTitleEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.settings_action_bar_menu, menu);
        // Exactly one of login and logout is visible, chosen by the application's current login
        // state.
        boolean isLoggedIn = ((ApplicationHelper) getApplication()).isLogin();
        MenuItem logoutItem = menu.findItem(R.id.logout);
        MenuItem loginItem = menu.findItem(R.id.login);
        logoutItem.setVisible(isLoggedIn);
        loginItem.setVisible(!isLoggedIn);

        return true;
    }

    private PreferenceScreen createContent()
    {
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        //TitleAction bar
        EllipsizedFontAwareTextView titleTextView = (EllipsizedFontAwareTextView)findViewById(R.id.mobile_settings_title_text);
        String settingsTitle = (getResources().getString(R.string.title_settings));
        titleTextView.setText(settingsTitle);

        // Account Info Settings  Screen
        boolean isUserLoggedIn = ((ApplicationHelper)getApplication()).isLogin();
        // Row order is fixed. Logged out, the list shows five rows: tour, FAQ, settings, terms and
        // privacy. Logged in, it shows eight, adding account info first, feedback after tour, and
        // logout last.
        if (isUserLoggedIn) {
            root.addPreference(createFragmentSettings(R.string.accInfo_header, "evAccountInfo"));
        }

        // Starz Tour
        root.addPreference(createFragmentSettings(R.string.tour_header,"evStarzTour"));

        if (isUserLoggedIn) {
            root.addPreference(createFragmentSettings(R.string.feedback_header,"evFeedback"));
        }


        //add FAQ view
        root.addPreference(createFragmentSettings(R.string.FAQ_header, "evFAQ"));

        root.addPreference(createFragmentSettings(R.string.application_pref_header, "evStarzSettings"));
        root.addPreference(createFragmentSettings(R.string.terms_of_use_text, "evTerms"));
        root.addPreference(createFragmentSettings(R.string.privacy_policy_text,"evPrivacy"));

        if (isUserLoggedIn) {
            root.addPreference(createFragmentSettings(R.string.log_out_text,"evLogout"));
        }

        return root;
    }

    /**
     * The method string must exactly match the name of a public ev* method on this activity,
     * because ReflectiveAction looks it up by name when the row is clicked.
     */
    private Preference createFragmentSettings(final int title, final String method)
    {
        final SettingsPreference pref = new SettingsPreference(context);
        pref.setTitle(TextUtils.getString(this, title));
        // Renaming an ev* method without updating its string here breaks that row's click.
        pref.setOnPreferenceClickListener(new ReflectiveAction(this, method));
        pref.setLayoutResource(R.layout.mobile_setting_activity_items);
        return pref;
    }

    /***
     * The ev* methods are invoked by name through ReflectiveAction.
     * @see //ReflectiveAction
     */
    public void evAccountInfo()
    {
        FragmentClassActivity.startActivity(MobileSettingActivity.this, AccountInformationViewFragment.class, R.id.accountFragment);
    }

    public void evFeedback() {
        FragmentClassActivity.startActivity(MobileSettingActivity.this, SendFeedBackViewFragment.class, R.id.feedbackFragment);
    }

    public void evStarzTour() { FragmentClassActivity.startActivity(MobileSettingActivity.this, StarzTourViewFragment.class, R.id.tourFragment); }

    public void evFAQ() {
        FragmentClassActivity.startActivity(MobileSettingActivity.this, FAQViewFragment.class, R.id.activity_setting_view_holder);
    }

    public void evStarzSettings() {
        FragmentClassActivity.startActivity(MobileSettingActivity.this, StarzSettingsViewFragment.class, R.id.starzFragment);
    }

    public void evTerms() {
        FragmentClassActivity.startActivity(MobileSettingActivity.this, TermsOfServicesViewFragment.class, R.id.termsFragment);
    }

    public void evPrivacy() {
        FragmentClassActivity.startActivity(MobileSettingActivity.this, PrivacyPolicyViewFragment.class, R.id.privacyFragment);
    }

    public void evLogout() {
        // The only row started for a result; its request code is checked in onActivityResult.
        FragmentClassActivity.startActivityForResult(MobileSettingActivity.this, LogoutViewFragment.class, R.id.logoutFragment, R.integer.request_code_logout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.println(TAG+" in onActivityResult()");
        // Only when both the request code and the result code match the logout values is the
        // stored affiliate cleared to null and the settings screen closed; any other result leaves
        // it open.
        if( requestCode == R.integer.request_code_logout && resultCode == R.integer.user_logged_out) {
            ((ApplicationHelper)getApplication()).persistAffiliate(null);
            finish();
        }
        // The superclass still sees every result, including the logout case after finish() has
        // been requested.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
