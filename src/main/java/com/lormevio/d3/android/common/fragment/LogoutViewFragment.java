/*
 * Shows which account is logged in and offers a log-out button. onCreateView switches the app's
 * regular-case text flag on, inflates and labels the view, reports it as viewed and starts an
 * account-info request. onViewCreated switches the flag off again, so it only spans inflation. The
 * request's success callback fills in the user's email on the UI thread. Its failure callback
 * either logs the user out or shows a server error. Pressing log out reports the event and then
 * logs out and opens HomeActivity on a worker thread.
 */
package com.lormevio.d3.android.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.d3.android.common.activity.HomeActivity;
import com.lormevio.d3.android.common.components.EllipsizedFontAwareTextView;
import com.lormevio.d3.android.common.components.MessageBox;
import com.lormevio.d3.android.common.dialog.CustomBorderDialog;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.common.util.Toolkit;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.api.AccountInfoHttpRequest;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.callbacks.AccountInfoCallback;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.alroto.android.util.AppLogger;

import java.util.Hashtable;

public class LogoutViewFragment extends Fragment {
	private final static String TAG = LogoutViewFragment.class.getSimpleName ();
	private CustomBorderDialog.Builder customBuilder;
	private EllipsizedFontAwareTextView loginastext;
	private View mView;
	private Hashtable < String, String > eventproperties;


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Resets the flag that onCreateView set, once the view has been inflated with it on.
		ApplicationHelper.setTextRegularCase(false);
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView ( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		ApplicationHelper.setTextRegularCase(true);
		// Reporting is initialised before reportViewed and reportLoggedOut are called on the same
		// instance.
		LogoutViewFragmentReporting.init ( TAG, getActivity () );
		mView = inflater.inflate ( R.layout.logout_view, container, false );
		loginastext = (EllipsizedFontAwareTextView) mView.findViewById(R.id.logged_inas_text);
		if (Providers.isMovieplex())
			loginastext.makeLowerCase(true);
		loginastext.setText(TextUtils.getString(getActivity(), R.string.logged_inas_text));
		mUser = (EllipsizedFontAwareTextView) mView.findViewById(R.id.logged_in_username_text);
		View btn_logout = mView.findViewById ( R.id.btn_logout );
		btn_logout.setOnClickListener ( new View.OnClickListener () {
			@Override
			public void onClick ( View v ) {
				// The activity is captured on the UI thread and handed to logoutUser on the worker
				// thread.
				Activity activity = LogoutViewFragment.this.getActivity ();
				LogoutViewFragmentReporting.getInstance ().reportLoggedOut ();
				try {
					// Blocks the click handler for 100 ms between reporting and starting the
					// logout; an interrupt only prints a trace and carries on.
					Thread.sleep ( 100 );
				} catch ( InterruptedException e ) {
					e.printStackTrace ();
				}
				// Logout and the start of HomeActivity run off the UI thread, so the click returns
				// at once.
				new Thread () {
					public void run () {
						( ( ApplicationHelper ) LogoutViewFragment.this.getActivity ().getApplication () ).logoutUser ( activity, false );

						Intent intent = new Intent ( LogoutViewFragment.this.getActivity (), HomeActivity.class );
						startActivity ( intent );
					}

				}.start ();
			}
		} );
		if ( Toolkit.getInstance ().shouldUseMobileSettings ( getActivity () ) ) {

			EllipsizedFontAwareTextView title = (EllipsizedFontAwareTextView) mView.findViewById(R.id.mobile_settings_title_text);
			if (Providers.isMovieplex())
				title.makeLowerCase(true);
			title.setText(TextUtils.getString(getActivity(), R.string.log_out_text));

		}
		LogoutViewFragmentReporting.getInstance ().reportViewed ();
		// Account info is requested again each time the view is created.
		getAccountInfo ();
		return mView;
	}

	private EllipsizedFontAwareTextView mUser;

	/**
	 * With no cached UserSecurity, this logs out locally and shows the no-session message.
	 * Otherwise it sends an account-info request for the current provider, and the callbacks drive
	 * the rest. Any exception thrown while building or sending the request is only printed.
	 */
	public void getAccountInfo () {
		final ApplicationHelper application = ( ApplicationHelper ) getActivity ().getApplication ();

		try {
			UserSecurity userSecurity = ( ( ApplicationHelper ) getActivity ().getApplication () ).getCachedUserSecurity ();

			if ( userSecurity == null ) {
				application.logoutUser ( getActivity (), false );
				showNoLoginSession ( TextUtils.getString ( getActivity (), R.string.no_session_err_msg ) );
			} else {
				AccountInfoHttpRequest mAccountInfoHttpRequest = new AccountInfoHttpRequest ( userSecurity,
					D3ApiHttpRequest.getProvider ( Providers.getProvider () ),
					new AccountInfoCallback () {

						@Override
						public void onRequestSuccess ( UserSecurity userSecurity, D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpCode ) {
							updateUserData ( userSecurity );
						}

						@Override
						public void onRequestFailed ( D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpCode, D3APIError error ) {
							if ( error == null ) {
								AppLogger.e ( TAG, "getAccountInfo onRequestFailed d3apiError is null" );
							} else {
								AppLogger.e ( TAG, "getAccountInfo onRequestFailed " + error.getMessage () );
							}

							// isLogoutRequired decides from the error, which may be null, whether
							// to end the session or only show the HTTP code's message.
							if (application.isLogoutRequired(error)) {
								application.logoutUser (getActivity());
							} else {

								showServerErrorDialog ( httpCode.getMsg () );
							}
						}
					}
				);

				mAccountInfoHttpRequest.getAccountInfo ();
			}
		} catch ( Exception e ) {
			e.printStackTrace ();
		}
	}

	/**
	 * Returns quietly if the fragment is detached. An email of "no email", in any case, hides both
	 * the label and the username; any other email is trimmed and shown with the label made
	 * visible.
	 */
	protected void updateUserData ( final UserSecurity userSecurity ) {
		final Activity getActivity = getActivity ();
		if ( getActivity == null ) {
			return;
		}
		getActivity.runOnUiThread ( new Runnable () {
			@Override
			public void run () {
				if ( userSecurity.getEmailAddress ().equalsIgnoreCase ( "no email" ) ) {
					if ( loginastext == null ) {
						loginastext = ( EllipsizedFontAwareTextView ) mView.findViewById ( R.id.logged_inas_text );
					}

					loginastext.setVisibility ( View.INVISIBLE );
					if ( mUser != null ) {
						mUser.setVisibility ( View.INVISIBLE );
					}
				} else {
					if (Providers.isMovieplex()) {
						mUser.makeLowerCase(true);
					}
					mUser.setText(userSecurity.getEmailAddress().trim());

					loginastext.setVisibility ( View.VISIBLE );
				}

			}

		} );
	}

	private void showServerErrorDialog ( String msg ) {
		// The dialog is skipped when the fragment is detached or its activity is finishing.
		if ( getActivity () != null && !getActivity ().isFinishing () ) {
			MessageBox messageBox = new MessageBox ( getActivity () );
			messageBox.show (
				TextUtils.getString ( getActivity (), R.string.server_error ),
				msg,
				TextUtils.getString ( getActivity (), R.string.btn_close ),
				null, null );
		}
	}

	/**
	 * Its close button returns to HomeActivity, leaving the user logged out.
	 */
	private void showNoLoginSession(String msg) {
		if (!getActivity().isFinishing()) {
			View.OnClickListener click = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// switch back to landing activity, leaving user not logged in
					Intent intent = new Intent(getActivity(), HomeActivity.class);
					startActivity(intent);
				}
			};
			MessageBox messageBox = new MessageBox(getActivity());
			messageBox.show(TextUtils.getString(getActivity(), R.string.server_error),
				msg,
				TextUtils.getString(getActivity(), R.string.btn_close), click,
				null);
		}
	}
}
