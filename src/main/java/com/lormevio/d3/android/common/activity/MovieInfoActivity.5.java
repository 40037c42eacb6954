package com.lormevio.d3.android.common.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.lormevio.d3.android.common.components.CastMediaDialogFactory;
import com.lormevio.d3.android.common.components.EpisodeViewListener;
import com.lormevio.d3.android.common.components.ExtrasView;
import com.lormevio.d3.android.common.components.LoginStateListener;
import com.lormevio.d3.android.common.dialog.CustomBorderDialog;
import com.lormevio.d3.android.common.mediaplayer.CoreMediaPlayer;
import com.lormevio.d3.android.common.mediaplayer.PlaylistController;
import com.lormevio.d3.android.common.mediaplayer.PlaylistEntry;
import com.lormevio.d3.android.common.mediaplayer.PlaylistListener;
import com.lormevio.d3.android.common.mediaplayer.closedcaption.ClosedCaptionListener;
import com.lormevio.d3.android.common.reporting.ConvivaHelper;
import com.lormevio.d3.android.common.reporting.MediaPlayerReportingMonitor;
import com.lormevio.d3.android.common.reporting.MovieInfoReportingHelper;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.api.AccountInfoHttpRequest;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.PINHttpRequest;
import com.lormevio.d3.coresdk.android.api.ParentalControlsHttpRequest;
import com.lormevio.d3.coresdk.android.api.callbacks.AccountInfoCallback;
import com.lormevio.d3.coresdk.android.api.callbacks.PINCallback;
import com.lormevio.d3.coresdk.android.api.callbacks.ParentalControlsCallback;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.ParentalControl;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.alroto.android.control.PlayListAddRemoveControl;
import com.alroto.android.control.PlayListControl;
import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppLogger;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MovieInfoActivity extends BaseActionBarActivity implements PlaylistListener, ExtrasView.ExtrasViewListener
, EpisodeViewListener,
        ClosedCaptionListener, MediaPlayer.OnPreparedListener, MediaPlayerReportingMonitor.MediaPlayerReportingMonitorDataSource,
        LoginStateListener, CastMediaDialogFactory.DialogListener, PlayListAddRemoveControl.OnPlayListAddRemoveListener,
        PlayListControl.OnControlClickedListener {

    public static boolean isPlayerVisibleResume;

    private PlayContent mPlayContent;
    private int maPlayerSize;
    private ConvivaHelper convivaHelper;

	private PlaylistController playlistController;

    // PIN DIALOG
    protected String emailAddress;
    protected EditText pinEditText;
    protected TextView reminderTextView;
    protected CustomBorderDialog pinDialog;
    private CustomBorderDialog.Builder customBuilder;

    private static boolean mIsConvivaSessionStarted = false;

    private void showRatingAgeDialog(Context context, final View.OnClickListener onOk) {
        CustomBorderDialog.Builder ratingDialogBuilder = new CustomBorderDialog.Builder(context ) {
            @Override
            public void setupComponents(final CustomBorderDialog dialog, LinearLayout layout) {
                Button buttonOk = (Button) layout.findViewById(R.id.btn_two);
                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (onOk != null) {
                            onOk.onClick(v);
                        }
                    }
                });

                Button buttonCancel = (Button) layout.findViewById(R.id.btn_one);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        };

        if (ratingDialogBuilder.isShowing()) {
            ratingDialogBuilder.dismiss();
        }
        ratingDialogBuilder.create(R.layout.rating_age_dialog).show();
    }

    private boolean isAgeRestrictedContent (String rating) {
    	// MPAA
    	return "R".equalsIgnoreCase(rating) || "NC-17".equalsIgnoreCase(rating) || "NC17".equalsIgnoreCase(rating) || "X".equalsIgnoreCase(rating) ||
                //TV
               "TV-MA".equalsIgnoreCase(rating) || "TVMA".equalsIgnoreCase(rating);
    }

    private NetworkInfo mWifi, mMobile;
    private void obtainNetworkState() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        
        mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
}


    private int mPlayerSize;


    private boolean isDeviceOnline() {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            return (networkInfo != null && networkInfo.isConnected());
        } catch (Exception e) {
        }
        return false;
    }

    private void updateParentalControls() {
        if(((ApplicationHelper) getApplicationContext()).isParentalControlsUpdateNeeded()){
            try {
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                UserSecurity userSecurity = ((ApplicationHelper) getApplication()).getCachedUserSecurity();
                ParentalControlsHttpRequest mParentalControlsHttpRequest = new ParentalControlsHttpRequest(userSecurity,
                        D3ApiHttpRequest.getProvider(Providers.getProvider()), new ParentalControlsCallback() {
                    @Override
                    public void onRequestSuccess(List<ParentalControl> movieControls, List<ParentalControl> tvControls) {
                        AppLogger.d(TAG, "Scheduled Event ParentalControl: Success");
                        ((ApplicationHelper) getApplicationContext()).setParentalControls(movieControls,tvControls);
                        countDownLatch.countDown();
                    }
                    @Override
                    public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode d3ApiHttpRequestHTTPCode, D3APIError d3apiError) {
                        AppLogger.d(TAG, "Scheduled Event ParentalControl: Failure");
                        countDownLatch.countDown();
                        if (((ApplicationHelper) getApplicationContext()).isLogoutRequired(d3apiError)) {
                            ((ApplicationHelper) getApplicationContext()).logoutUser(MovieInfoActivity.this);
                        }
                    }
                });
                mParentalControlsHttpRequest.getParentalControls();
                countDownLatch.await();
            }
            catch (Exception e1) {
                AppLogger.e(TAG, "Scheduled Event ParentalControl: Failure");
            }
        }
    }

    public void getAccountInfo() {
        final ApplicationHelper applicationHelper = (ApplicationHelper) getApplicationContext();

        try {
            // Get user security from cache
            UserSecurity userSecurity = applicationHelper.getCachedUserSecurity();

            AccountInfoHttpRequest mAccountInfoHttpRequest = new AccountInfoHttpRequest(userSecurity,
                    D3ApiHttpRequest.getProvider(Providers.getProvider()), new AccountInfoCallback() {
                @Override
                public void onRequestSuccess(UserSecurity userSecurity,
                                             D3ApiHttpRequest.D3ApiHttpRequestHTTPCode d3ApiHttpRequestHTTPCode) {
                    updateUserData(userSecurity);
                }

                @Override
                public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode d3ApiHttpRequestHTTPCode, D3APIError d3apiError) {
                    AppLogger.d(TAG, "getAccountInfo() onRequestFailed " + d3ApiHttpRequestHTTPCode.getMsg());

                    if (applicationHelper.isLogoutRequired(d3apiError)) {
                        applicationHelper.logoutUser(MovieInfoActivity.this);
                    } else {
                        showServerErrorDialog(applicationHelper.getDecodedServerMsg(d3apiError));
                    }
                }
            });

            mAccountInfoHttpRequest.getAccountInfo();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void updateUserData(final UserSecurity userSecurity) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!userSecurity.getEmailAddress().equalsIgnoreCase("no email")) {
                    emailAddress = userSecurity.getEmailAddress();
                    String email = getTxtStr(R.string.reminder_message);
                    email = email.replace(getTxtStr(R.string.search_replace_email_address),
                            android.text.Html.fromHtml("&lt;b>" + userSecurity.getEmailAddress() + "&lt;/b>"));
                    reminderTextView.setText(android.text.Html.fromHtml(email));
                }
            }
        });
    }

    private void showServerErrorDialog(String message) {
        if(!isFinishing()){
            showMessage(
                    com.lormevio.d3.android.common.util.TextUtils.getString(this, R.string.server_error),
                    message,
                    com.lormevio.d3.android.common.util.TextUtils.getString(this, R.string.btn_close),
                    null
            );
        }
    }

    private void showPinDialog(final PlayContent aPlayableContent, int aPlayerSize) {
        maPlayerSize = aPlayerSize;

        MovieInfoReportingHelper.getInstance().reportPinEntryViewed();

        customBuilder = new CustomBorderDialog.Builder(this) {
            @Override
            public void setupComponents(final CustomBorderDialog dialog, LinearLayout layout) {
                pinDialog = dialog;
                pinDialog.setCanceledOnTouchOutside(true);
                pinEditText = (EditText) pinDialog.findViewById(R.id.pin_editbox);
                pinEditText.requestFocus();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                Button buttonSendReminder = (Button) pinDialog.findViewById(R.id.btn_send_reminder);
                buttonSendReminder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getAccountInfo();
                        showSendReminderDialog(aPlayableContent);
                    }

                });
                final Button buttonDone = (Button) pinDialog.findViewById(R.id.btn_done_pin);
                buttonDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String PIN = pinEditText.getText().toString().trim();
                        getPINChallenge(aPlayableContent, PIN);
                    }
                });
                pinDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        boolean handled = false;
                        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                            String PIN = pinEditText.getText().toString().trim();
                            getPINChallenge(aPlayableContent, PIN);
                            handled = true;
                        }
                        return handled;
                    }
                });
            }
        };

        if (customBuilder.isShowing()) {
            customBuilder.dismiss();
        }
        customBuilder.create(R.layout.pin_dialog).show();

    }

    private void showSuccessDialog() {
        String success = getTxtStr(R.string.sent_success_message);
        success = success.replace(getTxtStr(R.string.search_replace_email_address),
                android.text.Html.fromHtml("&lt;b>" + emailAddress + "&lt;/b>"));
        showMessage(
                com.lormevio.d3.android.common.util.TextUtils.getString(this, R.string.success),
                Html.fromHtml(success).toString(),
                com.lormevio.d3.android.common.util.TextUtils.getString(this, R.string.btn_done_devmgm),
                null
        );
    }

    private void showSendReminderDialog(final PlayContent aPlayableContent) {
        customBuilder = new CustomBorderDialog.Builder(this) {
            @Override
            public void setupComponents(final CustomBorderDialog dialog, LinearLayout layout) {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface d) {
                        AppLogger.d(TAG, "CODE PIN DIALOG");
                        showPinDialog(aPlayableContent,mPlayerSize);
                    }
                });
                reminderTextView = (TextView) layout.findViewById(R.id.reminder_message_text);
                Button buttonSendNow = (Button) layout.findViewById(R.id.btn_send_now);
                buttonSendNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendReminder(dialog);
                    }
                });
                Button buttonDone = (Button) layout.findViewById(R.id.btn_done);
                buttonDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
            }
        };

        if (customBuilder.isShowing()) {
            customBuilder.dismiss();
        }
        customBuilder.create(R.layout.send_reminder_dialog).show();
    }

    private void sendReminder(final CustomBorderDialog dialog) {
        //Get user security from cache
        UserSecurity userSecurity =((ApplicationHelper) getApplication()).getCachedUserSecurity();

        PINHttpRequest mPINHttpRequest = new PINHttpRequest(userSecurity,
                D3ApiHttpRequest.getProvider(Providers.getProvider()), new PINCallback() {

            @Override
            public void onRequestSuccess(String PIN, D3ApiHttpRequest.D3ApiHttpRequestHTTPCode d3ApiHttpRequestHTTPCode) {
                if(d3ApiHttpRequestHTTPCode == D3ApiHttpRequest.D3ApiHttpRequestHTTPCode.code_202){
                    dialog.dismiss();
                    showSuccessDialog();
                }else{
                    showMessage("Error", "Failed to send the PIN reminder");
                }
            }

            @Override
            public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode d3ApiHttpRequestHTTPCode,
                    D3APIError d3ApiError) {
                showMessage("Error", "Failed to send the PIN reminder");
            }
        });

        mPINHttpRequest.sendPINReminder();
    }

    public void getPINChallenge(final PlayContent aPlayableContent, final String pin) {
        try {
            //Get user security from cache
            UserSecurity userSecurity = ((ApplicationHelper) getApplication()).getCachedUserSecurity();

            PINHttpRequest mPINHttpRequest = new PINHttpRequest(userSecurity,
                    D3ApiHttpRequest.getProvider(Providers.getProvider()), new PINCallback() {

                @Override
                public void onRequestSuccess(String PIN, D3ApiHttpRequest.D3ApiHttpRequestHTTPCode d3ApiHttpRequestHTTPCode) {

                    if (pin.equalsIgnoreCase(PIN)) {
                        AppLogger.i(TAG, "CODE PIN GOOD");
                        MovieInfoReportingHelper.getInstance().reportPinAccepted();
                        pinHandler(aPlayableContent, true);
                    } else {
                        MovieInfoReportingHelper.getInstance().reportInvalidPin();
                        pinHandler(aPlayableContent, false);
                    }
                }

                @Override
                public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode d3ApiHttpRequestHTTPCode,
                        D3APIError d3ApiError) {
                    if(!((ApplicationHelper) getApplicationContext()).isLogoutRequired(d3ApiError)){
                        pinError();
                    }
                    else{
                        ((ApplicationHelper) getApplicationContext()).logoutUser(MovieInfoActivity.this);
                    }
                }
            });

            mPINHttpRequest.getPINChallenge();

        }catch (Exception e) {

        }
    }

    private void pinError(){

        if(!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pinEditText.setError(getTxtStr(R.string.server_error_message));
                }
            });
        }
    }

    private void pinHandler(final PlayContent aPlayableContent, final boolean isPinGood) {
        if(!isFinishing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppLogger.d(TAG, "Pin Dialog " + isPinGood);
                    if (isPinGood) {
                        pinDialog.dismiss();
                        playMedia(aPlayableContent, maPlayerSize);
                    } else {
                        pinEditText.setText("");
                        pinEditText.setError(getTxtStr(R.string.invalid_pin));
                    }
                }
            });
        }
    }
    
    @Override
    protected void showNoConnectionDialog() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                killAllActivities();
            }
        };

        String message = getTxtStr(R.string.no_connection_message);

        showMessage(com.lormevio.d3.android.common.util.TextUtils.getString(this, R.string.no_connection),
                message, com.lormevio.d3.android.common.util.TextUtils.getString(this, R.string.btn_exit),
                clickListener);
        return;
    }

    private void showCellularPlaybackDialog(final PlayContent aPlayContent, final int aPlayerSize) {
        View.OnClickListener clickListenerOk = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVideoPlayback(aPlayContent, aPlayerSize, false);
            }
        };

        String message = String.format(getTxtStr(R.string.play_over_cellular_msg), "Acme Play");
        showMessage(com.lormevio.d3.android.common.util.TextUtils.getString(this, R.string.play_over_cellular),
                message, com.lormevio.d3.android.common.util.TextUtils.getString(this, R.string.btn_cancel), null,
                com.lormevio.d3.android.common.util.TextUtils.getString(this, R.string.btn_ok), clickListenerOk
            );
        return;
    }

    private void showNoWifiDialog() {
    	
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                killAllActivities();
            }
        };

        String message = String.format(getTxtStr(R.string.no_wifi_message), "Acme Play");

        showMessage(com.lormevio.d3.android.common.util.TextUtils.getString(this, R.string.no_wifi),
                message, com.lormevio.d3.android.common.util.TextUtils.getString(this, R.string.btn_close),
                clickListener);
        return;
    }

    private PlayContent mCurrentRequestedPlayContent;

    private void buildAndExecutePlaylist(PlaylistEntry feature, ArrayList<PlaylistEntry> prerollPlaylist) {
        // Configure playlist items
        LinkedList<PlaylistEntry> playlistItems = new LinkedList<PlaylistEntry>();

        // Prepare preroll ads
        if (prerollPlaylist != null) {
            playlistItems.addAll(prerollPlaylist);
        }

        // Main asset
        playlistItems.add(feature);

        if (!mIsConvivaSessionStarted) {
			convivaHelper.startDeferredSession(feature, mCurrentRequestedPlayContent, mPlayContent);
            mIsConvivaSessionStarted = true;
        }

        if (isPlayerVisibleResume) {
            CoreMediaPlayer.aStopPlayback = true;
        }

        playlistController.startPlayback(playlistItems);

    }

}
