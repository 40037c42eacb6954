/*
 * Shows the signed-in user's account details (email, phone number, zip code, newsletter and survey
 * opt-ins), lets the user edit them, and sends edits back to the server. On a fresh start it loads
 * the data from the server, after an authorization check when the application reports one is
 * needed. It fills the fields through updateUserData and only then allows edit mode. After
 * recreation with saved state, it restores the field values from the Bundle instead. Focus loss,
 * checkbox clicks and Done run validateForm. Done then sends every field through
 * updateAccountInfo, which reports which fields differ from the cached server copy; fields the
 * affiliate suppresses are hidden and skipped by validation.
 */
package com.lormevio.d3.android.common.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.telephony.PhoneNumberUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lormevio.d3.android.common.activity.BaseActionBarActivity;
import com.lormevio.d3.android.common.activity.WizardActivity;
import com.lormevio.d3.android.common.components.MessageBox;
import com.lormevio.d3.android.common.components.ResetableEditText;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.adobepass.MvpdAffiliate;
import com.lormevio.d3.coresdk.android.api.AccountInfoHttpRequest;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.callbacks.AccountInfoCallback;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.alroto.android.util.AppLogger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The fragment is its own focus, click and content-changed listener for the edit fields and
 * checkboxes, so all user interaction funnels into validateForm or enterEditMode.
 */
public class AccountInformationViewFragment extends Fragment implements View.OnFocusChangeListener, View.OnClickListener, ResetableEditText.ContentChangedListener
{
        public static final String PREFS_NAME = "account_info_view_pref";
        /**
         * Static, so it holds the most recent authorization check started by any instance in
         * retrieveServerAccountInfo.
         */
        public static ApplicationHelper.AuthorizationAsyncTask authorizationCheckTask;
        private static final String TAG = AccountInformationViewFragment.class.getSimpleName();

        /**
         * Bundle key for whether the fields came from the server; on recreation the other saved
         * values are restored only when this is true, otherwise the data is fetched again.
         */
        private static final String INITIALIZED_WITH_SERVERDATA = "IsInitializedWithServerData";
        ResetableEditText mEmailAddress;
        ResetableEditText mPhoneNumber;
        ResetableEditText mZipCode;
        /**
         * mInEditMode tracks whether the inputs are enabled; mInitialisedWithServerData blocks
         * entering edit mode until the fields hold loaded or restored data.
         */
        private boolean mInEditMode = false;
        private boolean mInitialisedWithServerData = false;
        /**
         * Filled only from the saved Bundle in onCreateView; they hold the restored values, not
         * live field contents.
         */
        private String emailAddress = "", zipCode = "", phoneNumber = "";
        private boolean newsletterEnabled = false;
        private View mView;

        private CheckBox mNewsletterCheckBox;
        private CheckBox mSurveyCheckBox;
        Button mBtnCancel;
        Button mBtnDone;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
                // Sets a global text-case flag on the application helper; onPause clears it again,
                // so the two calls must stay paired.
                ApplicationHelper.setTextRegularCase(true);
                // Reporting is set up before any save can happen, because the success callback in
                // updateAccountInfo reports through its shared instance.
                AccountInfoFragmentReporting.init(TAG, getActivity());

                mView = inflater.inflate(R.layout.account_information_view, container, false);
                // Must run after inflation, since every lookup goes through mView, and before the
                // restore below, which writes into the views it finds.
                setupViews();

                AppLogger.d(TAG, "onCreateView " + savedInstanceState);
                // The assignment inside the condition runs only when a Bundle exists; a Bundle
                // saved before server data arrived leaves the flag false and falls through to a
                // fresh server load.
                if( savedInstanceState != null && ( mInitialisedWithServerData = savedInstanceState.getBoolean( INITIALIZED_WITH_SERVERDATA ) ) ){
                        phoneNumber = savedInstanceState.getString( "phonenumber", "" );
                        emailAddress = savedInstanceState.getString( "email" , "" );
                        zipCode = savedInstanceState.getString( "zipcode" , "" );
                        newsletterEnabled = savedInstanceState.getBoolean( "subscription" , false );
                        mZipCode.setText( zipCode );
                        mPhoneNumber.setText( phoneNumber );
                        mEmailAddress.setText( emailAddress );
                        mNewsletterCheckBox.setChecked( newsletterEnabled );

                } else {
                        // Fresh creation, or state saved before the server answered: fetch from
                        // the server, and edit mode stays closed until that succeeds.
                        retrieveServerAccountInfo();
                }

                return mView;
        }

        @Override
        public void onCreate( Bundle savedInstanceState){
                super.onCreate( savedInstanceState );
                AppLogger.d( TAG , "onCreate " + savedInstanceState );
        }

        @Override
        public void onSaveInstanceState( Bundle outState ){
                super.onSaveInstanceState( outState );
                // The live field contents are saved, not the server copy, so unsent edits survive
                // recreation; the keys must match those read in onCreateView.
                outState.putBoolean( INITIALIZED_WITH_SERVERDATA , mInitialisedWithServerData );
                outState.putString( "email" , mEmailAddress.getText().toString() );
                outState.putString( "phonenumber" , mPhoneNumber.getText().toString() );
                outState.putBoolean( "subscription", mNewsletterCheckBox.isChecked() );
                outState.putString( "zipcode" , mZipCode.getText().toString() );
                AppLogger.d( TAG , "onSaveInstanceState " + outState.size() + " " + outState.toString() );
        }

        /**
         * Locks the inputs and shows the busy indicator first. It then fetches directly, or runs
         * the application's authorization check first and fetches only when that succeeds.
         */
        private void retrieveServerAccountInfo(){

                exitEditMode();

                showProgressWithoutDelay(true);

                if (((ApplicationHelper) getActivity().getApplication()).isAuthZUpdateNeeded())
                {
                        authorizationCheckTask = ((ApplicationHelper) getActivity().getApplication()).isAuthorized(
                                getActivity(), null, null, null, false, new ApplicationHelper.AuthorizationCheckCallBack() {
                                        @Override
                                        public void authorizationStatus(boolean result, String errorDescription) {
                                                if (result)
                                                {
                                                        getServerData();
                                                }
                                                else
                                                {
                                                        // enterEditMode only takes effect if data was
                                                        // already loaded, so after a failed check on a fresh
                                                        // screen the fields stay disabled and only the busy
                                                        // indicator is removed.
                                                        enterEditMode();
                                                        showProgressWithoutDelay(false);
                                                }
                                        }

                                }
                        );
                }
                else
                {
                        getServerData();
                }

        }

        private void setupViews()
        {
                // The screen width is read only to size the email box on normal and small screens.
                DisplayMetrics displaymetrics = new DisplayMetrics();
                WindowManager wm=(WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                display.getMetrics(displaymetrics);
                int screenWidth = displaymetrics.widthPixels;

                mEmailAddress = (ResetableEditText) mView.findViewById(R.id.accInfo_email_edit);
                mEmailAddress.setInputAsEmail();
                mEmailAddress.setHint( TextUtils.getString(getActivity(), R.string.email_editbox) );
                if(ApplicationHelper.isNormalScreen(getActivity()) || ApplicationHelper.isSmallScreen(getActivity())){
                        // Two thirds of the screen width, multiplied before dividing so integer
                        // division loses less: 1080 px gives 2160 / 3 = 720 px.
                        mEmailAddress.getTextEdit().setWidth((screenWidth * 2 )/3);
                }


                mPhoneNumber = (ResetableEditText) mView.findViewById(R.id.accInfo_phone_editbox);
                mPhoneNumber.setInputAsPhoneNumber();
                mPhoneNumber.setHint( TextUtils.getString(getActivity(), R.string.phonenumber_editbox) );
                // newer platforms allow a longer phone number input
                int maxLength = 12;
                // API level 11 and above get 14 characters, enough for "(123) 456-7890"; older
                // levels get 12, enough for "123-456-7890".
                if( Build.VERSION.SDK_INT > 10 ) {
                        maxLength = 14;
                }
                mPhoneNumber.setInputMaxLength( maxLength );

                mZipCode = (ResetableEditText) mView.findViewById(R.id.accInfo_zip_editbox);
                mZipCode.setInputAsZipCode();
                // Together with validateForm, which rejects one to four characters, the only
                // accepted zip lengths are 0 and 5.
                mZipCode.setInputMaxLength( 5 );
                mZipCode.setHint( TextUtils.getString(getActivity(), R.string.zip_editbox) );

                mNewsletterCheckBox = (CheckBox) mView.findViewById( R.id.accInfo_checkBox_newsletter );
                mSurveyCheckBox = (CheckBox) mView.findViewById( R.id.checkBox_survey );
                mBtnCancel = (Button) mView.findViewById( R.id.btn_settings_cancel );
                // The Cancel and Done buttons exist only in some layouts, so every use of them is
                // null-checked.
                if(mBtnCancel != null){
                        mBtnCancel.setOnClickListener( new  View.OnClickListener(){

                                @Override
                                public void onClick(View v) {
                                        // Cancel locks the fields and leaves without calling
                                        // updateServerData, so edits on screen are not sent.
                                        exitEditMode();
                                        getActivity().onBackPressed();
                                }
                        });
                }
                mBtnDone= (Button)mView.findViewById( R.id.btn_settings_done);
                if(mBtnDone != null){
                        mBtnDone.setOnClickListener( new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        handleDone();
                                }
                        });
                }
                // hide suppressed fields
                hideSuppressedFields();
                setupEditListeners();
        }

        /**
         * When no affiliate is restored, every field stays visible. Otherwise, each field whose
         * resource name the affiliate marks as suppressed has its container set to GONE.
         * isSuppressed later reads that visibility back, so validation skips those fields.
         */
        private void hideSuppressedFields() {

                MvpdAffiliate mvpdAffiliate = ((ApplicationHelper) getActivity().getApplication()).restoreAffiliate();
                AppLogger.e(TAG, " hideSuppressedFields AFFILIATE  " + mvpdAffiliate);
                if( mvpdAffiliate != null){
                        if( mvpdAffiliate.isSuppressed( TextUtils.getString( getActivity(), R.string.Email_Field) ) ){
                                suppressField(R.id.emailField);
                        }
                        AppLogger.e(TAG,"2294 affiliate.isSuppressed( TextUtils.getString( getActivity(), R.string.PhoneNum_Field) ) " + mvpdAffiliate.isSuppressed( TextUtils.getString( getActivity(), R.string.PhoneNum_Field) ) );
                        if( mvpdAffiliate.isSuppressed( TextUtils.getString( getActivity(), R.string.PhoneNum_Field) ) ){
                                suppressField(R.id.phoneNumField);
                        }
                        if( mvpdAffiliate.isSuppressed( TextUtils.getString( getActivity(), R.string.Zipcode_Field) ) ){
                                suppressField(R.id.zipcodeField);
                        }
                        if( mvpdAffiliate.isSuppressed( TextUtils.getString( getActivity(), R.string.Newsletter_Field) ) ){
                                suppressField(R.id.newsletterField);
                        }
                        if( mvpdAffiliate.isSuppressed( TextUtils.getString( getActivity(), R.string.Survey_Field) ) ){
                                suppressField(R.id.surveyField);
                        }
                }
        }

        /**
         * Ids absent from the current layout are ignored rather than failing.
         */
        void setVisibility( int id, int visibility )
        {

                View view = mView.findViewById(id);

                if (view != null)
                {
                        view.setVisibility(visibility);
                }
        }

        /**
         * Falls back to defaultVal when the id is not in the layout.
         */
        private int getVisibility( int id, int defaultVal )
        {
                View view = mView.findViewById(id);
                if (view != null)
                {
                        return view.getVisibility();
                }
                else
                {
                        return defaultVal;
                }
        }

        private void suppressField( int id )
        {
                setVisibility(id, View.GONE);
        }

        private boolean isSuppressed(int id)
        {
                // A missing container counts as suppressed because the default is GONE; INVISIBLE
                // also counts, since only VISIBLE means the field is shown.
                return getVisibility(id, View.GONE) != View.VISIBLE;
        }

        /**
         * The focus listener goes on each inner text edit, which is why onFocusChange compares
         * against getTextEdit ids. Checkbox clicks reach onClick, and the survey box is optional.
         */
        private void setupEditListeners()
        {
                mEmailAddress.setTextOnFocusChangeListener( this );
                mPhoneNumber.setTextOnFocusChangeListener( this );
                mZipCode.setTextOnFocusChangeListener( this );

                mEmailAddress.setContentChangedListener( this );
                mPhoneNumber.setContentChangedListener( this );
                mZipCode.setContentChangedListener( this );

                mNewsletterCheckBox.setOnClickListener( this );

                if( mSurveyCheckBox != null ){
                        mSurveyCheckBox.setOnClickListener(this);
                }

        }

        private void enterEditMode()
        {
                // Both flags are read inside the posted runnable, so the check uses their values
                // when it runs on the UI thread, not when it was posted; repeated calls do nothing
                // once edit mode is on.
                Runnable run = new Runnable()
                {
                        @Override
                        public void run()
                        {
                                if (( false == mInEditMode )&&(true==mInitialisedWithServerData))
                                {
                                        mInEditMode = true;
                                        if(mBtnCancel != null){
                                                mBtnCancel.setVisibility( View.VISIBLE );
                                        }
                                        if(mBtnDone != null){
                                                mBtnDone.setVisibility( View.VISIBLE );
                                        }
                                        if(mEmailAddress != null){
                                                mEmailAddress.setEnabled(true);
                                        }
                                        if(mPhoneNumber != null){
                                                mPhoneNumber.setEnabled(true);
                                        }
                                        if(mZipCode != null){
                                                mZipCode.setEnabled(true);
                                        }
                                        if(mNewsletterCheckBox != null){
                                                mNewsletterCheckBox.setEnabled( true );
                                        }
                                        if( mSurveyCheckBox != null ){
                                                mSurveyCheckBox.setEnabled( true );
                                        }

                                }
                        }
                };

                // When the fragment is detached there is no activity to post to, and the call is
                // dropped.
                if (null != getActivity()) {
                        getActivity().runOnUiThread(run);
                }

        }


        private void exitEditMode()
        {
                // Only acts when edit mode is on: hides the buttons and disables every input that
                // exists in the layout.
                Runnable run = new Runnable()
                {
                        @Override
                        public void run()
                        {
                                if (mInEditMode)
                                {
                                        mInEditMode = false;
                                        if(mBtnCancel != null){
                                                mBtnCancel.setVisibility( View.GONE );
                                        }
                                        if(mBtnDone != null){
                                                mBtnDone.setVisibility( View.GONE );
                                        }
                                        if(mEmailAddress != null){
                                                mEmailAddress.setEnabled(false);
                                        }
                                        if(mPhoneNumber != null){
                                                mPhoneNumber.setEnabled(false);
                                        }
                                        if(mZipCode != null){
                                                mZipCode.setEnabled(false);
                                        }
                                        if(mNewsletterCheckBox != null){
                                                mNewsletterCheckBox.setEnabled(false);
                                        }
                                        if( mSurveyCheckBox != null ){
                                                mSurveyCheckBox.setEnabled(false);
                                        }
                                }

                        }
                };

                if (null != getActivity()) {
                        getActivity().runOnUiThread(run);
                }
        }

        /**
         * Used after saving in layouts whose Done button reads as Save, so no field keeps focus
         * while the inputs are locked.
         */
        private void clearFocusAll() {
                if (mEmailAddress != null) {
                        mEmailAddress.clearFocus();
                }

                if (mPhoneNumber != null) {
                        mPhoneNumber.clearFocus();
                }

                if (mZipCode != null) {
                        mZipCode.clearFocus();
                }
        }

        @Override
        public void onViewCreated(View mView, Bundle savedInstanceState) {
                // Keeps the soft keyboard hidden when the screen first shows, even though text
                // fields are present.
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                super.onViewCreated(mView, savedInstanceState);
        }

        /**
         * Builds a comma-separated list of the fields whose values differ from the cached server
         * copy, reported only when the update succeeds. If the device is online, a worker thread
         * sends the request and waits on the latch; both callbacks count the latch down. If
         * offline, an error dialog is shown and nothing is sent.
         */
        public void updateAccountInfo(final String email, final String phone, final String zipcode, final String newsletter, final boolean enableNewsletter, String survey, boolean enableSurvey) {
                final CountDownLatch countDownLatch = new CountDownLatch(1);

                AppLogger.i(TAG, "updateAccountInfo intial values " + email + " " + phone + " " + zipcode + " " + newsletter + " " + enableSurvey);

                /** Based on user entry */
                final String f_survey = survey;
                final boolean f_enableSurvey = enableSurvey;
                /** {Email,Phone Number,Zip Code,Newsletter Enabled,Survey Enabled}*/
                String fieldNameChanged = null;
                /** Information from server. */
                UserSecurity userSecurity = ((ApplicationHelper)getActivity().getApplication()).getCachedUserSecurity();

                /** Compare the Email Field value*/
                if( null != email && !email.equals( userSecurity.getEmailAddress() ) ){
                        // Each append starts from "" the first time, so a change in email and zip
                        // yields "Email,Zip Code," with a trailing comma, and no change leaves the
                        // value null.
                        fieldNameChanged = ( fieldNameChanged == null ? "" : fieldNameChanged ) + "Email,";
                }
                /** Compare the Phone Field value*/
                if( null != phone && !phone.equals( userSecurity.getPhoneNumber() ) ){
                        fieldNameChanged = ( fieldNameChanged == null ? "" : fieldNameChanged ) + "Phone Number,";
                }
                /** Compare the Zip Field value*/
                if( null != zipcode && !zipcode.equals( userSecurity.getZipCode() ) ){
                        fieldNameChanged = ( fieldNameChanged == null ? "" : fieldNameChanged ) + "Zip Code,";
                }
                /** Compare the Survey preference*/
                if( null != userSecurity.getUserPreferences() && null != userSecurity.getUserPreferences().get( UserSecurity.Preferences.Survey) && !userSecurity.getUserPreferences().get( UserSecurity.Preferences.Survey ).equals( enableSurvey ) ){
                        // The boolean is boxed for equals; a preference missing from the map is
                        // not counted as a change.
                        fieldNameChanged = ( fieldNameChanged == null ? "" : fieldNameChanged ) + "Survey Enabled,";
                }
                /** Compare the Newsletter preference*/
                if( null != userSecurity.getUserPreferences() && null != userSecurity.getUserPreferences().get( UserSecurity.Preferences.Newsletter) && !userSecurity.getUserPreferences().get( UserSecurity.Preferences.Newsletter ).equals( enableNewsletter ) ){
                        fieldNameChanged = ( fieldNameChanged == null ? "" : fieldNameChanged ) + "Newsletter Enabled,";
                }
                // Copied into finals so the anonymous callback can use them; the activity is
                // captured now so the callback does not depend on the fragment still being
                // attached.
                final String f_fieldNameChanged = fieldNameChanged;
                final FragmentActivity f_activity = getActivity();

                try
                {
                        // Built from the cached user and the current provider; whichever callback
                        // fires releases the waiting worker thread.
                        final AccountInfoHttpRequest mAccountInfoHttpRequest = new AccountInfoHttpRequest(
                                ((ApplicationHelper)getActivity().getApplication()).getCachedUserSecurity(),
                                D3ApiHttpRequest.getProvider( Providers.getProvider() ),
                                true,
                                new AccountInfoCallback() {

                                        @Override
                                        public void onRequestSuccess(UserSecurity userData, D3ApiHttpRequest.D3ApiHttpRequestHTTPCode resultCode)
                                        {
                                                AppLogger.i(TAG, "Successfully updated account info.");

                                                AccountInfoFragmentReporting.getInstance().reportUpdated( f_fieldNameChanged );

                                                countDownLatch.countDown();
                                        }

                                        @Override
                                        public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode resultCode, D3APIError error)
                                        {
                                                // The same newsletter update error text is shown
                                                // whatever field failed, and the user is logged out
                                                // when the application helper says the error
                                                // requires it.
                                                ApplicationHelper applicationHelper = (ApplicationHelper) f_activity.getApplicationContext();
                                                AppLogger.e(TAG, "Unable to update account information " + error.getMessage() );
                                                showServerErrorDialog( TextUtils.getString( f_activity, R.string.newsletterUpdateError ));
                                                if( applicationHelper.isLogoutRequired(error) ){
                                                        applicationHelper.logoutUser( f_activity );
                                                }
                                                countDownLatch.countDown();
                                        }

                                }
                        );

                        // Checked before the thread starts, so an offline device never creates the
                        // worker.
                        if (D3Utils.getInstance().isOnline(getActivity()))
                        {
                                String dlFormattedPhoneNumber = "";
                                if ( null != phone ) {
                                        // Sent in sanitized form: "1-123-456-7890" is stripped to
                                        // "11234567890", then the last ten digits become
                                        // "123-456-7890".
                                        dlFormattedPhoneNumber = sanitizePhoneNumber( phone );
                                }
                                final String f_dlFormattedPhoneNumber = dlFormattedPhoneNumber;
                                // The request is sent and waited for, for up to five seconds, off
                                // the UI thread.
                                new Thread() {
                                        @Override
                                        public void run() {
                                                mAccountInfoHttpRequest.updateAccountInfo(email, f_dlFormattedPhoneNumber, zipcode, newsletter, enableNewsletter, f_survey ,f_enableSurvey );
                                                try {
                                                        // The await result is ignored; after five seconds
                                                        // the thread ends whether or not a callback arrived.
                                                        countDownLatch.await(5, TimeUnit.SECONDS);
                                                } catch (InterruptedException e) {
                                                        // On interruption the latch is released so nothing
                                                        // else waiting on it is left blocked.
                                                        countDownLatch.countDown();
                                                }
                                        }
                                }.start();
                        }
                        else
                        {
                                showServerErrorDialog(TextUtils.getString( getActivity(), R.string.no_connection_message) );
                        }
                }
                catch( Exception e )
                {
                        // A failure while building the request is swallowed after releasing the
                        // latch, so the user sees no message.
                        countDownLatch.countDown();
                }
        }

        /**
         * stripSeparators removes formatting, and a result of ten or more characters keeps only
         * its last ten, formatted as three, three and four. Eleven characters "11234567890" become
         * "123-456-7890"; shorter input such as "" is returned stripped but otherwise unchanged.
         */
        private String sanitizePhoneNumber( String phoneNumber ){

                String dlFormattedPhoneNumber = PhoneNumberUtils.stripSeparators( phoneNumber );
                String strippedPhoneNumber = null;
                int len = dlFormattedPhoneNumber.length();
                // keep the last ten digits and format them as xxx-xxx-xxxx
                if( len >= 10 ){

                        strippedPhoneNumber = dlFormattedPhoneNumber.substring( len-10 , len );
                        dlFormattedPhoneNumber = strippedPhoneNumber.substring( 0 , 3 ) + "-" + strippedPhoneNumber.substring( 3 , 6 ) + "-" + strippedPhoneNumber.substring( 6 , 10 );
                }
                return dlFormattedPhoneNumber;
        }

        /**
         * Posted to the UI thread so request callbacks can call it. It is skipped when detached or
         * when the activity is finishing, and a failure to show the box is only logged.
         */
        private void showServerErrorDialog(final String message)
        {
                if (null != getActivity()) {
                        getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                        try {
                                                if (!getActivity().isFinishing())
                                                {
                                                        MessageBox messageBox = new MessageBox(getActivity());
                                                        messageBox.show(TextUtils.getString( getActivity(), R.string.server_error), message, TextUtils.getString(getActivity(), R.string.btn_close), null, null);
                                                }
                                        }catch(Exception ex) {
                                                AppLogger.w(TAG, "Failed to show the messageBox " + ex);
                                        }
                                }
                        });
                }
        }

        /**
         * Posts the field updates to the UI thread. Server placeholder values, compared
         * case-insensitively, clear the matching field. Other values, including null, are set as
         * they are.
         */
        protected void updateUserData(final UserSecurity userSecurity) {
                AppLogger.i(TAG, "getAccountInfo() onRequestSuccess, now calling updateUserData");
                AppLogger.i(TAG, "updateUserData userSecurity values " + userSecurity.getEmailAddress() + " " + userSecurity.getPhoneNumber() + " " + userSecurity.getZipCode() + " " + userSecurity.getUsername());
                AppLogger.i(TAG, "updateUserData intial values " + mEmailAddress + " " + mPhoneNumber + " " + mZipCode);

                if (null != getActivity()) {
                        getActivity().runOnUiThread(new Runnable () {
                                @Override
                                public void run ()
                                {
                                        try {
                                                if (null != userSecurity.getZipCode() && userSecurity.getZipCode().equalsIgnoreCase("no zipcode")) {
                                                        mZipCode.setText("");
                                                } else {
                                                        mZipCode.setText(userSecurity.getZipCode());
                                                }

                                                if (null != userSecurity.getPhoneNumber() && userSecurity.getPhoneNumber().equalsIgnoreCase("no phone number")) {
                                                        mPhoneNumber.setText("");
                                                } else {
                                                        mPhoneNumber.setText( userSecurity.getPhoneNumber());
                                                }

                                                if (null != userSecurity.getEmailAddress() && userSecurity.getEmailAddress().equalsIgnoreCase("no email")) {
                                                        mEmailAddress.setText("");
                                                } else {
                                                        mEmailAddress.setText(userSecurity.getEmailAddress());
                                                }

                                                // The survey box is optional in the layout, while
                                                // the newsletter box is expected. Any exception in
                                                // the runnable leaves the fields partly filled and
                                                // is only logged.
                                                mNewsletterCheckBox.setChecked(userSecurity.isNewsletterEnabled());
                                                if( mSurveyCheckBox != null ) {
                                                        mSurveyCheckBox.setChecked(userSecurity.isSurveyEnabled());
                                                }
                                                AppLogger.d( TAG , "CODE " + "newsletterName " + userSecurity.isNewsletterEnabled() );
                                                AppLogger.i(TAG, "updateUserData final values " + mEmailAddress + " " + mPhoneNumber + " " + mZipCode );
                                        }catch( Exception ex ){
                                                AppLogger.d( TAG , "CODE EMPTY USER ACCOUNT" );
                                        }

                                }
                        });
                }
        }

        private void showProgressWithoutDelay(boolean state){
                // Assumes the host activity is a BaseActionBarActivity, which provides the busy
                // indicator.
                if (null != getActivity()) {
                        ((BaseActionBarActivity) getActivity()).displayBusy(state);
                }
        }

        /**
         * Locks the inputs, shows the busy indicator and requests the account info with the cached
         * user. On success, updateUserData posts the field fill before enterEditMode posts its
         * runnable. The UI queue therefore fills the fields before enabling them.
         */
        public void getServerData()
        {
                AppLogger.i(TAG, "getAccountInfo() called");

                if (null != getActivity()) {

                        final ApplicationHelper applicationHelper = (ApplicationHelper) getActivity().getApplicationContext();
                        exitEditMode();
                        showProgressWithoutDelay( true );
                        try {
                                UserSecurity userSecurity = ((ApplicationHelper)getActivity().getApplication()).getCachedUserSecurity();
                                AccountInfoHttpRequest mAccountInfoHttpRequest = new AccountInfoHttpRequest(
                                        userSecurity,
                                        D3ApiHttpRequest.getProvider( Providers.getProvider() ),
                                        new AccountInfoCallback() {
                                                @Override
                                                public void onRequestSuccess(UserSecurity userSecurity, D3ApiHttpRequest.D3ApiHttpRequestHTTPCode resultCode) {
                                                        AppLogger.i(TAG, "getAccountInfo() onRequestSuccess, now calling updateUserData");
                                                        updateUserData(userSecurity);
                                                        // Set before enterEditMode posts its runnable, so
                                                        // the runnable's check sees true and edit mode
                                                        // opens.
                                                        mInitialisedWithServerData = true;
                                                        enterEditMode();
                                                        showProgressWithoutDelay(false);

                                                }

                                                @Override
                                                public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode resultCode, D3APIError error) {

                                                        // On failure the fields stay locked. If the error
                                                        // requires logout, the user is logged out and no
                                                        // dialog is shown; otherwise the decoded server
                                                        // message is displayed.
                                                        showProgressWithoutDelay( false );
                                                        AppLogger.e(TAG, "getAccountInfo onRequestFailed " + resultCode.getMsg());
                                                        if( applicationHelper.isLogoutRequired(error) ){
                                                                applicationHelper.logoutUser( getActivity() );
                                                                return;
                                                        }
                                                        AppLogger.d( TAG , " getAccountInfo() showServerErrorDialog()" );
                                                        showServerErrorDialog(applicationHelper.getDecodedServerMsg(error));
                                                }
                                        }
                                );
                                mAccountInfoHttpRequest.getAccountInfo();
                        }catch( Exception ex ){
                                // Exceptions while building or sending the request are only
                                // printed; the busy indicator shown above is not removed here.
                                ex.printStackTrace();
                        }
                }
        }

        @Override
        public void onClick(View v) {
                // Only the checkboxes register this listener, so checking the newsletter box with
                // an empty email marks the form invalid at once.
                validateForm();
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus on any of the three text edits revalidates the whole form; gaining
                // focus requests edit mode, which stays closed until data is loaded.
                if (!hasFocus) {
                        if (v.getId() == mEmailAddress.getTextEdit().getId()) {
                                validateForm();
                        } else if(v.getId() == mPhoneNumber.getTextEdit().getId()) {
                                validateForm();
                        } else if( v.getId() == mZipCode.getTextEdit().getId() ){
                                validateForm();
                        }
                } else {
                        enterEditMode();
                }

        }

        @Override
        public void onPause() {
                AppLogger.i(TAG, "onPause() storeAccountInfo() called");
                // Undoes the flag set in onCreateView.
                ApplicationHelper.setTextRegularCase(false);

                super.onPause();
        }

        @Override
        public void onDetach() {
                // Locks the inputs before the fragment leaves its activity.
                exitEditMode();
                super.onDetach();
        }

        private void tryAutoSave() {
                // Only on screens that are neither normal nor small; it sends the data when the
                // silent check passes, and any exception is ignored.
                if (!ApplicationHelper.isNormalScreen(getActivity()) && !ApplicationHelper.isSmallScreen(getActivity())){
                        try
                        {
                                if (isFormDataValid()) {
                                        updateServerData();
                                }
                        } catch (Exception e) {
                                // Do nothing.
                        }
                }
        }

        private void handleDone()
        {
                // Nothing is sent and the screen stays when validation fails. updateServerData
                // returns before the request finishes, because the send runs on its own thread.
                if( validateForm() ){
                        updateServerData();

                        // Normal and small screens go back after saving. Larger screens stay, lock
                        // the fields and drop focus when the Done button is labelled Save, and go
                        // back otherwise.
                        if (ApplicationHelper.isNormalScreen(getActivity()) || ApplicationHelper.isSmallScreen(getActivity())){
                                getActivity().onBackPressed();
                        } else {
                                if (isLayoutWithSaveLable()) {
                                        exitEditMode();
                                        clearFocusAll();
                                } else {
                                        getActivity().onBackPressed();
                                }
                        }
                }

        }

        private boolean validateForm(){
                // Each visible field is checked and its label recoloured, and the shared error
                // text is shown if any check fails; suppressed fields are skipped.
                boolean formValid = true;

                /** Email Field */
                if( !isSuppressed(R.id.emailField) ){
                        if (!checkemail(mEmailAddress.getText().toString())) {
                                formValid = false;
                                showError(true, "email");
                        } else {
                                showError(false, "email");
                        }
                }
                /** Zip Field */
                if( !isSuppressed(R.id.zipcodeField) ) {
                        // A zip of one to four characters fails; empty or five characters passes.
                        if (mZipCode.getText().length() > 0 && mZipCode.getText().length() < 5) {
                                formValid = false;
                                showError(true, "zip");
                        } else {
                                showError(false, "zip");
                        }
                }
                /** Phone Field */
                if( !isSuppressed(R.id.phoneNumField) ) {
                        // Empty phone input passes; anything else must match one of the formats in
                        // isValidPhoneNumber.
                        if (mPhoneNumber.getText().length() != 0 && !isValidPhoneNumber(mPhoneNumber.getTextContent())) {
                                formValid = false;
                                showError(true, "phone");
                        } else {
                                showError(false, "phone");
                        }

                }
                /** Subscription Email */
                if (!isSuppressed((R.id.newsletterField)) && !validateNewsLetterSubscription()) {
                        formValid = false;
                        showError(true, "email");
                }
                /** Survey */
                if (!isSuppressed((R.id.surveyField)) && !validateSurvey()) {
                        formValid = false;
                        showError(true, "email");
                }
                /** Global error message */
                mView.findViewById(R.id.accInfo_err_text).setVisibility(formValid ? View.GONE : View.VISIBLE);

                return formValid;
        }

        private boolean isFormDataValid() {
                // Applies the email, zip and phone rules without touching the UI, and without
                // looking at suppression or the opt-in boxes.
                if (!checkemail(mEmailAddress.getText().toString()) || (mZipCode.getText().length() > 0 && mZipCode.getText().length() < 5)) {
                        return false;
                }
                if (mPhoneNumber.getText().length() != 0) {
                        return isValidPhoneNumber(mPhoneNumber.getTextContent());
                }
                return true;
        }

        private void updateServerData() {
                // Values are trimmed before sending; the newsletter and survey names come from
                // string resources, and survey is sent as false when the layout has no survey box.
                updateAccountInfo(
                        mEmailAddress.getText().toString().trim(),
                        mPhoneNumber.getText().toString().trim(),
                        mZipCode.getText().toString().trim(),
                        TextUtils.getString( getActivity(), R.string.newsletter),
                        mNewsletterCheckBox.isChecked(),
                        TextUtils.getString( getActivity(), R.string.survey),
                        ( mSurveyCheckBox != null? mSurveyCheckBox.isChecked(): false)
                );
        }

        private boolean checkemail(String email) {
                // Empty input counts as valid, so email is optional unless an opt-in box is
                // checked.
                return email.length() == 0 || WizardActivity.EMAIL_ADDRESS_PATTERN.matcher(email).matches();
        }

        private void showError(boolean err, String type) {
                // Red marks an error, and the themed subtitle colour restores a label; a type
                // other than email, zip or phone changes nothing.
                int color = getResources().getColor( R.color.settingSubTitleTextColor );
                if (err) {
                        color = Color.RED;
                }

                if (type.equalsIgnoreCase("email")) {
                        TextView txt = (TextView) mView.findViewById(R.id.accInfo_email_text);
                        if( txt != null) {
                                txt.setTextColor(color);
                        }
                }

                if (type.equalsIgnoreCase("zip")) {
                        TextView txt = (TextView) mView.findViewById(R.id.accInfo_zip_text);
                        if( txt != null) {
                                txt.setTextColor(color);
                        }
                }

                if (type.equalsIgnoreCase("phone")) {
                        TextView txt = (TextView) mView.findViewById(R.id.accInfo_phone_text);
                        if( txt != null) {
                                txt.setTextColor(color);
                        }
                }
        }

        public static boolean isValidPhoneNumber( String phoneNumber )
        {
                boolean isValid = false;

                // null fails, empty passes and one to nine characters fails. "1234567890", "(123)
                // 456-7890", "(123)456-7890" and "123-456-7890" pass, while "123 456 7890" fails.
                if(null != phoneNumber && phoneNumber.length() == 0) {
                        isValid = true;
                } else if( null != phoneNumber &&  phoneNumber.length() >= 10) {


                        // accept ten plain digits, a parenthesised area code, or dash-separated groups
                        if( phoneNumber.matches("\\d{10}")) {
                                return true;
                        } else if(phoneNumber.matches("\\(\\d{3}\\) \\d{3}-\\d{4}")) {
                                return true;
                        } else if(phoneNumber.matches("\\(\\d{3}\\)\\d{3}-\\d{4}")) {
                                return true;
                        } else if(phoneNumber.matches("\\d{3}-\\d{3}-\\d{4}")) {
                                return true;
                        }
                }

                return isValid;
        }

        /**
         * True only when the Done button exists and its text equals the save string; with no Done
         * button the result is false.
         */
        private boolean isLayoutWithSaveLable(){
                boolean show = false;
                if( mBtnDone != null ){
                        final String saveString = getResources().getString( R.string.btn_save );
                        if( saveString.contentEquals( mBtnDone.getText() ) ){
                                show = true;
                        } else {
                                show = false;
                        }
                }
                return show;
        }

        /**
         * An unchecked box is always valid, and a checked one needs a non-empty email; the email's
         * format is checked separately in validateForm.
         */
        private boolean validateNewsLetterSubscription() {
                boolean isvalid = true;
                if (mNewsletterCheckBox.isChecked()) {
                        String email = mEmailAddress.getText().toString();
                        if (email == null || email.length() == 0) {
                                isvalid = false;
                        }
                }
                return isvalid;
        }

        /**
         * Same rule as the newsletter check, applied to the survey box.
         */
        private boolean validateSurvey() {

                boolean isvalid = true;
                if (mSurveyCheckBox.isChecked()) {
                        String email = mEmailAddress.getText().toString();
                        if (email == null || email.length() == 0) {
                                isvalid = false;
                        }
                }
                return isvalid;
    }

        @Override
        public void onContentChanged() {
                // Any text change requests edit mode, which has no effect until server data has
                // been loaded.
                enterEditMode();
        }
}
