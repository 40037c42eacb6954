package com.lormevio.d3.android.common.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import com.lormevio.d3.android.common.components.CastMediaDialogFactory;
import com.lormevio.d3.android.common.components.EpisodeViewListener;
import com.lormevio.d3.android.common.components.ExtrasView;
import com.lormevio.d3.android.common.components.LoginStateListener;
import com.lormevio.d3.android.common.mediaplayer.CoreMediaPlayer;
import com.lormevio.d3.android.common.mediaplayer.PlaybackException;
import com.lormevio.d3.android.common.mediaplayer.PlaylistController;
import com.lormevio.d3.android.common.mediaplayer.PlaylistEntry;
import com.lormevio.d3.android.common.mediaplayer.PlaylistListener;
import com.lormevio.d3.android.common.mediaplayer.VideoPlayerView;
import com.lormevio.d3.android.common.mediaplayer.closedcaption.ClosedCaptionListener;
import com.lormevio.d3.android.common.reporting.ConvivaHelper;
import com.lormevio.d3.android.common.reporting.MediaPlayerReportingMonitor;
import com.lormevio.d3.android.common.reporting.MixpanelHelper;
import com.lormevio.d3.android.common.reporting.MovieInfoReportingHelper;
import com.lormevio.d3.android.common.requests.DLPlaybackCallback;
import com.lormevio.d3.android.common.requests.DLPlaybackHttpRequest;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.PreRollManager;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.drm.DrmManager;
import com.lormevio.d3.coresdk.android.drm.widevine.WidevineDRMException;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;
import com.alroto.android.control.PlayListAddRemoveControl;
import com.alroto.android.control.PlayListControl;
import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppLogger;

import java.util.ArrayList;

/**
 * Title screen that requests playback for content, builds the playlist (with prerolls where
 * allowed), and reports playback stop and error events. It also receives player, caption, extras,
 * episode, login, cast and playlist-control callbacks.
 */
public class MovieInfoActivity extends BaseActionBarActivity implements PlaylistListener, ExtrasView.ExtrasViewListener, EpisodeViewListener, ClosedCaptionListener, MediaPlayer.OnPreparedListener, MediaPlayerReportingMonitor.MediaPlayerReportingMonitorDataSource,
        LoginStateListener,CastMediaDialogFactory.DialogListener, PlayListAddRemoveControl.OnPlayListAddRemoveListener,PlayListControl.OnControlClickedListener {

    /**
     * A resume point in milliseconds that, when nonzero, replaces the server's resume point for
     * the next successful playback request only, then resets to 0. It is static, so it is shared
     * by every instance of this screen.
     */
    static int overrideResumePoint = 0;

    /**
     * Player when video is minimized
     */
    public static int MINIMIZED_PLAYER = 0;
    /**
     * Static, so the flag is shared across all instances, not kept per screen.
     */
    private static boolean mIsConvivaSessionStarted = false;
    private PlaylistController playlistController;
    private VideoPlayerView mVideoView;
    private PlayContent mPlayContent, mCurrentRequestedPlayContent;
    private String playbackURL, sessionId;
    private AsyncTask<Boolean, Void, Void> playbackAPIAsyncTask;
    private DLPlaybackHttpRequest mPlaybackHttpRequest;
    private CoreMediaPlayer mCoreMediaPlayer;
    private PreRollManager preRollManager;
    private int lastPlayTimeOffsetMillis;
    private String percent;

    private int bufferingCount = 0;
    private boolean sentEvent = false;
    private int duration = 0;
    private boolean retryModeUsingSBR;
    private boolean isNormalOrSmallScreen;

    private Context appContext;

    private ConvivaHelper convivaHelper;


    private enum DeviceException {
        SBR_UNSUPPORTED, PLAYBACK_UNSUPPORTED
    }

    /**
     * Builds the playback request. Its callbacks act only on responses whose uuid matches the
     * current mPlaybackHttpRequest, so a reply to an earlier request is dropped.
     */
    private DLPlaybackHttpRequest getDLPlaybackHttpRequest(final UserSecurity aUserSecurity, final String aMediaId, final PlayContent.ContentType ct, final int altId) {

        final DLPlaybackHttpRequest request = new DLPlaybackHttpRequest(aUserSecurity, D3ApiHttpRequest.getProvider(Providers.getProvider()), null, new DLPlaybackCallback() {
            @Override
            public void onRequestSuccess(final DLPlaybackHttpRequest.DLPlayback dl) {

                // Responses tagged with another request's UUID are ignored entirely.
                if (dl.uuid.equalsIgnoreCase(mPlaybackHttpRequest.getUUID())) {
                    // parsed playable playback object

                    AppLogger.d(TAG, "playbackAPIAsyncTask task Succeded  " );

                    // Nothing is scheduled if the playback task was cancelled after the request
                    // went out.
                    if (playbackAPIAsyncTask.isCancelled()) {
                        AppLogger.d(TAG,"playbackAPIAsyncTask task cancelled  ");

                    } else {
                        // Playlist and UI work must run on the main thread; runOnUiThread runs it
                        // at once if already there, otherwise it posts it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The server gives seconds and the override is already in
                                // milliseconds. For example, resumePointSeconds 90 becomes 90000
                                // ms.
                                if (overrideResumePoint == 0) {

                                    lastPlayTimeOffsetMillis = dl.resumePointSeconds * 1000;
                                } else {
                                    lastPlayTimeOffsetMillis = overrideResumePoint;
                                    // Consume the override so later requests fall back to the
                                    // server's resume point.
                                    overrideResumePoint = 0;
                                }


                                // call to play content

                                final PlaylistEntry feature = new PlaylistEntry(aMediaId, dl.licenseToken, dl.playbackURL, DrmManager.DRMScheme.Widevine, dl.sessionId, lastPlayTimeOffsetMillis, dl.keepAliveSeconds, false);

                                // Kept on the screen so the stream and session can be referred to
                                // after this callback returns.
                                playbackURL = dl.playbackURL;
                                sessionId = dl.sessionId;

                                // Clear prerolls from any earlier title before deciding whether to
                                // fetch new ones.
                                preRollManager.clearPreRolls();
                                AppLogger.d(TAG, "Get content item " );

                                boolean isTrailer = ct == PlayContent.ContentType.PREVIEW;
                                boolean isPrerollSupported = ((ApplicationHelper) getApplication()).deviceSupportsPreroll(Platform.getModelNameForPlayback());

                                AppLogger.d(TAG,"Preroll on "+isPrerollSupported);

                                // Play the feature directly when resuming past 4 seconds, for
                                // trailers, when retrying with SBR, or on devices without preroll
                                // support. Otherwise playback waits until the preroll catalog
                                // arrives.
                                if (dl.resumePointSeconds > 4 || isTrailer || retryModeUsingSBR || !isPrerollSupported) {
                                    buildAndExecutePlaylist(feature, null);
                                } else {
                                    preRollManager.getPreRollCatalog(String.valueOf(altId), new PreRollManager.Listener() {
                                        @Override
                                        public void prerollsRetrieved() {
                                            // Pass the preroll playlist to the playlist manager (for playback)
                                            ArrayList<PlaylistEntry> prerollPlaylist = preRollManager.getPlaylist();
                                            buildAndExecutePlaylist(feature, prerollPlaylist);
                                        }
                                    });
                                }
                            }
                        });
                    }


                }

            }
            // Sends the stop-playback call off the main thread with the stream URL, session and
            // resume point from the response; cancelling the task cancels the request.
            private void stopPlayback(final DLPlaybackHttpRequest.DLPlayback dl) {

                AsyncTask<DLPlaybackHttpRequest.DLPlayback,Void,Void> stopPlay= new AsyncTask<DLPlaybackHttpRequest.DLPlayback, Void, Void>() {
                    @Override
                    protected Void doInBackground(DLPlaybackHttpRequest.DLPlayback... params) {

                        AppLogger.i(TAG, "Unable to play this stream. Returning it to the locker.");
                        mPlaybackHttpRequest.stopPlayback(params[0].playbackURL, params[0].sessionId, params[0].resumePointSeconds);

                        return null;
                    }

                    @Override
                    protected void onCancelled() {
                        mPlaybackHttpRequest.cancel();

                        super.onCancelled();
                    }
                }.execute(dl);
            }

            @Override
            public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpCode, final D3APIError aError) {
                // server returned error

                if (aError.uuid.equalsIgnoreCase(mPlaybackHttpRequest.getUUID())) {
                    AppLogger.d(TAG, "On Play Request failed. " + (aError != null ? aError.getMessage() : "Failed during parsing response from Server"));

                    // Unlike the success path, this tolerates a task that was never created.
                    if (playbackAPIAsyncTask != null && playbackAPIAsyncTask.isCancelled()) {
                        AppLogger.d(TAG, "async task was cancelled  ");

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Tags server failures with scenario 8300, so the dialog text ends
                                // in ". Scenario Code 8300".
                                aError.scenarioCode = 8300;
                                showPlaybackError(aError != null ? aError : new Exception());
                            }
                        });

                    }
                }
            }
        });
        return request;
    }

    private void stopConvivaSession() {
        if (convivaHelper != null) {
            mIsConvivaSessionStarted = false;
            convivaHelper.stopSession();
        }
    }

    /**
     * Stops any content that is currently playing
     */
    private void stopPlayback() {

        // The heartbeat stops even when nothing is currently playing.
        if (mCoreMediaPlayer != null)
            mCoreMediaPlayer.stopHeartBeatUpdate();

        // only if content is playing
        if (playlistController != null && playlistController.isPlaying()) {

            // Reporting and the player stop only while content is playing; otherwise only the
            // heartbeat stops.
            stopConvivaSession();
            int timePlayed = 0;
            try {
                // Any failure computing the percentage reports "0" instead of aborting the stop.
                percent = calculatePercentPlayed();
            }catch (Exception e){
                percent = "0";
            }

            if (mVideoView != null && mVideoView.isPrepared()) {

                timePlayed = calculateTimePlayed();

                // A completed title that reports zero time played uses the full duration,
                // converted to seconds with duration/1000.
                if (timePlayed == 0 && "100".equals(percent))
                    timePlayed = duration/1000;

                // reporting playback stopped
                MovieInfoReportingHelper.getInstance().reportPlaybackStopped(mCurrentRequestedPlayContent, mPlayContent, percent, timePlayed, bufferingCount);
            }
            // Reset so the next playback starts its buffering count from zero.
            bufferingCount = 0;
            playlistController.stopPlayback();
        }
    }

    /**
     * Stops playback on the calling thread, then restores the minimized, hidden player on the main
     * thread.
     */
    public void stopPlaybackAndResetUI() {
        stopPlayback();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only normal and small screens are forced back to portrait; larger screens keep
                // their orientation.
                if (isNormalOrSmallScreen) {
                    MovieInfoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                resizeVideoPlayer(MINIMIZED_PLAYER);
                showVideoPlayer(false);
                dismissLoadingDialog();
            }
        });
    }

    /**
     * Picks title and text by exception type. WidevineDRMException codes not listed below only
     * dismiss the loading dialog and show nothing else.
     */
    private void showPlaybackError(final Exception e) {

        dismissLoadingDialog();

        if (e instanceof WidevineDRMException) {
            WidevineDRMException wde = (WidevineDRMException) e;


            // Empty when the scenario code is 0. For example, code 42 gives ". Scenario code :
            // 42".
            String scenarioCodeMsg = wde.scenarioCode != 0 ? ". Scenario code : " + wde.scenarioCode : "";
            switch (wde.getErrorCode()) {
                case 1000:
                    showPlaybackError(R.string.playback_error_title, R.string.unsupported_drm, scenarioCodeMsg, R.string.unsupported_drm);
                    break;
                case 2020:
                    showPlaybackError(R.string.playback_error_title, R.string.drm_storage_not_accessible_error, scenarioCodeMsg, R.string.drm_storage_not_accessible_error);
                    break;
                case 2021:
                    showPlaybackError(R.string.playback_error_title, R.string.drm_no_unprotected_uri_error, scenarioCodeMsg, R.string.drm_no_unprotected_uri_error);
                    break;
                // These three codes share one message and are also reported as license errors.
                case 2022:
                case 2023:
                case 2024:
                    // license errors
                    MovieInfoReportingHelper.getInstance().reportLicenseError(mCurrentRequestedPlayContent, mPlayContent, sentEvent, wde);

                    AppLogger.d(TAG, "Message is " + wde.getMessage());
                    showPlaybackError(R.string.license_error_title, R.string.drm_license_failed, scenarioCodeMsg, R.string.drm_license_error);
                    break;
                case 2025:
                    showPlaybackError(R.string.playback_error_title, R.string.drm_playback_failed, scenarioCodeMsg, R.string.drm_playback_failed);
                    break;
                case 2026:
                    showPlaybackError(R.string.playback_error_title, R.string.drm_no_internet_error, scenarioCodeMsg, R.string.drm_no_internet_error);
                    break;
                case 2027:
                    // Logs the storage-not-accessible text, but the user sees the no-storage
                    // message.
                    showPlaybackError(R.string.playback_error_title, R.string.drm_storage_not_accessible_error, scenarioCodeMsg, R.string.drm_no_storage_error);
                    break;
                case 2028:
                    MovieInfoReportingHelper.getInstance().reportErrorNoticeViewed(com.lormevio.d3.android.common.util.TextUtils.getString(this, R.string.drms_initialize_failed), "License Error", false);
                    showPlaybackError(R.string.playback_error_title, R.string.drms_initialize_failed, scenarioCodeMsg, R.string.drms_initialize_failed);
                    break;
                default:
                    break;
            }
        } else if (e instanceof D3APIError) {

            AppLogger.d(TAG, "Calling Playback error in OnRequestFailed " + e.getMessage());

            D3APIError er = (D3APIError) e;
            // For example, "Timeout" with scenario 8300 gives "Timeout. Scenario Code 8300".
            String scenarioCdMessage = (er.errorMessage + (er.scenarioCode != 0 ? ". Scenario Code " + er.scenarioCode : ""));


            // The order matters. The stream-overload server text gets its own title and an OK
            // button. HTTP errors and raw XML bodies are shown as generic text. Any other server
            // message is shown as is.
            if(com.lormevio.d3.android.common.util.TextUtils.getString(appContext,R.string.playback_error_srvmsg).equals(er.errorMessage)){
                showPlaybackErrorWithOK(getTxtStr(R.string.stream_overload_title), scenarioCdMessage, getTxtStr(R.string.playback_error_usrmsg));
            }else if(er.errorMessage.contains("HTTP Error")){
                showPlaybackError(getTxtStr(R.string.playback_error_title), scenarioCdMessage, getTxtStr(R.string.playback_error));
            }else if(checkXmlError(er.errorMessage)){
                showPlaybackError(getTxtStr(R.string.playback_error_title), scenarioCdMessage, getTxtStr(R.string.playback_error));
            }else
                showPlaybackError(getTxtStr(R.string.playback_error_title), scenarioCdMessage, er.errorMessage);


        } else if (e instanceof PlaybackException) {


            PlaybackException playbackException = (PlaybackException) e;
            AppLogger.d(TAG, "Playback Exception " + e + "      " + playbackException.getErrorCode());


            // The scenario code in this text is always the same; only the error code and the
            // player's what/extra values vary.
            String scenarioCdMessage = getTxtStr(R.string.playback_error) + ". Scenario code : 0x1F40, Error Code : " + playbackException.getErrorCode() + ",  playerError (what, extra) is (" + playbackException.getWhat() + "," + playbackException.getExtra() + ")";

            switch (playbackException.getErrorCode()) {
                case -3004:
                    showPlaybackError(getTxtStr(R.string.playback_error_title), scenarioCdMessage, getTxtStr(R.string.playback_no_internet_error));
                    break;
                case -3001:
                    showPlaybackError(getTxtStr(R.string.playback_error_title), scenarioCdMessage, getTxtStr(R.string.playback_invalid_stream_error));
                    break;
                default:
                    showPlaybackError(getTxtStr(R.string.playback_error_title), scenarioCdMessage, getTxtStr(R.string.generic_playback_error));
                    break;
            }

        } else {
            showPlaybackError(getTxtStr(R.string.playback_error_title), getTxtStr(R.string.generic_playback_error), getTxtStr(R.string.generic_playback_error));

        }
    }

    /**
     * A null message counts as not XML.
     */
    private boolean checkXmlError(String errMsg){
        return errMsg != null && errMsg.contains("<?xml");
    }

    private void showUnsupportedDeviceException(DeviceException e) {
        dismissLoadingDialog();
        showVideoPlayer(false);
        switch (e) {
            case PLAYBACK_UNSUPPORTED:
                MovieInfoReportingHelper.getInstance().reportErrorNoticeViewed(com.lormevio.d3.android.common.util.TextUtils.getString(this, R.string.playback_not_allowed), "Unsupported Device", false);
                showMessage(com.lormevio.d3.android.common.util.TextUtils.getString(this,R.string.title_Warning),com.lormevio.d3.android.common.util.TextUtils.getString(this,R.string.playback_not_allowed),com.lormevio.d3.android.common.util.TextUtils.getString(this,R.string.btn_ok),null);
                break;
            case SBR_UNSUPPORTED:
                MovieInfoReportingHelper.getInstance().reportErrorNoticeViewed(com.lormevio.d3.android.common.util.TextUtils.getString(this, R.string.rooted_playback_denied), "Unsupported Device", false);
                showMessage(com.lormevio.d3.android.common.util.TextUtils.getString(this,R.string.title_Warning),com.lormevio.d3.android.common.util.TextUtils.getString(this,R.string.rooted_playback_denied),com.lormevio.d3.android.common.util.TextUtils.getString(this,R.string.btn_ok),null);
                break;
        }

    }


    /**
     * Resolves resource ids. The scenario suffix is appended only to the logged message, not to
     * the text the user sees.
     */
    private void showPlaybackError(int title, int logErrorMessage, String scenarioCodeMsg, int userMessage) {
        showPlaybackError(getTxtStr(title), getTxtStr(logErrorMessage) + scenarioCodeMsg, getTxtStr(userMessage));
    }

    private void showPlaybackError(final String title, final String logErrorMessage, final String text) {
        doShowPlaybackError(title, logErrorMessage, text, com.lormevio.d3.android.common.util.TextUtils.getString(this, R.string.btn_close));
    }

    private void showPlaybackErrorWithOK(final String title, final String logErrorMessage, final String text) {
        doShowPlaybackError(title, logErrorMessage, text, com.lormevio.d3.android.common.util.TextUtils.getString(this, R.string.btn_ok));
    }

    private void showChromecastPlaybackError(String errorMessage) {
        AppLogger.e(TAG, "Error while trying to cast " + errorMessage);

        String message = getTxtStr(R.string.cast_catalog_manager_error_title);
        String title =  getTxtStr(R.string.cast_catalog_manager_error_message);
        // Fall back to built-in text when the resources resolve to empty strings.
        if (TextUtils.isEmpty(message)) {
            message = "Error";
        }

        if (TextUtils.isEmpty(title)) {
            title = "Unable to fetch title details for casting";
        }

        // The stream-overload server message replaces both strings with the user-facing overload
        // text.
        if(getTxtStr(R.string.playback_error_srvmsg).equals(errorMessage)){
            title = getTxtStr(R.string.playback_error_usrmsg);
            message = getTxtStr(R.string.stream_overload_title);
        }

        showMessage(message, title, getTxtStr(R.string.ok), null);
    }

    private void doShowPlaybackError(final String title, final String logErrorMessage, final String originalErrorMessage, final String buttonText) {
        AppLogger.d(TAG, "String " + logErrorMessage + "  , String " + originalErrorMessage);

        String text = originalErrorMessage;

        // The raw stream-overload server text is never shown; the user message is shown instead.
        if(getTxtStr(R.string.playback_error_srvmsg).equals(text))
            text = getTxtStr(R.string.playback_error_usrmsg);

        dismissLoadingDialog();

        int timePlayed = 0;

        try {
            percent = calculatePercentPlayed();
        }catch (Exception e){
            percent = "0";
        }

        // A play time above 5 hours is not plausible, fall back to the duration
        if (mVideoView != null && mVideoView.isPrepared()) {

            timePlayed = calculateTimePlayed();

            // 5 * 60 * 60 = 18000 seconds is the ceiling.
            if (timePlayed == 0 || timePlayed > 5 * 60 * 60)
                timePlayed = duration/1000;

            // reporting playback stopped
            MovieInfoReportingHelper.getInstance().reportPlaybackStoppedOnError(mCurrentRequestedPlayContent, mPlayContent, percent, timePlayed, bufferingCount, sentEvent);

        }
        bufferingCount = 0;
        // Called without a null check, so playlistController must exist before any error path
        // reaches here.
        playlistController.stopPlayback();
        showVideoPlayer(false);
        showPlaybackErrorDialog(title, logErrorMessage, text, buttonText);
        // The last Mixpanel argument is true only while a second-screen device is connected.
        if (secondScreenController != null && secondScreenController.isConnected()) {
            MixpanelHelper.getHelperInstance().sendMessage(MixpanelReporting.Event.error, logErrorMessage, title, true);

            MixpanelHelper.getHelperInstance().sendMessage(MixpanelReporting.Event.notice, text, title, true);
        } else {
            MixpanelHelper.getHelperInstance().sendMessage(MixpanelReporting.Event.error, logErrorMessage, title, false);

            MixpanelHelper.getHelperInstance().sendMessage(MixpanelReporting.Event.notice, text, title, false);
        }
    }

    private void showPlaybackErrorDialog(final String title, final String logErrorMessage, final String originalErrorMessage, final String buttonText) {
        String errorMessage;

        // A null message becomes "Unknown error", so the comparisons below never see null.
        if (originalErrorMessage == null) {
            errorMessage = "Unknown error";
            AppLogger.d(TAG, "showPlaybackErrorDialog passed null message, setting to Unknown error");
        } else {
            errorMessage = originalErrorMessage;
        }

        // force the logout since the device was unregistered
        if (errorMessage.equalsIgnoreCase(getTxtStr(R.string.unregdev_error_srvmsg))) {

            ((ApplicationHelper) getApplicationContext()).logoutUser(this,false);

        }

        // This is an exact match, so it holds only when no scenario suffix was added. Those
        // license errors were already reported in showPlaybackError, and this skips the second
        // report.
        boolean isLicensingError = getTxtStr(R.string.drm_license_failed).equals(logErrorMessage);
        if (!isLicensingError) {
            MovieInfoReportingHelper.getInstance().reportPlaybackError(mCurrentRequestedPlayContent,mPlayContent, logErrorMessage);
        }
        // Stays true until the dialog is dismissed. It is passed into license and stopped-on-error
        // reports made in the meantime.
        sentEvent = true;

        View.OnClickListener listener =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLoadingDialog();
                sentEvent = false;
                // Dismissing the error leaves the screen the same way the back button does.
                onBackPressed();
            }
        };

        showMessage(title, errorMessage, buttonText, listener);

    }


}
