/*
 * Plays a tour video full-screen through CoreMediaPlayer, reports its progress, and can hand
 * playback off to a cast second screen. onCreate sets up reporting, the video view, the player and
 * its listeners; onResume registers for second-screen callbacks and starts the URL chosen in
 * setupComponents. Completion, pausing, and the close button of the error dialog all call
 * finish(), so the activity ends whenever it leaves the foreground. When a cast connection starts
 * during playback, the player pauses and keeps its position in pausedAt. A later receiver-app
 * connection returns that position as the activity result, while a failure or disconnect resumes
 * local playback.
 */
package com.lormevio.d3.android.common.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.MediaRouteButton;
import android.view.View;
import android.view.WindowManager;

import com.lormevio.d3.android.common.cast.SecondScreen;
import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.cast.listener.SSApplicationListener;
import com.lormevio.d3.android.common.cast.listener.SSConnectionListener;
import com.lormevio.d3.android.common.components.CastMediaDialogFactory;
import com.lormevio.d3.android.common.components.CastTourVideoHandler;
import com.lormevio.d3.android.common.fragment.StarzTourViewFragment;
import com.lormevio.d3.android.common.mediaplayer.CoreMediaPlayer;
import com.lormevio.d3.android.common.mediaplayer.CoreMediaPlayerErrorListener;
import com.lormevio.d3.android.common.mediaplayer.D3MediaPlayer;
import com.lormevio.d3.android.common.mediaplayer.PlaybackException;
import com.lormevio.d3.android.common.mediaplayer.VideoPlayerView;
import com.lormevio.d3.android.common.reporting.ConvivaHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.drm.widevine.WidevineDRMException;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;
import com.alroto.android.util.AppLogger;

import java.util.Hashtable;

public class MediaPlayerActivity extends BaseActionBarActivity implements CoreMediaPlayerErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener, SSConnectionListener, SSApplicationListener {

    /**
     * Read only when the play-initiated event is reported in setupComponents; this class never
     * assigns it.
     */
    public static boolean insideApp;
    /**
     * Static, and set once per creation in setupComponents; playMedia plays it and onPrepared
     * passes it to the Conviva session.
     */
    private static String playbackURL;
    private VideoPlayerView mVideoView;
    private CoreMediaPlayer mCoreMediaPlayer;
    private ConvivaHelper convivaHelper;
    /**
     * Last player handed to onPrepared, kept so that onConfigurationChanged can run onPrepared
     * again with it; null until preparation finishes.
     */
    private MediaPlayer mp;
    /**
     * Together with completed, this suppresses the error report and dialog in
     * onCoreMediaPlayerError once the user has left or the video has ended.
     */
    private boolean backPressed = false;
    private boolean completed = false;
    /**
     * Number of growing buffering updates counted by onBufferingUpdate, sent with the
     * playback-stopped report in onPause and then reset to zero.
     */
    private int count = 0;
    /**
     * Highest buffered percentage below 100 seen so far; onBufferingUpdate compares each new
     * update against it.
     */
    private int mPercent = 0;										// For buffering indicator
    /**
     * Percent-played string computed in onPause, or "0" when that calculation throws.
     */
    protected String percent;
    private MediaRouteButton mMediaRouteButton;
    /**
     * Local position where playback was paused for casting. A value above zero marks a hand-off as
     * pending, and every failure path resets it to zero before resuming.
     */
    private int pausedAt = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.media_player_activity);

        // Hides the status bar so the video fills the screen; the action bar is hidden separately
        // at the end of onCreate.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must run before setupComponents, which already calls
        // MediaPlayerActivityReporting.getInstance() to report the play initiation and start.
        MediaPlayerActivityReporting.init(TAG, this);

        convivaHelper = new ConvivaHelper(this);

        // setupComponents creates mCoreMediaPlayer, so it has to come before setupListeners, which
        // registers callbacks on that player.
        setupComponents();

        setupListeners();

        getSupportActionBar().hide();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The inherited controller field may be null. Listeners added here are removed in
        // onDestroy, which follows the finish() that onPause always calls.
        if (secondScreenController != null) {
            secondScreenController.addSSConnectionListener(this);
            secondScreenController.addSSApplicationListener(this);
        }

        // Starts playback on every resume; since onPause finishes the activity, this normally runs
        // once per instance.
        playMedia();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        if (secondScreenController != null) {
            secondScreenController.removeSSConnectionListener(this);
            secondScreenController.removeSSApplicationListener(this);
            AppLogger.d(TAG, "onDestroy removed local SecondScreenController listeners ");
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super, which finishes the activity, so that error callbacks arriving during
        // teardown show no dialog.
        backPressed = true;
        super.onBackPressed();
    }

    @Override
    protected void setupComponents() {
        mVideoView = (VideoPlayerView) findViewById(R.id.video_view);

        setupMediaRouteButton();

        // Handles user play/pause toggles. Conviva always gets the paused state. Heartbeats and
        // the paused or resumed reports, carrying whole seconds played, are sent only while the
        // media controller is showing.
        mVideoView.addOnTogglePlayListener(new D3MediaPlayer.OnTogglePlayListener() {
            @Override
            public void onPlayerResume() {
                if (convivaHelper != null) {
                    convivaHelper.playerPaused(false);
                }
                if (mCoreMediaPlayer.getMediaController().isShowing()) {
                    mCoreMediaPlayer.stopHeartBeatUpdate();
                    MediaPlayerActivityReporting.getInstance().reportResumed(calculateTimePlayed());
                }
            }

            @Override
            public void onPlayerPause() {
                if (convivaHelper != null) {
                    convivaHelper.playerPaused(true);
                }
                if (mCoreMediaPlayer.getMediaController().isShowing()) {
                    mCoreMediaPlayer.startHeartBeatUpdate();
                    MediaPlayerActivityReporting.getInstance().reportPaused(calculateTimePlayed());
                }
            }

        });

        // The URL must be known before the player is created below and before playMedia runs in
        // onResume.
        playbackURL = getTourVideoURL();
        MediaPlayerActivityReporting.getInstance().reportPlayInitiated(insideApp);
        MediaPlayerActivityReporting.getInstance().reportStarted();

        mCoreMediaPlayer = new CoreMediaPlayer(this, getApplicationContext(), mVideoView, 0, Providers.getProvider());
    }

    private void setupMediaRouteButton() {
        // Media route button
        mMediaRouteButton = (MediaRouteButton) findViewById(R.id.media_route_button);

        // A local lookup of the singleton that shadows the inherited secondScreenController field;
        // the button stays in its layout visibility until a second screen is reported available.
        SecondScreenController secondScreenController = SecondScreenController.getInstance();
        if (secondScreenController != null) {
            secondScreenController.addMediaRouteButton(mMediaRouteButton, CastMediaDialogFactory.class);

            // Only show the button when a second screen is available
            if (secondScreenController.isSecondScreenAvailable())
                mMediaRouteButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Whole seconds played via integer division; for example, a position of 65432 ms gives 65.
     */
    private int calculateTimePlayed() {
        return mVideoView.getCurrentPosition() / 1000;
    }

    private String calculatePercentPlayed() {
        // Scales the played fraction by 1.05 and caps it at 100, so a position near the end counts
        // as complete. For example, 96000 of 100000 gives 100.8, which is capped to 100, and 50000
        // gives 52. A zero duration yields Infinity (capped to 100) or NaN (0).
        int percent = (int) (((double) mVideoView.getCurrentPosition() / mVideoView.getDuration()) * 1.05 * 100);
        if (percent > 100) {
            percent = 100;
        }
        return String.valueOf(percent);

    }

    private void setupListeners() {
        // All three player callbacks come back to this activity: completion finishes it, prepared
        // starts analytics, and errors show the dialog.
        mCoreMediaPlayer.setCompletionListener(this);
        mCoreMediaPlayer.setPreparedListener(this);
        mCoreMediaPlayer.setErrorListener(this);
    }

    private void playMedia() {
        // Passes the application's cached user security along with the URL. The heartbeat is
        // stopped right after playback starts and is only started again by a user pause.
        mCoreMediaPlayer.play(playbackURL, ((ApplicationHelper) getApplication()).getCachedUserSecurity());
        if (mCoreMediaPlayer != null) {
            mCoreMediaPlayer.stopHeartBeatUpdate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs onPrepared again, which restarts the Conviva session on the current view and
        // re-registers the buffering listener.
        if (mp != null) {
            onPrepared(mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Stops heartbeats and saves progress before finishing. The completed flag is set first so
        // that any late player error shows no dialog.
        if (mCoreMediaPlayer != null) {
            mCoreMediaPlayer.stopHeartBeatUpdate();
        }
        mCoreMediaPlayer.saveProgress(false);

        completed = true;

        if (convivaHelper != null) {
            convivaHelper.stopSession();
        }

        finish();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Stored for onConfigurationChanged. The buffering listener is attached here, so buffering
        // is only counted after preparation.
        this.mp = mp;
        convivaHelper.startTourVideoSession(mVideoView, playbackURL);
        mp.setOnBufferingUpdateListener(this);
    }

    @Override
    protected void onPause() {
        /**
         * Report "Playback stopped"
         */
        try {
            // The calculation can throw, for example while the view is not yet usable; in that
            // case "0" is reported.
            percent = calculatePercentPlayed();
        } catch (Exception e) {
            percent = "0";
        }

        // The stopped event is sent only for a prepared video, together with the percent, the
        // seconds played and the buffering count.
        if (mVideoView != null && mVideoView.isPrepared()) {

            MediaPlayerActivityReporting.getInstance().reportPlaybackStopped(percent, calculateTimePlayed(), count);

        }

        if (convivaHelper != null) {
            convivaHelper.stopSession();
        }
        /**
         * Reporting -> "Playback stopped" ends
         */

        count = 0;
        // The counters are reset, and the player is stopped before super.onPause. finish() then
        // ends the activity, so returning to the app never resumes this screen.
        mPercent = 0;
        mCoreMediaPlayer.stop(false);
        super.onPause();
        finish();
    }

    private String getTourVideoURL() {
        String strTourUrl = "";

        // If Resource Manager is enabled then read url from resource manager
        if (ResourceManager.IS_RESOURCE_MANAGER_ENABLED) {
            AppLogger.d(TAG, "Media URL is " + ResourceManager.getResourceString(this, TextUtils.getString(getApplicationContext(), R.string.tour_url)));
            strTourUrl = ResourceManager.getResourceString(this, TextUtils.getString(getApplicationContext(), R.string.tour_url));
        } else {
            strTourUrl = Platform.getVersionSDK_INT() > 10 ? TextUtils.getString(getApplicationContext(), R.string.tourvideourl_api_11_plus) : TextUtils.getString(getApplicationContext(), R.string.tourvideourl_api_10_minus);
        }
        return strTourUrl;
    }

    @Override
    protected void afterUpgradeCheck() {

    }

    @Override
    public boolean onCoreMediaPlayerError(Exception playerError) {
        // After completion or back, errors are swallowed silently but still reported as handled by
        // the true return value.
        if (!completed && !backPressed) {
            AppLogger.d(TAG, "Calling error in OnError " + playerError);
            String scenarioCode = "";

            // The message suffix depends on the exception type. PlaybackException gets a fixed
            // scenario code plus its error code and what/extra values, the DRM and API errors get
            // their own scenario code, and any other type gets an empty suffix.
            if (playerError instanceof PlaybackException) {
                PlaybackException pe = (PlaybackException) playerError;
                scenarioCode = ". Scenario code : 0x238C, Error Code : " + pe.getErrorCode() + ",  playerError (what, extra) is (" + pe.getWhat() + "," + pe.getExtra() + ")";
            } else if (playerError instanceof WidevineDRMException) {
                WidevineDRMException wde = (WidevineDRMException) playerError;
                scenarioCode = ". Scenario code : " + wde.scenarioCode;
            } else if (playerError instanceof D3APIError) {
                D3APIError d3ApiError = (D3APIError) playerError;
                scenarioCode = ". Scenario code : " + d3ApiError.scenarioCode;
            }
            String message = TextUtils.getString(getApplicationContext(), R.string.playback_error) + scenarioCode;
            String connectedNetworkType = D3Utils.getD3ConnectedNetworkType(this);

            // The report carries the full message with its suffix plus the current network type.
            // The dialog below shows only the generic text.
            MediaPlayerActivityReporting.getInstance().reportPlaybackError(message, connectedNetworkType);

            // No dialog while already finishing. The close button finishes the activity.
            if (!isFinishing()) {
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                };
                showMessage(TextUtils.getString(this, R.string.playback_error_title), TextUtils.getString(this, R.string.playback_error), TextUtils.getString(this, R.string.btn_close), onClickListener);
            }
        }
        return true;
    }

    /**
     * Counts buffering updates while the buffered percentage keeps growing.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Counts updates below 100 that are not lower than the previous maximum, equal values
        // included. For example, 10, 20, 20, 15, 30, 100 gives a count of 4 and leaves mPercent at
        // 30.
        if (percent < 100 && mPercent <= percent) {
            count++;
            mPercent = percent;
        }
    }

    @Override
    public void onRetryAfterException() {

    }

    /**
     * Writes the same value under both the evar key and the prop key of the event property, with a
     * null value stored as "".
     */
    public void setReportingValue(Hashtable<String, String> eventproperties, ReportingEventHelper.ReportingEventProperty eventKey,
                                  String eventValue) {
        setReportingValue(eventproperties, eventKey.getEvarFor(),
                (eventValue == null ? "" : eventValue));
        setReportingValue(eventproperties, eventKey.getPropFor(),
                (eventValue == null ? "" : eventValue));
    }

    /**
     * Keys that are null are skipped, so a property that lacks an evar or a prop mapping adds only
     * one entry.
     */
    private void setReportingValue(Hashtable<String, String> eventproperties, String eventKey, String eventValue) {
        if (eventKey != null) {
            eventproperties.put(eventKey, (eventValue == null ? "" : eventValue));
        }
    }

    @Override
    public void onConnectivityRecovered() {

        AppLogger.d(TAG,"onConnectivityRecovered" +
                " isFinishing:" + isFinishing() +
                " ,, mCoreMediaPlayer:"+mCoreMediaPlayer.isPlaying() +
                " ,, pausedAt:"+pausedAt);

        // Same pause step as onConnected: the player is paused only while it is actually playing,
        // the position is kept in pausedAt, and the busy indicator is shown.
        if (!isFinishing() && mCoreMediaPlayer.isPlaying()) {
            pausedAt = mCoreMediaPlayer.getCurrentPosition();
            mCoreMediaPlayer.pause();
            displayBusy(true);
            AppLogger.d(TAG,"onConnectivityRecovered PAUSED PLAYBACK position:"+pausedAt +
                    " ,, isFinishing:" + isFinishing() +
                    " ,, mCoreMediaPlayer:"+mCoreMediaPlayer.isPlaying() +
                    " ,, pausedAt:"+pausedAt);
        }
    }

    @Override
    public void onConnected(SecondScreen selectedSecondScreen) {
        AppLogger.d(TAG,"onConnected" +
                " isFinishing:" + isFinishing() +
                " ,, mCoreMediaPlayer:"+mCoreMediaPlayer.isPlaying());

        // Pausing here, rather than stopping, leaves local playback resumable if the receiver app
        // fails to start.
        if (!isFinishing() && mCoreMediaPlayer.isPlaying()){
            pausedAt = mCoreMediaPlayer.getCurrentPosition();
            mCoreMediaPlayer.pause();
            displayBusy(true);
            AppLogger.d(TAG,"onConnected PAUSED PLAYBACK position:"+pausedAt +
                    " ,, isFinishing:" + isFinishing() +
                    " ,, mCoreMediaPlayer:"+mCoreMediaPlayer.isPlaying() +
                    " ,, pausedAt:"+pausedAt);
        }
    }

    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
        AppLogger.d(TAG,"onApplicationConnected" +
                " isFinishing:" + isFinishing() +
                " ,, mCoreMediaPlayer:"+mCoreMediaPlayer.isPlaying());
        // A hand-off happens only while paused with a recorded position; a position of 0 would
        // leave the video paused without casting.
        if(!isFinishing() && mCoreMediaPlayer.isPaused() && pausedAt > 0){
            mCoreMediaPlayer.stop(false);

            Intent intent = getIntent();
            // Returns the paused position under PLAYBACK_RESUME_FROM with the
            // PLAYBACK_SWITCH_TO_SS result code, which the caller can use to continue on the
            // second screen.
            intent.putExtra(StarzTourViewFragment.PLAYBACK_RESUME_FROM, pausedAt);
            setResult(StarzTourViewFragment.PLAYBACK_SWITCH_TO_SS, intent);

            displayBusy(false);
            CastTourVideoHandler.playOnSecondScreen(this, 0);

            finish();
            AppLogger.d(TAG,"onApplicationConnected" +
                    " isFinishing:" + isFinishing() +
                    " ,, mCoreMediaPlayer:"+mCoreMediaPlayer.isPlaying()+
                    " ,, pausedAt:"+pausedAt);
        }
    }

    @Override
    public void onApplicationConnectionFailed(int errorCode) {
        AppLogger.d(TAG,"onApplicationConnectionFailed " +
                " errorCode:"+errorCode +
                " ,, isFinishing:" + isFinishing() +
                " ,, mCoreMediaPlayer:"+mCoreMediaPlayer.isPlaying() +
                " ,, pausedAt:"+pausedAt);
        // The cast app failed to start, so the busy indicator is cleared and local playback
        // resumes. pausedAt is reset first so that later disconnect callbacks do not resume again.
        if(!isFinishing() && mCoreMediaPlayer.isPaused() && pausedAt > 0){
            displayBusy(false);
            pausedAt = 0;
            mCoreMediaPlayer.resume();
        }
    }

    @Override
    public void onApplicationStopFailed(int errorCode) {
        AppLogger.d(TAG,"onApplicationStopFailed " +
                "errorCode:"+errorCode +
                " ,, isFinishing:" + isFinishing() +
                " ,, mCoreMediaPlayer:"+mCoreMediaPlayer.isPlaying() +
                " ,, pausedAt:"+pausedAt);
    }

    @Override
    public void onApplicationStatusChanged(String appStatus) {
        AppLogger.d(TAG,"onApplicationStatusChanged " +
                "appStatus:"+appStatus +
                " ,, isFinishing:" + isFinishing() +
                " ,, mCoreMediaPlayer:"+mCoreMediaPlayer.isPlaying() +
                " ,, pausedAt:"+pausedAt);
    }

    @Override
    public void onVolumeChanged(double value, boolean isMute) {

    }

    @Override
    public void onApplicationDisconnected(int errorCode) {
        AppLogger.d(TAG,"onApplicationDisconnected " +
                "errorCode:"+errorCode +
                " ,, isFinishing:" + isFinishing() +
                " ,, mCoreMediaPlayer:"+mCoreMediaPlayer.isPlaying() +
                " ,, pausedAt:"+pausedAt);
        // Same recovery as onApplicationConnectionFailed, run when the receiver app disconnects
        // during a pending hand-off.
        if(!isFinishing() && mCoreMediaPlayer.isPaused() && pausedAt > 0){
            displayBusy(false);
            pausedAt = 0;
            mCoreMediaPlayer.resume();
        }
    }

    @Override
    public void onRemoteMediaPlayerMetadataUpdated() {

    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated() {

    }

    @Override
    public void onRemovedNamespace() {

    }

    @Override
    public void onDataMessageSendFailed(int errorCode) {

    }

    @Override
    public void onDataMessageReceived(String message) {

    }

    @Override
    public void onConnectionSuspended(int cause) {
        AppLogger.d(TAG,"onConnectionSuspended " +
                "cause:"+cause +
                " ,, isFinishing:" + isFinishing() +
                " ,, mCoreMediaPlayer:"+mCoreMediaPlayer.isPlaying() +
                " ,, pausedAt:"+pausedAt);
        // Same recovery when the cast connection is suspended while a hand-off is pending.
        if(!isFinishing() && mCoreMediaPlayer.isPaused() && pausedAt > 0){
            displayBusy(false);
            pausedAt = 0;
            mCoreMediaPlayer.resume();
        }
    }

    @Override
    public void onDisconnected() {
        AppLogger.d(TAG,"onDisconnected " +
                " isFinishing:" + isFinishing() +
                " ,, mCoreMediaPlayer:"+mCoreMediaPlayer.isPlaying() +
                " ,, pausedAt:"+pausedAt);
        // Same recovery when the second screen disconnects before its app connected.
        if(!isFinishing() && mCoreMediaPlayer.isPaused() && pausedAt > 0){
            displayBusy(false);
            pausedAt = 0;
            mCoreMediaPlayer.resume();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        AppLogger.d(TAG,"onConnectionFailed " +
                "result:"+result +
                " ,, isFinishing:" + isFinishing() +
                " ,, mCoreMediaPlayer:"+mCoreMediaPlayer.isPlaying() +
                " ,, pausedAt:"+pausedAt);
        // Same recovery when the cast connection cannot be established.
        if(!isFinishing() && mCoreMediaPlayer.isPaused() && pausedAt > 0){
            displayBusy(false);
            pausedAt = 0;
            mCoreMediaPlayer.resume();
        }
    }

    @Override
    public void onSecondScreenDeviceDetected(final SecondScreen secondScreen) {
    }

    @Override
    public void onSecondScreenAvailabilityChanged(final boolean available) {
        // The visibility change is posted to the UI thread, since view changes must be made there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (available)
                    mMediaRouteButton.setVisibility(View.VISIBLE);
                else
                    mMediaRouteButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onCastDeviceDetected(SecondScreen secondScreen) {
        // Only logs; detection alone does not change playback.
        AppLogger.d(TAG,"onCastDeviceDetected " +
                " isFinishing:" + isFinishing() +
                " ,, mCoreMediaPlayer:"+mCoreMediaPlayer.isPlaying());
    }
}
