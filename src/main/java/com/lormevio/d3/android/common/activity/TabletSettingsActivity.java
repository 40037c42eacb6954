/*
 * Hosts the tablet settings screen with login and logout buttons and menu items, and manages
 * static flags held by the settings fragment classes. Before leaving through login, logout or
 * back, it resets those flags so the fragments start fresh. When the FAQ or question view reports
 * a click, back instead stores their state and lets the base class handle the back press.
 * Regular-case text is on while the activity is in the foreground. The activity also keeps a
 * lazily created key-value map for fragments through SettingFragmentStateProvider.
 */
package com.lormevio.d3.android.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.lormevio.d3.android.common.cast.GoogleCastManager;
import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.components.CastMediaDialogFactory;
import com.lormevio.d3.android.common.components.FontAwareButton;
import com.lormevio.d3.android.common.fragment.FAQViewFragment;
import com.lormevio.d3.android.common.fragment.QuestionAnswerViewFragment;
import com.lormevio.d3.android.common.fragment.QuestionViewFragment;
import com.lormevio.d3.android.common.fragment.SendFeedBackViewFragment;
import com.lormevio.d3.android.common.fragment.SettingListFragment;
import com.lormevio.d3.android.common.fragment.StarzSettingsViewFragment;
import com.lormevio.d3.android.common.fragment.TermsOfServicesViewFragment;
import com.lormevio.d3.android.common.util.AppSettings;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.SettingFragmentStateProvider;
import com.lormevio.d3.android.program.R;
import com.alroto.android.util.AppLogger;

import java.util.Hashtable;

public class TabletSettingsActivity extends BaseActionBarActivity implements
		AppSettings, SettingFragmentStateProvider {

	/**
	 * Null until the first setEntry; clearAll sets it back to null.
	 */
	private Hashtable<String, String> settingFragmentStates = null;

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppLogger.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		//show the app icon as an up button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Sets up the reporting instance that doLogout later fetches through getInstance.
		SettingActivityReporting.init(TAG, this);

		// Regular-case text is switched on here and in onResume, and switched back off in onPause.
		ApplicationHelper.setTextRegularCase(true);
		ApplicationHelper.setButtonTextRegularCase(true);

		setContentView(R.layout.activity_setting);

		// Register mediaroute button
		displayMediaRouteButton(null);

		FontAwareButton logoutButton = (FontAwareButton) findViewById(R.id.btn_logout);
		FontAwareButton loginButton = (FontAwareButton) findViewById(R.id.btn_login);
		// Both buttons must be in the layout; if either is missing, no listener is set and the
		// menu items are the only login controls.
		if (logoutButton != null && loginButton != null) {
			updateButtonVisibility();

			logoutButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					doLogout();
				}
			});

			loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					doLogin();
				}

			});
		}

	}

	private void doLogin() {
		// Fragment flags are reset and this screen is finished before the wizard is started.
		setBackChildFragments();
		finish();
		evLogin();
	}

	private void doLogout() {
		setBackChildFragments();
		// The logout page view is reported before the logout thread starts.
		SettingActivityReporting.getInstance().reportViewed();
		try {
			// Blocks the calling thread for 100 ms; an interrupt only prints the stack trace, and
			// logout continues.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// logoutUser runs on a separate thread, so the back navigation below does not wait for it
		// to finish.
		new Thread() {
			@Override
			public void run() {
				((ApplicationHelper) getApplication()).logoutUser(
						TabletSettingsActivity.this, false);
			}
		}.start();
		// Goes through onBackPressed, so the click checks there decide whether the activity
		// finishes.
		onBackPressed();
	}

	/**
	 * Update the button visibilities for Login and Logout
	 */
	private void updateButtonVisibility() {
		FontAwareButton logoutButton = (FontAwareButton) findViewById(R.id.btn_logout);
		FontAwareButton loginButton = (FontAwareButton) findViewById(R.id.btn_login);

		boolean isLoggedIn = ((ApplicationHelper) getApplication()).isLogin();
		if (logoutButton != null && loginButton != null) {
			logoutButton.setVisibility(isLoggedIn ? View.VISIBLE : View.GONE);
			loginButton.setVisibility(!isLoggedIn ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Opens the Login activity
	 */
	public void evLogin() {
		Intent intent = new Intent(this, WizardActivity.class);
		// The wizard gets START_VIEW_NODE 1; CLEAR_TOP removes any activities above an existing
		// wizard instance in the task.
		intent.putExtra("START_VIEW_NODE", 1);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// create menu button
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.settings_action_bar_menu, menu);
		// Enable Log Out if someone is Logged In, Log In by default
		boolean isLoggedIn = ((ApplicationHelper) getApplication()).isLogin();
		MenuItem log_outItem = menu.findItem(R.id.logout);
		MenuItem log_inItem = menu.findItem(R.id.login);

        // The cast route button is added only when both the controller and a GoogleCastManager
        // exist.
        SecondScreenController ssc = SecondScreenController.getInstance();
        if (null != ssc) {
            GoogleCastManager gcm = (GoogleCastManager) ssc.getManager(GoogleCastManager.class);
            if (null != gcm) {
                gcm.addMediaRouterButton(menu, R.id.action_mediaroute, CastMediaDialogFactory.class);
            }
        }

		// Exactly one of log-out and log-in is shown, based on the login flag read above.
		log_outItem.setVisible(isLoggedIn);
		log_inItem.setVisible(!isLoggedIn);

		return true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu's login and logout use the same helpers as the on-screen buttons, so the flag
		// resets are the same either way.
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.logout:
				doLogout();
				break;
			case R.id.login:
				doLogin();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.lormevio.d3.android.common.activity.BaseActionBarActivity#setupComponents
	 * ()
	 */
	@Override
	protected void setupComponents() {

	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		AppLogger.d(TAG, "onBackPressed");

		//Clear the cached data if any
		ApplicationHelper.setCachedDataObject( null, null );

		// After a click in the FAQ or question view, fragment state is stored and the base class
		// handles back; otherwise all flags are reset and the activity finishes.
		if (FAQViewFragment.mClicked || QuestionViewFragment.mClicked) {
			setClickedChildFragments();
			super.onBackPressed();
		} else {
			setBackChildFragments();
			finish();
		}
	}

	private void setClickedChildFragments (){

		setState();
		// An answer click stores both the answer and its question, and clears all three click
		// flags.
		if(QuestionAnswerViewFragment.mClicked) {
			QuestionAnswerViewFragment.mClicked = false;
			QuestionAnswerViewFragment.storeQuestionAnswer();
			QuestionViewFragment.mClicked = false;
			QuestionViewFragment.storeQuestion();
			if(QuestionAnswerViewFragment.mRelatedClicked)
				QuestionAnswerViewFragment.mRelatedClicked = false;
		} else if(FAQViewFragment.mClicked) {
			FAQViewFragment.mClicked = false;
			FAQViewFragment.storeFAQ();
		}
	}

	private void setBackChildFragments (){

		setState();
		// Each fragment class is told a back press happened; the tab holder value of the settings
		// view is reset to 0.
		SendFeedBackViewFragment.setBackPressed(true);
		SettingListFragment.setBackPressed(true);
		TermsOfServicesViewFragment.setBackPressed(true);
		FAQViewFragment.setBackPressed(true);
		QuestionViewFragment.setBackPressed(true);
		QuestionAnswerViewFragment.setBackPressed(true);
		StarzSettingsViewFragment.viewflipperTabholder = 0;
	}

	private void setState(){

		// The visible flag is always cleared; when a related question was clicked, the related and
		// question-click flags are cleared too.
		if (QuestionAnswerViewFragment.isVisible) {
			if(QuestionAnswerViewFragment.mRelatedClicked){
				QuestionAnswerViewFragment.mRelatedClicked = false;
				QuestionViewFragment.mClicked = false;
			}
			QuestionAnswerViewFragment.isVisible = false;
		}

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.lormevio.d3.android.common.activity.BaseActionBarActivity#afterUpgradeCheck
	 * ()
	 */
	@Override
	protected void afterUpgradeCheck() {

	}

	@Override
	protected void onResume() {
		// Switches regular-case text back on after onPause turned it off.
		ApplicationHelper.setTextRegularCase(true);
		ApplicationHelper.setButtonTextRegularCase(true);
		// Regular case is switched on before the base class resumes.
		super.onResume();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		// Switched off before super.onPause, undoing onCreate and onResume while another screen is
		// in front.
		ApplicationHelper.setTextRegularCase(false);
		ApplicationHelper.setButtonTextRegularCase(false);
		super.onPause();
	}

	@Override
	public void setEntry(String key, String value) {
		// Null keys and values are ignored; Hashtable would otherwise throw NullPointerException
		// on them.
		if (key == null || value == null)
			return;

		// The map is created only when the first entry arrives.
		if (settingFragmentStates == null) {
			settingFragmentStates = new Hashtable<String, String>();
		}
		// Putting an existing key replaces its earlier value.
		settingFragmentStates.put(key, value);
	}

	@Override
	public String removeEntry(String key) {
		String value = null;
		// Returns null for a null key, for a map that does not exist yet, or for a key that is not
		// present.
		if (key != null && settingFragmentStates != null) {
			value = settingFragmentStates.remove(key);
		}

		return value;
	}

	@Override
	public void clearAll() {
		// Drops the whole map; the next setEntry creates a new one.
		settingFragmentStates = null;
	}

}
