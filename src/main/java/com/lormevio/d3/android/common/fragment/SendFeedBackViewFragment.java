/*
 * Runs the feedback form: a spinner picks the category, a text field holds the message, and a
 * submit button sends both. The draft is written to SharedPreferences in onPause and read back in
 * onCreateView. The selected position survives through the saved-instance Bundle and through an
 * entry in the hosting activity's SettingFragmentStateProvider, which onResume applies once.
 * Submitting sends the category label, the HTML-escaped message, the playback platform type and
 * the stored user id. The request callbacks show dialogs on the UI thread, and an account-info
 * request fills in the sender email or hides that row.
 */
package com.lormevio.d3.android.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lormevio.d3.android.common.components.EllipsizedFontAwareTextView;
import com.lormevio.d3.android.common.components.FontAwareButton;
import com.lormevio.d3.android.common.components.MessageBox;
import com.lormevio.d3.android.common.dialog.CustomBorderDialog;
import com.lormevio.d3.android.common.dropdown.FeedbackTypeDropDown;
import com.lormevio.d3.android.common.dropdown.OptionItem;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.FontFactory;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.SettingFragmentStateProvider;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.common.util.Toolkit;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.api.AccountInfoHttpRequest;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.FeedbackHttpRequest;
import com.lormevio.d3.coresdk.android.api.callbacks.AccountInfoCallback;
import com.lormevio.d3.coresdk.android.api.callbacks.D3ApiRequestSimpleCallback;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.util.EscapeChars;
import com.alroto.android.util.AppLogger;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class SendFeedBackViewFragment extends Fragment
{
	/**
	 * SharedPreferences file for the draft, with keys feedback_type_selection,
	 * feedback_submit_dialog and feedback_message.
	 */
	public static final String PREFS_NAME = "send_feedback_view";

	private static final String TAG = SendFeedBackViewFragment.class.getSimpleName();
	/**
	 * Separate preferences file read only when submitting; a missing userId becomes "".
	 */
	private static final String PREFS_NAME_USER = "UserSecurity";
	private static final String PREF_KEY_USERID = "userId";

	private View mView;
	private LinearLayout mLinearLayout;

	private ArrayAdapter<String> mFeedbackSpinnerAdapter;
	private AdapterView.OnItemSelectedListener mSpinnerListener;
	private List<String> mFeedbackNatureStringList;
	private FeedbackTypeDropDown mFeedbackTypeDropDown;
	/**
	 * Static, so it is shared by every instance; onSaveInstanceState sets it from the drop-down's
	 * visibility and an item click clears it.
	 */
	private static boolean showFeedbackDialog;

	private EditText mFeedbackMessage;
	private FontAwareButton mButtonSelection;
	private FontAwareButton mButtonSubmit;
	private EllipsizedFontAwareTextView mUser;

	private FeedbackHttpRequest feedbackHttpRequest;
	/**
	 * Static flag set from outside the fragment; the next storeFeedback call clears the draft
	 * instead of saving it, then resets the flag.
	 */
	private static boolean backPressed;

	private boolean show_feedback_submit_dialog;
	private String type_feedback_selection;
	private String feedback_message;
	private Hashtable<String, String> eventproperties;


	/**
	 * Labels handed to the drop-down; they match the API 11+ list in getFeedbackTypes.
	 */
	private OptionItem[] mOptionItems = new OptionItem[] {
			new OptionItem("Bug Report"),
			new OptionItem("Design / Ease of Use"),
			new OptionItem("General Comment"),
			new OptionItem("Offensive Content"),
			new OptionItem("Content Not Available / Trouble Watching"),
			new OptionItem("Mislabeled / Misrepresented Content") ,
	};

	/**
	 * Index into mFeedbackNatureStringList, where 0 is the first label; several restore paths
	 * treat 0 as nothing to restore.
	 */
	private int mSelectedFeedbackTypePos = 0;


	@Override
	public void onPause() {
		// Undoes the setTextRegularCase(true) from onCreateView.
		ApplicationHelper.setTextRegularCase(false);

		// Runs before the dialog is dismissed, because storeFeedback records whether customBuilder
		// is still showing.
		storeFeedback();

		if (customBuilder != null && customBuilder.isShowing()) {
			customBuilder.dismiss();
		}

		hideSoftKeyboard();

		super.onPause();
	}

	public static void setBackPressed(boolean pressed) {
		backPressed = pressed;
	}

	public static boolean getBackPressed() {
		return backPressed;
	}

	/**
	 * Defaults when nothing is stored: the type falls back to a string resource, the dialog flag
	 * to false and the message to "".
	 */
	private void getStoredFeedback() {

		SharedPreferences mPrefs = getActivity().getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE );

		type_feedback_selection = mPrefs.getString("feedback_type_selection", TextUtils.getString(getActivity(), R.string.btn_nature_of_feedback_text_selection));

		show_feedback_submit_dialog = mPrefs.getBoolean("feedback_submit_dialog", false);

		feedback_message = mPrefs.getString("feedback_message", "");
	}

	private void storeFeedback() {

		SharedPreferences mPrefs = getActivity().getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE );
		SharedPreferences.Editor ed = mPrefs.edit();

		// A back press discards the whole draft, so the screen opens empty next time; the flag is
		// reset, so only that one pause clears.
		if(getBackPressed()) {

			ed.clear();
			setBackPressed(false);
		} else {

			// Stores the label, not the index. For example, position 2 is saved as "General
			// Comment" on API 11 and later.
			ed.putString("feedback_type_selection", getCurrentFeedbackType());
			if(customBuilder != null)
				ed.putBoolean("feedback_submit_dialog", customBuilder.isShowing());
			ed.putString("feedback_message", mFeedbackMessage.getText().toString());

		}

		// commit writes synchronously; its boolean result is ignored.
		ed.commit();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

    @Override
	public void onSaveInstanceState (Bundle outState) {

		// Captured before super so the drop-down state is read while the view still exists.
		showFeedbackDialog =  mFeedbackTypeDropDown.isShowing();
		super.onSaveInstanceState(outState);

		if (outState != null) {
			// The same key is read back in onCreate, onActivityCreated and restoreState.
			outState.putInt("SelectedFeedbackTypePos", mSelectedFeedbackTypePos);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			mSelectedFeedbackTypePos = savedInstanceState.getInt("SelectedFeedbackTypePos");
			// Only a nonzero position is handed to the activity, which onResume then reapplies to
			// the spinner.
			if (mSelectedFeedbackTypePos != 0) {
				// Update the state provider
				SettingFragmentStateProvider fragmentStateProvider = (SettingFragmentStateProvider) getActivity();
				if (fragmentStateProvider != null) {
					fragmentStateProvider.setEntry("SelectedFeedbackTypePos", String.valueOf(mSelectedFeedbackTypePos));
				}
			}
		}
	}

	/**
	 * Requires onCreateView to have run, since mView is dereferenced.
	 */
	public void resetSelectedFeedbackState() {
		mSelectedFeedbackTypePos = 0;
		Spinner spinner = (Spinner) mView.findViewById(R.id.Spinner_feedback);
		if (spinner != null) {
			spinner.setSelection(mSelectedFeedbackTypePos);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// init must come before any getInstance call; reportUpdated then posts the viewed event.
		SendFeedbackViewReporting.init(TAG, getActivity());
		ApplicationHelper.setTextRegularCase(true);
		mView = inflater.inflate(R.layout.send_feedback_view, container, false);
		SendFeedbackViewReporting.getInstance().reportUpdated();
		// Loads the draft into fields now; restoreState applies them once the widgets exist.
		getStoredFeedback();
		mLinearLayout = (LinearLayout) mView.findViewById(R.id.layout_nature_of_feedback);
		mUser = (EllipsizedFontAwareTextView) mView
				.findViewById(R.id.feedback_from_username_text);

		setupFeedbackSpinner();

		mFeedbackMessage = (EditText) mView.findViewById(R.id.message_nature_of_feedback);
		mFeedbackMessage.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			// Keeps submit enabled exactly while the message is non-empty; the watcher fires only
			// on later text changes, after mButtonSubmit is assigned.
			public void afterTextChanged(Editable s) {
				if(mFeedbackMessage.getText().length() != 0) {
					mButtonSubmit.setEnabled(true);
				}
				else {
					mButtonSubmit.setEnabled(false);
				}
			}
		});

		mButtonSubmit = (FontAwareButton) mView
				.findViewById(R.id.btn_submit_nature_of_feedback);
		mButtonSubmit.makeRegularCase(true);

		// Starts disabled; restoreState re-evaluates this from the restored message.
		mButtonSubmit.setEnabled(false);

		mFeedbackTypeDropDown = new FeedbackTypeDropDown(getActivity());
		mFeedbackTypeDropDown.addOptionItems(mOptionItems);

		// A choice in the drop-down only clears the static flag; the category itself comes from
		// the spinner.
		mFeedbackTypeDropDown.setOnOptionItemClickListener(new FeedbackTypeDropDown.OnOptionItemClickListener() {
			@Override
			public void onItemClick(int pos) {

				showFeedbackDialog = false;
			}
		});


		// One request object is reused for every submit. Callbacks may arrive off the UI thread,
		// so they post to it and skip the work if the fragment is detached.
		feedbackHttpRequest= new FeedbackHttpRequest(D3ApiHttpRequest.getProvider(Providers.getProvider()), new D3ApiRequestSimpleCallback() {
			@Override
			public void onRequestSuccess() {
				// The screen may have been left before the answer came.
				Activity activity = getActivity();
				if (activity == null) return;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						clearFeedbackMessage();
						showSubmitSuccessDialog();
					}
				});
			}

			@Override
			public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode d3ApiHttpRequestErrorCode) {
				Activity activity = getActivity();
				if (activity == null) return;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						showSubmitErrorDialog();
					}
				});
			}
		});

		mButtonSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The analytics event receives the raw message, while the server receives it
				// escaped with EscapeChars.forHTML.
				String feedbackType = getCurrentFeedbackType();

				SendFeedbackViewReporting.getInstance().reportFeedbackSent(feedbackType, mFeedbackMessage.getText().toString());

				SharedPreferences prefs = getActivity().getSharedPreferences(PREFS_NAME_USER, 0);

				String userId = prefs.getString(PREF_KEY_USERID, "");

				AppLogger.d(TAG, "feedbackHttpRequest.getURL() "+ feedbackHttpRequest.getURL());

				feedbackHttpRequest.sendRequest(feedbackType,
						EscapeChars.forHTML(mFeedbackMessage.getText().toString()),
						Platform.getTypeForPlayback(getActivity()),
						userId
				);
			}
		});

		// Runs asynchronously. restoreState must follow the mFeedbackMessage and mButtonSubmit
		// assignments above, because it uses both.
		getAccountInfo();
		restoreState(savedInstanceState);

		if(Toolkit.getInstance().shouldUseMobileSettings(getActivity()))
		{
			EllipsizedFontAwareTextView titleTextView = (EllipsizedFontAwareTextView) mView.findViewById(R.id.mobile_settings_title_text);
			titleTextView.setText(TextUtils.getString(getActivity(),R.string.feedback_header));
		}

		mLinearLayout.getViewTreeObserver();

		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// removeEntry consumes the stored position, so a value written in onCreate or
		// onActivityCreated is applied to the spinner once; parseInt reads the value written by
		// String.valueOf.
		if (getActivity() instanceof SettingFragmentStateProvider) {
			String feedbackTypeString = ((SettingFragmentStateProvider) getActivity()).removeEntry("SelectedFeedbackTypePos");
			if (feedbackTypeString != null) {
				mSelectedFeedbackTypePos = Integer.parseInt(feedbackTypeString);
				if (mSelectedFeedbackTypePos != 0) {
					Spinner spinner = (Spinner) mView.findViewById(R.id.Spinner_feedback);
					if (spinner != null) {
						spinner.setSelection(mSelectedFeedbackTypePos);
					}
				}
			}
		}
	}

	private void restoreState(Bundle savedInstanceState) {

		// A saved dialog flag shows the success dialog again after recreation.
		if(show_feedback_submit_dialog)
			showSubmitSuccessDialog();

		// Setting the text also triggers the watcher; the explicit check below gives the same
		// enabled state.
		mFeedbackMessage.setText(feedback_message);

		if(mFeedbackMessage.getText().length() != 0) {
			mButtonSubmit.setEnabled(true);
		}
		else {
			mButtonSubmit.setEnabled(false);
		}

		// A Bundle value overrides the in-memory position; 0 skips setSelection and leaves the
		// spinner on its default first item.
		if (savedInstanceState != null) {
			mSelectedFeedbackTypePos = savedInstanceState.getInt("SelectedFeedbackTypePos");
		}
		if (mSelectedFeedbackTypePos != 0) {
			Spinner spinner = (Spinner) mView.findViewById(R.id.Spinner_feedback);
			if (spinner != null) {
				spinner.setSelection(mSelectedFeedbackTypePos);
			}
		}
	}

	CustomBorderDialog.Builder customBuilder;

	private void showSubmitSuccessDialog() {
		// Shows a title, a message and an OK button; the two trailing arguments are passed as
		// null.
		MessageBox messageBox = new MessageBox(getActivity());
		messageBox.show(TextUtils.getString(getActivity(),R.string.btn_feedback_submitted),
				TextUtils.getString(getActivity(),R.string.btn_feedback_submitted_message),
				TextUtils.getString(getActivity(),R.string.btn_ok), null, null);
	}

	private void showSubmitErrorDialog() {
		MessageBox messageBox = new MessageBox(getActivity());
		messageBox.show("Error", "Error submitting feedback",
				TextUtils.getString(getActivity(),R.string.btn_ok), null, null);
	}

	private void showDropDown(View v) {
		mFeedbackTypeDropDown.show(v);
		mFeedbackTypeDropDown.setAnimStyle(2);
	}


	/**
	 * Builds the request from the cached UserSecurity. Any exception is caught and printed, which
	 * leaves the sender row untouched.
	 */
	public void getAccountInfo() {
		try {
			UserSecurity userSecurity = ((ApplicationHelper) getActivity()
					.getApplication()).getCachedUserSecurity();


			AccountInfoHttpRequest mAccountInfoHttpRequest = new AccountInfoHttpRequest(
					userSecurity, D3ApiHttpRequest.getProvider(Providers.getProvider()),
					new AccountInfoCallback() {
						@Override
						public void onRequestSuccess(
								final UserSecurity userSecurity,
								D3ApiHttpRequest.D3ApiHttpRequestHTTPCode requestHTTPCode) {
									// updateUserData switches to the UI thread itself, so the
									// callback thread does not matter here.
									updateUserData(userSecurity);
						}

						@Override
						public void onRequestFailed(
								D3ApiHttpRequest.D3ApiHttpRequestHTTPCode requestHTTPCode,
								D3APIError error) {
							// The user is logged out only when an error object is present, the
							// screen is still shown and the application says logout is required.
							Activity activity = getActivity();
							// A failure without an error object, or after detaching, changes
							// nothing.
							if (error != null && activity != null) {
								if (((ApplicationHelper) activity.getApplication()).isLogoutRequired(error)) {
									((ApplicationHelper) activity.getApplication()).logoutUser(activity);
								}
							}
						}
					});

			mAccountInfoHttpRequest.getAccountInfo();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mSelectedFeedbackTypePos = savedInstanceState.getInt("SelectedFeedbackTypePos");
			if (mSelectedFeedbackTypePos != 0) {
				// Update the state provider
				SettingFragmentStateProvider fragmentStateProvider = (SettingFragmentStateProvider) getActivity();
				if (fragmentStateProvider != null) {
					fragmentStateProvider.setEntry("SelectedFeedbackTypePos", String.valueOf(mSelectedFeedbackTypePos));
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Closes an open drop-down so the popup does not outlive the fragment.
		if (mFeedbackTypeDropDown != null && mFeedbackTypeDropDown.isShowing()) {
			mFeedbackTypeDropDown.dismiss();
		}
		super.onDestroy();
	}

	protected void updateUserData(final UserSecurity userSecurity) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {

					// A case-insensitive "no email" hides the sender row; otherwise the address is
					// shown.
					if(userSecurity.getEmailAddress().equalsIgnoreCase("no email"))
						hideFeedbackFrom();
					else
						mUser.setText(userSecurity.getEmailAddress());
				}
			});
		}
	}



	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mFeedbackMessage.getApplicationWindowToken(), 0);
	}

	private void hideFeedbackFrom() {

		LinearLayout layout = (LinearLayout) mView
				.findViewById(R.id.feedback_id);

		if(layout != null)
			layout.setVisibility(View.GONE);
	}

	private void clearFeedbackMessage() {

		if(mFeedbackMessage != null)
			mFeedbackMessage.setText("");
	}


	/**
	 * Built once, lazily. Below API 11 each label carries two trailing spaces, and those padded
	 * strings are what get stored and submitted. Arrays.asList gives a fixed-size list.
	 */
	List<String> getFeedbackTypes() {
		if (mFeedbackNatureStringList == null) {
			if (Build.VERSION.SDK_INT >= 11) {
				String[] natureStrings = {
						"Bug Report",
						"Design / Ease of Use",
						"General Comment",
						"Offensive Content",
						"Content Not Available / Trouble Watching",
						"Mislabeled / Misrepresented Content"

				};
				mFeedbackNatureStringList = Arrays.asList(natureStrings);
			}
			else {
				String[] natureStrings = {
						"Bug Report  ",
						"Design / Ease of Use  ",
						"General Comment  ",
						"Offensive Content  ",
						"Content Not Available / Trouble Watching  ",
						"Mislabeled / Misrepresented Content  "
				};

				mFeedbackNatureStringList = Arrays.asList(natureStrings);
			}
		}
		return mFeedbackNatureStringList;
	}

	/*
	 * Setup for the feedback type spinner allows customization of View/ArrayAdapter
	 */
	private void setupFeedbackSpinner() {
		mFeedbackSpinnerAdapter = createFeedbackAdapter();
		Spinner spinner = (Spinner) mView.findViewById(R.id.Spinner_feedback);
		spinner.setAdapter(mFeedbackSpinnerAdapter);
		mSpinnerListener = new GenreItemSelectedListener();
		spinner.setOnItemSelectedListener(mSpinnerListener);
		spinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on touch-down. Returning false lets the spinner still handle
				// the touch and open.
				if (event.getAction() == MotionEvent.ACTION_DOWN) hideSoftKeyboard();
				return false;
			}
		});
	}


	/*
	 * Creates and returns and ArrayAdapter supplying the feedback spinner with
	 * information
	 */
	private ArrayAdapter<String> createFeedbackAdapter() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, getFeedbackTypes()) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The cast requires spinner_item to be a TextView. Only the closed spinner view
				// gets the regular font; dropdown_item rows keep the default.
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setTypeface(FontFactory.getDefaultFont(getContext(), "regular"));
				return row;
			}
		};
		adapter.setDropDownViewResource(R.layout.dropdown_item);
		return adapter;
	}

	/*
	 * Inner Class, implementation of AdapterView.OnItemSelectedListener enables the
	 * spinners behavior(s)
	 */
	public class GenreItemSelectedListener implements
			AdapterView.OnItemSelectedListener {

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos,
								   long row) {
			// Only records the position; it is read when saving, submitting and restoring.
			mSelectedFeedbackTypePos = pos;
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}


	/**
	 * Relies on getFeedbackTypes having filled the list; createFeedbackAdapter does this in
	 * onCreateView.
	 */
	private String getCurrentFeedbackType() {
		return mFeedbackNatureStringList.get(mSelectedFeedbackTypePos);
	}
}
