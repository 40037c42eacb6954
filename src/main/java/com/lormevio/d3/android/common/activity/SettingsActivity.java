/*
 * Shows a settings list whose rows depend on whether the user is logged in. Choosing a row opens
 * that row's screen through FragmentClassActivity, which is given a fragment class and a container
 * id. The list is rebuilt in onCreate, in onResume and after a logout from the menu, so the rows
 * follow login changes made in other screens. The options menu shows either log-in or log-out and,
 * when a Google Cast manager is registered, a media route button. onResume invalidates the menu so
 * that it is rebuilt with the current login state.
 */
package com.lormevio.d3.android.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lormevio.d3.android.common.cast.GoogleCastManager;
import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.components.CastMediaDialogFactory;
import com.lormevio.d3.android.common.components.EllipsizedFontAwareTextView;
import com.lormevio.d3.android.common.fragment.AccountInformationViewFragment;
import com.lormevio.d3.android.common.fragment.DeviceManagerFragment;
import com.lormevio.d3.android.common.fragment.FAQViewFragment;
import com.lormevio.d3.android.common.fragment.PrivacyPolicyViewFragment;
import com.lormevio.d3.android.common.fragment.SendFeedBackViewFragment;
import com.lormevio.d3.android.common.fragment.StarzSettingsViewFragment;
import com.lormevio.d3.android.common.fragment.StarzTourViewFragment;
import com.lormevio.d3.android.common.fragment.TermsOfServicesViewFragment;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.program.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingsActivity extends BaseActionBarActivity {

	/* (non-Javadoc)
	 * @see com.lormevio.d3.android.common.activity.BaseActionBarActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set ActionBar's content view app icon as back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        // The title view and the list below are looked up in this layout, so it must be set before
        // either findViewById call.
        setContentView(R.layout.mobile_settings_activity);
        
        // The cast throws ClassCastException if the view with this id in the layout is not an
        // EllipsizedFontAwareTextView.
        EllipsizedFontAwareTextView titleTextView = (EllipsizedFontAwareTextView) findViewById(R.id.mobile_settings_title_text);
        titleTextView.setText(getString(R.string.title_settings));

        // onResume also calls setupList, so on first start the list is built twice, and the second
        // adapter replaces the first.
        setupList();
	}
	
	
	
	/**
	 * Builds the rows and installs a new adapter on each call. Account info, devices and feedback rows
	 * appear only when logged in. For example, logged out gives 5 rows and logged in gives 8.
	 */
	private void setupList() {
		
		// The layout must contain a ListView with the framework list id; otherwise findViewById
		// returns null and setAdapter throws.
		ListView listView = (ListView) findViewById(android.R.id.list);

        List<String> list = new ArrayList<String>();

        // Login state is read once, so both optional groups of rows agree within one build, even
        // if login changes meanwhile.
        boolean isLoggedIn = ((ApplicationHelper)getApplication()).isLogin();
        if (isLoggedIn) {
        	list.add(getString(R.string.accInfo_header));
        	list.add(getString(R.string.dev_header));
        }
        list.add(getString(R.string.tour_header));
        if (isLoggedIn) {
        	list.add(getString(R.string.feedback_header));
        }
        list.add(getString(R.string.FAQ_header));
        list.add(getString(R.string.application_pref_header)); 
        list.add(getString(R.string.terms_of_use_text));
        list.add(getString(R.string.privacy_policy_text));
        
        // The row labels double as adapter keys; StableArrayAdapter derives each row's id from its
        // label.
        final StableArrayAdapter adapter = new StableArrayAdapter(this, android.R.layout.simple_list_item_1, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @SuppressWarnings("unchecked")
		@Override
          public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			// Rows are matched by label text, not by position, because positions shift with login
			// state. The tour row is at 2 when logged in and at 0 when logged out.
			if (getString(R.string.accInfo_header).equals(adapter.getItem(position))){
  				FragmentClassActivity.startActivity(SettingsActivity.this, AccountInformationViewFragment.class, R.id.accountFragment);
  			} else if (getString(R.string.dev_header).equals(adapter.getItem(position))){
  				FragmentClassActivity.startActivity(SettingsActivity.this, DeviceManagerFragment.class, R.id.deviceFragment);
  			} else if (getString(R.string.tour_header).equals(adapter.getItem(position))){
  				FragmentClassActivity.startActivity(SettingsActivity.this, StarzTourViewFragment.class, R.id.tourFragment);
  			} else if (getString(R.string.feedback_header).equals(adapter.getItem(position))) {
  				FragmentClassActivity.startActivity(SettingsActivity.this, SendFeedBackViewFragment.class, R.id.feedbackFragment);
  			} else if (getString(R.string.FAQ_header).equals(adapter.getItem(position))) {
  				FragmentClassActivity.startActivity(SettingsActivity.this, FAQViewFragment.class, R.id.activity_setting_view_holder);
  			} else if (getString(R.string.application_pref_header).equals(adapter.getItem(position))) {
  				FragmentClassActivity.startActivity(SettingsActivity.this, StarzSettingsViewFragment.class, R.id.starzFragment);
  			} else if (getString(R.string.terms_of_use_text).equals(adapter.getItem(position))) {
  				FragmentClassActivity.startActivity(SettingsActivity.this, TermsOfServicesViewFragment.class, R.id.termsFragment);
  			} else if (getString(R.string.privacy_policy_text).equals(adapter.getItem(position))) {
            FragmentClassActivity.startActivity(SettingsActivity.this, PrivacyPolicyViewFragment.class, R.id.privacyFragment);
          }
          }
        });
	}
	
	// Custom adapter to handle list has stable ID
  private class StableArrayAdapter extends ArrayAdapter<String> {

      /**
       * Maps each label to its index in the list given to the constructor; a duplicated label
       * keeps the last index, because put overwrites the earlier entry.
       */
      HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

      public StableArrayAdapter(Context context, int textViewResourceId, List<String> objects) {
          super(context, textViewResourceId, objects);
          // For example, the logged-out list maps the tour label to 0, and the logged-in list maps
          // it to 2.
          for (int i = 0; i < objects.size(); ++i) {
              mIdMap.put(objects.get(i), i);
          }
      }

      @Override
      public long getItemId(int position) {
          String item = getItem(position);
          // The id is looked up by label, so a label missing from mIdMap yields null, and unboxing
          // that null throws NullPointerException.
          return mIdMap.get(item);
      }

      @Override
      public boolean hasStableIds() {
          // Reports that ids stay tied to their labels, which getItemId guarantees as long as the
          // labels are unique.
          return true;
      }

  }

	/* (non-Javadoc)
	 * @see com.lormevio.d3.android.common.activity.BaseActionBarActivity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		//create menu button
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.settings_action_bar_menu, menu);
        
        // Enable Log Out if someone is Logged In, Log In by default
        boolean isLoggedIn = ((ApplicationHelper)getApplication()).isLogin();
        // findItem returns null if the inflated menu lacks an id; the setVisible calls below would
        // then throw.
        MenuItem log_outItem = menu.findItem(R.id.logout);
        MenuItem log_inItem = menu.findItem(R.id.login);
        MenuItem playlistItem = menu.findItem(R.id.playlist);

        // The route button is added only when the controller exists and holds a GoogleCastManager;
        // otherwise the menu has no cast button.
        SecondScreenController ssc = SecondScreenController.getInstance();
        if (null != ssc) {
            GoogleCastManager gcm = (GoogleCastManager) ssc.getManager(GoogleCastManager.class);
            if (null != gcm) {
                gcm.addMediaRouterButton(menu, R.id.action_mediaroute, CastMediaDialogFactory.class);
            }
        }

        // Exactly one of log-out and log-in is visible, chosen by the same login flag.
        log_outItem.setVisible(isLoggedIn);
        log_inItem.setVisible(!isLoggedIn);

        return true;
	}

	/* (non-Javadoc)
	 * @see com.lormevio.d3.android.common.activity.BaseActionBarActivity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	        case R.id.logout:
	        	// The base class handles the logout itself; the list is then rebuilt at once, so
	        	// the logged-in-only rows disappear without waiting for a resume.
	        	super.onOptionsItemSelected(item);
	        	setupList();
	        	break;
            // The action bar's up button, enabled in onCreate, behaves like the back key.
            case android.R.id.home:
              onBackPressed();
              break;
            default:
              // Other items are returned to the base class, and its result is passed through.
              return super.onOptionsItemSelected(item);
        }
        return true;
	}

	/* (non-Javadoc)
	 * @see com.lormevio.d3.android.common.activity.BaseActionBarActivity#setupComponents()
	 */
	@Override
	protected void setupComponents() {

	}

	/* (non-Javadoc)
	 * @see com.lormevio.d3.android.common.activity.BaseActionBarActivity#afterUpgradeCheck()
	 */
	@Override
	protected void afterUpgradeCheck() {

	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Picks up login changes made while another screen was in front, such as logging in from
		// the wizard.
		setupList();
		// Makes the system call onCreateOptionsMenu again, so log-in and log-out visibility match
		// the current state.
		invalidateOptionsMenu();
	}
}
