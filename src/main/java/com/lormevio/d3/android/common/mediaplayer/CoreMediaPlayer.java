/*
 * Plays media in a VideoPlayerView, with or without DRM, and keeps a server-side playback session
 * informed of progress. play stores its arguments in a shared PlaySettings object. Unencrypted
 * content goes straight to MSG_BEGIN_PLAYBACK. Protected content walks the DrmManager through
 * initialize, register, requestLicense and play, with each DrmStatusListener callback posting the
 * next message to LicenseAndPlayHandler. Player and DRM failures pass through onError or
 * throwException into retryPlayback, which replays the stored settings after a growing delay.
 * While playing, a Handler loop and an optional Timer heartbeat report the position on an
 * executor, and stop reports the exit time, tears down the view and DRM, then drains the executor.
 */
package com.lormevio.d3.android.common.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.MediaController;

import com.lormevio.d3.android.common.mediaplayer.closedcaption.ClosedCaption;
import com.lormevio.d3.android.common.mediaplayer.closedcaption.ClosedCaptionListener;
import com.lormevio.d3.android.common.mediaplayer.closedcaption.SMIDocument;
import com.lormevio.d3.android.common.mediaplayer.closedcaption.TimecodedText;
import com.lormevio.d3.android.common.requests.DLPlaybackCallback;
import com.lormevio.d3.android.common.requests.DLPlaybackHttpRequest;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.drm.DrmManager;
import com.lormevio.d3.coresdk.android.drm.DrmManager.DRMScheme;
import com.lormevio.d3.coresdk.android.drm.DrmManagerFactory;
import com.lormevio.d3.coresdk.android.drm.DrmStatusListener;
import com.lormevio.d3.coresdk.android.drm.widevine.StandaloneWidevineDrmManager;
import com.lormevio.d3.coresdk.android.drm.widevine.WidevineDRMException;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.alroto.android.util.AppLogger;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the single receiver of player, DRM, seek, toggle and buffering events; play registers it
 * on the view and the DRM manager, and it forwards a simplified set of events to each
 * CoreMediaPlayerListener.
 */
public class CoreMediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        DrmStatusListener, D3MediaPlayer.OnSeekListener, D3MediaPlayer.OnTogglePlayListener, D3MediaPlayer.OnBufferingListener {


    /**
     * Used only for the free-space threshold in getWVStorageLocation, which compares against 25 *
     * KB = 25600 bytes.
     */
    private static final int KB = 1024;
    /**
     * Fallback server and key passed to DrmManager.initialize when
     * ResourceManager.IS_RESOURCE_MANAGER_ENABLED is false.
     */
    private static final String DEFAULT_DRM_SERVER = "https://drm.service.example/v1/dms/widevine";
    private static final String DEFAULT_PORTAL_KEY = "YOUR_PORTAL_KEY";
    // Handler Commands
    private static final int MSG_DRM_INITIALIZED = 100;
    /**
     * These codes are posted to LicenseAndPlayHandler; they only need to be distinct, because
     * reset removes queued messages by code.
     */
    private static final int MSG_REGISTRATION_SUCCESS = 101;
    private static final int MSG_LICENSE_RECEIVED = 102;
    private static final int MSG_BEGIN_PLAYBACK = 103;
    private static final int MSG_CANCEL_PLAYBACK = 104;
    /**
     * Static, so it is shared by every instance: throwException sets it on a DRM timeout, and the
     * one-shot retry listener reads and clears it when the DRM manager reports PlayStatus_Stopped.
     */
    private static  boolean setVideoPathNull=false;
    /**
     * Multiplied by the attempt number, so retries wait 2000, 4000 and 6000 ms.
     */
    private static final int RETRY_DELAY = 2000;
    /**
     * Upper bound for the blocking awaitTermination in stop; after it the executor is forced down
     * with shutdownNow.
     */
    private static final int TIMEOUT_IN_SEC = 60;
    /**
     * Default keep-alive period of 600000 ms, used when mSecDelay is 20 seconds or less.
     */
    private static final int HEART_BEAT_PERIOD = 600000;
    /**
     * Subtracted from the server keep-alive so the report is sent before the window ends; 120 s
     * becomes 100000 ms.
     */
    private static final int HEART_BEAT_GRACETIME_SEC = 20;
    /**
     * Each failure series may schedule at most this many retries before the error reaches
     * errorListener.
     */
    private static final int MAX_RETRY_COUNT = 3;
    /**
     * Public and static; it is read and reset only in the MSG_BEGIN_PLAYBACK step, where true
     * pauses the view instead of starting the keep-screen-on and caption work.
     */
    public static boolean aStopPlayback = false;
    private static final String TAG = CoreMediaPlayer.class.getSimpleName();
    private Context mContext;

    private UserSecurity userSecurity;
    // Local VideoView instance
    private VideoPlayerView mVideoView;
    /**
     * Falls back to the URI's encoded path when play is given a null media id; it is sent as the
     * stream id to DRM and in every session report.
     */
    private String mediaId;
    /**
     * Every report is skipped while this is null or empty; reportCompletion sets it back to null
     * once its stop request succeeds or fails.
     */
    private String sessionId;
    /**
     * Keep-alive seconds: play sets it from keepAliveSeconds and successful update responses
     * overwrite it, which changes the next progress-loop period.
     */
    private int mSecDelay;
    /**
     * Built once and then reposted by itself, so a second initDelay call reuses the same Runnable.
     */
    private Runnable mTimeoutRunner;
    /**
     * Held in a field so the callback can compare the response uuid with this request's UUID; a
     * later report replaces it, so only the newest request's responses are acted on.
     */
    private DLPlaybackHttpRequest dlPlaybackHttpRequest;
    /**
     * Same role as dlPlaybackHttpRequest, but for the heartbeat path in sendUpdatePlaybackRequest.
     */
    private DLPlaybackHttpRequest heartBeatPlaybackRequest;

    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private CoreMediaPlayerErrorListener errorListener;
    /**
     * Captured from onPrepared, onCompletion and onError; retryPlayback and throwException read
     * the position from it.
     */
    private MediaPlayer mediaPlayer;
    private String mProvider;
    /**
     * Only used to log the time between saveProgress calls.
     */
    private long lastTime;
    /**
     * Created lazily in play, and in sendUpdatePlaybackRequest, then shut down and set to null in
     * stop; the report methods do nothing while it is null or shut down.
     */
    private ExecutorService apiExecutorService;
    private ClosedCaption closedCaption;
    private DrmManager mDrmManager;
    public  MediaController mMediaController;
    /**
     * Receives the forwarded prepare, complete, play, pause, buffering and seek events in
     * insertion order; duplicates are kept and would be notified twice.
     */
    private LinkedList <CoreMediaPlayerListener> coreMediaPlayerListeners=new LinkedList<>();
    // Retry count for attempting to load a a given piece of media
    private int retryCount = 0;
    /**
     * Remembered so stop can unregister the DRM stream; stop sets it to null, so a second stop
     * skips the DRM teardown.
     */
    private Uri mCurrentUri;
    /**
     * Created on first use in initDelay; stop removes all of its callbacks, which ends the
     * progress loop.
     */
    private Handler mTimeoutHandler;
    /**
     * The delayed attempt built by retryPlayback; it is replaced on every new retry.
     */
    private Runnable retryPlayRunnable;
    /**
     * True from the moment a retry is posted until it runs or clearRetryHandler runs; while it is
     * set, further errors are treated as duplicates and dropped.
     */
    private boolean hasPendingMessages = false;
    /**
     * Created once in the constructor; clearRetryHandler empties it.
     */
    private Handler retryPlayHandler;
    /**
     * Holds the first error of a retry series, so the listener receives the original cause rather
     * than the last retry's error when retries run out.
     */
    private Exception currentException;
    /**
     * Created once and reused across play calls; reset clears queued messages and the cancel flag
     * before each new attempt.
     */
    private LicenseAndPlayHandler licenseAndPlayHandler = null;  // Handler for listening to license and playback events
    /**
     * This is the same object the handler reads, so position updates from pause, seek, stop and
     * the heartbeat are used by the next retry or resume.
     */
    private PlaySettings playSettings = new PlaySettings();
    /**
     * Derived from the media URI by getClosedCaptionUri; it is null when the path has no dot.
     */
    private String mClosedCaptionPath;
    /**
     * Delays resetCallable by 30 s after a prepare that followed a retry; retryPlayback cancels it
     * before counting another attempt.
     */
    private Handler resetCounterHandler;
    /**
     * Lets a drag that fires several seek starts notify onSeekBegin once, and pairs it with one
     * onSeekComplete.
     */
    private boolean isSeeking = false;
    /**
     * Replaced, not reused, by startHeartBeatUpdate, because a cancelled Timer cannot schedule
     * again.
     */
    private Timer heartBeatTimer =new Timer();
    /**
     * Guards startHeartBeatUpdate against scheduling twice; stopHeartBeatUpdate clears it.
     */
    boolean isHeartBeatStarted=false;
    private boolean stoppedForError;
    private boolean isStartReportPlayback=true;

    /**
     * Set true by play when a non-empty session id is given; no code in this class sets it back to
     * false.
     */
    public boolean featurePlaybackStarted = false;
    /**
     * Needed for the MediaController context and for runOnUiThread in the begin-playback step;
     * clearMemoryleaks sets it to null.
     */
    Activity mActivity;
    /**
     * Runs 30 s after a successful prepare and clears the retry count and the first exception, so
     * a later failure starts a fresh series of three retries.
     */
    private Runnable resetCallable;




    /**
     * The Handlers created here, including LicenseAndPlayHandler, bind to the constructing
     * thread's Looper, so construction must happen on a Looper thread, and every DRM step and
     * retry then runs on that thread.
     */
    public CoreMediaPlayer(Activity mActivity, Context mContext, VideoPlayerView playerView, int secDelay, String provider) {
        AppLogger.d(TAG, "Core Media Player created " + Thread.currentThread());
        this.mContext = mContext;
        this.mVideoView = playerView;
        this.mSecDelay = secDelay;
        this.mProvider = provider;

        closedCaption = new ClosedCaption();
        if (licenseAndPlayHandler == null)
            licenseAndPlayHandler = new LicenseAndPlayHandler();

        if (resetCounterHandler==null)
        {
            resetCounterHandler = new Handler();
        }

        if (retryPlayHandler == null) {
            AppLogger.d(TAG, "Retry handler created");
            retryPlayHandler = new Handler();
        }



        // Clearing currentException together with the count keeps the next failure series from
        // reporting a cause left over from an earlier one.
        resetCallable = new Runnable() {
            @Override
            public void run() {
                AppLogger.d(TAG, "Resetting the retry counter ");
                resetRetryCount();
                currentException = null;

            }
        };
        currentException = null;
        // mActivity must be assigned before initVideoView, which builds the MediaController from
        // it.
        this.mActivity=mActivity;
        // Initialize VideoView with a media controller
        initVideoView();
    }

    private void initVideoView() {
        AppLogger.d(TAG, "Init Video View");


       // The anonymous controller ties the system UI to its own visibility: show makes the system
       // UI visible, and hide hides the navigation bar and dispatches View.GONE.
       mMediaController = new MediaController(mActivity) {
            @Override
            public void show() {
                mVideoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                super.show();
            }

            @Override
            public void hide() {
                super.hide();
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                mVideoView.setSystemUiVisibility(uiOptions);
                dispatchSystemUiVisibilityChanged(View.GONE);
            }
        };


        // Anchoring to the view places the controller over the video, and registering it lets the
        // view show it on touch.
        mMediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.setClickable(true);

    }
    public MediaController getMediaController(){
        AppLogger.d(TAG,"getMediaController called");
        return mMediaController;
    }

    /**
     * Returns false when there is no view, or when the player throws IllegalStateException, which
     * happens when it is queried after release or in another state that does not allow it.
     */
    public boolean isPlaying() {
        boolean result = false;
        try {
            if (mVideoView != null) {
                AppLogger.d(TAG, new StringBuilder().append("is Playing called - ").append(mVideoView.isPlaying()).append("     ").append(mVideoView).append("      ")
                        .append(mediaPlayer == null ? "" : mediaPlayer).toString());
                result = mVideoView.isPlaying();
            }
            else {
                AppLogger.d(TAG, "is Playing called. VideoView is null. Returning false");
            }
        }catch(IllegalStateException e){
            AppLogger.w(TAG, "MediaPlayer threw IllegalStateException. isPlaying() was possibly called after MediaPlayer finished == true ");
        }

        return result;
    }

    /**
     * Shortcut for unencrypted content: the URL string doubles as the media id, the license token
     * is empty, playback starts at 0, and no session is reported.
     */
    public void play(String URL, UserSecurity userSecurity) {
        play(URL, "", Uri.parse(URL), DRMScheme.None, 0, null, 0, userSecurity);
    }

    /**
     * Converts the URL string to a Uri and delegates; every public play call ends in the private
     * overload.
     */
    public void play(String mediaId, String licenseToken, String URL, DRMScheme drmScheme, int lastPlayTimeOffset, String sessionId, int keepAliveSeconds,UserSecurity userSecurity) {
        play(mediaId, licenseToken, Uri.parse(URL), drmScheme, lastPlayTimeOffset, sessionId,keepAliveSeconds,userSecurity);
    }

    /**
     * @param uri                  path to video
     * @param drmScheme            drm type for the media item
     * @param currentPositionInMillis   position for playback to resume at
     */

    private void play(String mediaId, String licenseToken, Uri uri, DRMScheme drmScheme, int currentPositionInMillis, String sessionId, int keepAliveSeconds,UserSecurity userSecurity) {

        // Set default DrmManager using factory method.
        mDrmManager = DrmManagerFactory.getDrmManager(mContext,uri.toString());
        // The factory chooses the manager from the URI, and this object becomes its status
        // listener so that each DRM callback advances LicenseAndPlayHandler.
        mDrmManager.setDrmStatusListener(this);
        stoppedForError = false;

        // Remove listeners left over from a previous play call
        mVideoView.setOnErrorListener(null);
        // A retry calls play again, so the toggle and buffering listeners are removed before being
        // added, which stops each event from being forwarded twice.
        mVideoView.removeOnTogglePlayListener(this);
        mVideoView.removeOnBufferingListener(this);
        mVideoView.setVisibility(View.INVISIBLE);
        mVideoView.setVisibility(View.VISIBLE);
        AppLogger.d(TAG, "Play method called videoView is " + mVideoView);
        String oldpath = uri.toString();
        if (oldpath.endsWith(".wvm")) {
            AppLogger.i(TAG, "Replacing http:// path with widevine://");
            String newpath = oldpath.replace("http://", "widevine://");
            uri = Uri.parse(newpath);
        }

        // The whole snapshot is what a retry replays; obtainedDRM and isRetryMode are reset so
        // that a new attempt starts licensing from scratch.
        playSettings.mediaId = mediaId;
        // Store play settings in case retry is required
        playSettings.licenseToken = licenseToken;
        playSettings.uri = uri;
        // unprotectedUri starts as the request URI; for DRM content the license step replaces it
        // with the URI that mDrmManager.play returns.
        playSettings.unprotectedUri = uri;
        playSettings.drmScheme = drmScheme;
        playSettings.currentPositionInMillis = currentPositionInMillis;
        playSettings.sessionId = sessionId;
        playSettings.keepAliveSeconds = keepAliveSeconds;
        playSettings.userSecurity =  userSecurity;
        playSettings.obtainedDRM = false;
        playSettings.isRetryMode = false;


        AppLogger.d(TAG, "play(Uri uri, DRMScheme drmScheme, int currentPosition, Media aMedia)");
        AppLogger.d(TAG, "uri: " + uri);
        AppLogger.d(TAG, "drmScheme: " + drmScheme);
        AppLogger.d(TAG, "currentPosition: " + currentPositionInMillis);
        AppLogger.d(TAG, "Play call sessionID: " + sessionId);

        // stop shuts the executor down and sets it to null, so the first play after a stop creates
        // a new pool.
        if (apiExecutorService == null)
            apiExecutorService = Executors.newCachedThreadPool();

        this.mediaId = mediaId != null ? mediaId : uri.getEncodedPath();
        this.sessionId = sessionId;
        this.mSecDelay = keepAliveSeconds;
        this.userSecurity =  userSecurity;
        // A fresh UserSecurity is filled by merge from the argument, so stop can null this field
        // while playSettings.userSecurity keeps the original for retries.
        if (userSecurity!=null){
            this.userSecurity = new UserSecurity();
            this.userSecurity.merge(userSecurity);
        }


        AppLogger.d(TAG, "featurePlaybackStarted logic sessionId is " + sessionId);
        // equalsIgnoreCase with an empty literal is just a non-empty check on the session id.
        if (sessionId != null && !sessionId.equalsIgnoreCase(""))
            featurePlaybackStarted = true;

        mCurrentUri = uri;
        // Captions are fetched later, in the begin-playback step, from this derived path.
        mClosedCaptionPath = getClosedCaptionUri(uri.toString());
        AppLogger.d(TAG, "Closed Caption path " + mClosedCaptionPath);
        // Registered after the old listeners were removed above, so this object receives the new
        // attempt's prepare, completion, error, toggle, buffering and seek events.
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.addOnTogglePlayListener(this);
        mVideoView.addOnBufferingListener(this);
        mVideoView.addOnSeekListener(this);
        // Paired with releaseLock(3) in stop; each play attempt acquires it again.
        D3Utils.getInstance().acquireLock(3);

        AppLogger.d(TAG, "Resetting cancel");
        // The handler reads the same PlaySettings instance, and reset drops messages queued by an
        // earlier attempt and clears a cancel left by an earlier stop, so that cancel cannot block
        // this play.
        licenseAndPlayHandler.playSettings = playSettings;
        licenseAndPlayHandler.reset();

        AppLogger.d(TAG, "licenseAndPlayHandler created " + licenseAndPlayHandler);
        // A null or Unsupported scheme raises error 1000 with scenario 9000 through
        // throwException, which may schedule a retry before the error reaches the listener.
        if (drmScheme == null || DRMScheme.Unsupported == drmScheme) {
            AppLogger.e(TAG, "Unsupported DRMScheme: " + (drmScheme != null ? drmScheme.toString() : "null"));
            WidevineDRMException wde = new WidevineDRMException(1000, "Attempted to obtain a license for unsupported DRM");
            wde.scenarioCode=9000;
            throwException(wde);

        } else if (DRMScheme.None == drmScheme) {
            // Unencrypted content skips all DRM steps and goes straight to setting the video path.
            AppLogger.d(TAG, "Attempting to playback unencrypted content");
            // Begin playback immediately
            licenseAndPlayHandler.sendEmptyMessage(MSG_BEGIN_PLAYBACK);
        } else {
            // An already-initialized manager skips initialize and enters the chain at registration
            // through MSG_DRM_INITIALIZED.
            if (!mDrmManager.isInitialized()) {
                AppLogger.d(TAG, "DRM Manager is not initialized : Calling initialize");
                initializeDRMManager(licenseToken);
            } else {
                AppLogger.d(TAG, "DRM Manager is already initialized : Sending Message to continue with licensing");
                licenseAndPlayHandler.sendEmptyMessage(MSG_DRM_INITIALIZED);
            }
        }
    }

    private String getClosedCaptionUri(String videoPath) {
        AppLogger.d(TAG, "get Closed Caption URi");
        String s = videoPath.replaceAll("widevine://", "http://");
        int index = s.lastIndexOf(".");
        return index > -1 ? s.substring(0, index) + ".smi" : null;
    }

    /**
     * The order matters: cancel further DRM steps, stop the progress loop, capture the position,
     * queue the exit report, then stop captions, the view and DRM, and finally drain the executor
     * so the queued report can still run. The drain blocks the calling thread for up to 60 s.
     */
    public void stop(boolean isError) {

        ReportingManagerFactory.getInstance().tryPostStoptEvent();

        stoppedForError = isError;

        // Release the playback wake lock
        D3Utils.getInstance().releaseLock(3);


        // Send a stop message to licenseAndPlay handler to prevent any retry attempts from firing.
        try {
            if (licenseAndPlayHandler != null) {
                // The cancel is queued, so cancelRequested becomes true only after the messages
                // ahead of it are handled; after that, every message is ignored until play calls
                // reset.
                licenseAndPlayHandler.sendEmptyMessage(MSG_CANCEL_PLAYBACK);
            }

            if (mTimeoutHandler != null) {
                // Removing every callback ends the initDelay loop, which would otherwise repost
                // itself indefinitely.
                mTimeoutHandler.removeCallbacksAndMessages(null);
            }

            try {
                if (mediaPlayer != null) {
                    // If the player refuses getCurrentPosition, the previously stored position is
                    // kept and reported instead.
                    playSettings.currentPositionInMillis = mediaPlayer.getCurrentPosition();
                }

                AppLogger.d(TAG, "currentPosition " + playSettings.currentPositionInMillis);
            } catch (Exception ex) {
                AppLogger.w(TAG, "MediaPlayer state does not allow getCurrentPositon.. set to 0 and report last known good time.");
            }

            AppLogger.d("USR","UserSecurity before call " + userSecurity + "  UserId  "+ (userSecurity!=null?userSecurity.getUserID():"is null") );

            // reportCompletion only queues work when the executor is live and a session id is set,
            // so unreported content sends nothing here.
            if (playSettings.currentPositionInMillis >= 0) {
                // Report exit time.
                reportCompletion(playSettings.currentPositionInMillis);
            }
            AppLogger.d(TAG,"calling stopCaptioning");
            //Stop timed text generation
            stopCaptioning();
            AppLogger.d(TAG,"calling stopCaptioning call over");

            AppLogger.d(TAG, "mDrmManager is " + (mDrmManager == null ? "null" : mDrmManager.isInitialized()) + "&& mCurrentUri != null" + mCurrentUri);
            try {

                if (mVideoView != null) {
                    mVideoView.stopPlayback();
                    AppLogger.d(TAG,"calling mVideoView.setVideoURI null");
                    // Clearing the URI after stopPlayback detaches the view from the stream before
                    // the DRM manager is terminated below.
                    mVideoView.setVideoURI(null);
                    AppLogger.e(TAG,"calling mVideoView.setVideoURI OVER");
                }

                AppLogger.d(TAG,"calling mVideoView.stopPlayback() call over");


            } catch (Exception ex) {
                // The player reference is dropped so later calls do not query a player that failed
                // to stop.
                mediaPlayer = null;
                AppLogger.w(TAG, "Issue in mVideoView.stopPlayback();");
            }
                // Teardown runs only for an initialized manager with a known stream; mCurrentUri
                // is set to null just after, so a second stop skips it.
                if (mDrmManager != null && mDrmManager.isInitialized() && mCurrentUri != null) {
                    mDrmManager.stop();
                    mDrmManager.unregister(mCurrentUri.toString());
                    mDrmManager.terminate();

                    AppLogger.d(TAG, "drm manager properly closed");
                }


            mCurrentUri = null;
        } finally {
            // shutdown still lets the tasks already submitted, such as the exit report, finish;
            // shutdownNow runs when the wait times out or is interrupted, and the field is set to
            // null so later reports are skipped until the next play.
            if (apiExecutorService != null) {
                apiExecutorService.shutdown();
                try {
                    if (!apiExecutorService.awaitTermination(TIMEOUT_IN_SEC, TimeUnit.SECONDS)) {
                        apiExecutorService.shutdownNow();
                    }
                } catch (Exception ime) {
                    AppLogger.e(TAG, "Interrupted during Executor shutdown....");
                    if (apiExecutorService != null)
                        apiExecutorService.shutdownNow();
                    ime.printStackTrace();
                } finally {
                    apiExecutorService = null;
                }
            }
            AppLogger.d(TAG, "clearing local copy of usersecurity");
            // Cleared after the executor wait, because the report tasks read this field when they
            // run rather than when they are queued.
            userSecurity = null;
        }
    }

    /**
     * Drops the listener references and the activity that this object and the DRM manager hold;
     * play needs mActivity again in its begin-playback step.
     */
    public void clearMemoryleaks() {
        setCompletionListener(null);
        setErrorListener(null);
        setPreparedListener(null);
        setClosedCaptionListener(null);
        if (mDrmManager != null)
            mDrmManager.setDrmStatusListener(null);
        if (mediaPlayer != null) {
            mediaPlayer.setOnBufferingUpdateListener(null);
        }
        this.mActivity=null;

    }

    /**
     * Cancels a scheduled retry and clears the flag, so the next error can schedule a new one.
     */
    private void clearRetryHandler() {
        AppLogger.d(TAG, "Remove callbacks and messagaes ");
        retryPlayHandler.removeCallbacksAndMessages(null);
        hasPendingMessages = false;
    }
    /**
     * Forwards the prepare to both listener kinds, schedules the 30 s retry-count reset when this
     * prepare followed a retry, and posts the resume seek 1 ms later on a Handler bound to the
     * current thread.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        AppLogger.d(TAG, "on Prepared called "+ mp);
        mediaPlayer = mp;
        if (closedCaption != null)
            closedCaption.setMediaPlayer(mVideoView);

        // Forward onPrepared event to registered listener (if any)
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }


        for (CoreMediaPlayerListener listener : coreMediaPlayerListeners) {
            listener.onPrepared();
        }



        // After 30 seconds reset every thing.
        if (retryCount > 0)
            resetCounterHandler.postDelayed(resetCallable, 30 * 1000);

        // Seek to the stored resume position
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Seeks only to a positive saved position that differs from the current one; a
                // saved 90000 ms resumes at 1:30, and 0 starts from the beginning.
                if (playSettings.currentPositionInMillis > 0 && playSettings.currentPositionInMillis != mVideoView.getCurrentPosition()) {
                    AppLogger.d(TAG, "seek to " + playSettings.currentPositionInMillis + " total duration = " + mVideoView.getDuration());
                    mVideoView.seekTo(playSettings.currentPositionInMillis);
                }
            }
        }, 1);
        AppLogger.i(TAG, "In OnPrepared");
    }

    /**
     * stop(false) runs before the listeners are told, so the exit report is queued and the view
     * and DRM are released by the time onComplete fires.
     */
    @Override

    public void onCompletion(MediaPlayer mp) {

        AppLogger.d(TAG, "on Completion called");

        mediaPlayer = mp;
        stop(false);

        // If listener has been set forward completion event.
        if (completionListener != null) {
            completionListener.onCompletion(mp);
        }

        for (CoreMediaPlayerListener listener : coreMediaPlayerListeners) {
            listener.onComplete();
        }

    }


    /**
     * Initialized continues with registration. Failed first checks for the two standard errors;
     * otherwise a native manager hands error 2028 to retryUsingSBMP4Stream, and any other manager
     * raises 2022 through the retry path. Terminated releases the player and may restart play.
     */
    public void onInitializeStatusUpdate(InitializeStatus initializedStatus, Map<String, String> attributes) {
        AppLogger.d(TAG, "Widevine initialize Status update " + initializedStatus);
        logStatusUpdate(attributes);

        if (initializedStatus == InitializeStatus.InitializeStatus_Initialized) {
            // When initialized then begin licensing process
            licenseAndPlayHandler.sendEmptyMessage(MSG_DRM_INITIALIZED);

        } else if (initializedStatus == InitializeStatus.InitializeStatus_Failed) {

            if (!checkStandardErrors(attributes)) {
                if (DrmManagerFactory.isInstanceOf(mDrmManager, DrmManagerFactory.DRMManagerType.NATIVE_DRM_MANAGER)) {
                    retryUsingSBMP4Stream(new WidevineDRMException(2028, ""));
                } else {
                    WidevineDRMException wvmEx = new WidevineDRMException(2022,
                            getWVError(attributes, "Widevine Licensing Error (Custom) : Initailize Status Failed."));
                    throwException(wvmEx);
                }
            }
        } else if (initializedStatus == InitializeStatus.InitializeStatus_Terminated) {
            // Only a player that reached prepare, completion or error is torn down; without one,
            // this step only clears the retry handler.
            AppLogger.d(TAG, "is mediaplyer null? " + mediaPlayer);
            if (mediaPlayer != null) {
                AppLogger.d(TAG, "calling mVideoView.stopPlayback() on new handler thread");
                AppLogger.d(TAG, "mVideoView.isPaused() " + mVideoView.isPaused());
                AppLogger.d(TAG, "mVideoView.isPlaying " + isPlaying());
                AppLogger.d(TAG, "mVideoView.isPrepared() " + mVideoView.isPrepared());
                AppLogger.d(TAG, "mVideoView.isSeeking() " + mVideoView.isSeeking());
                // A player that is still playing is reset in place; otherwise the view is stopped
                // and every listener is detached so that late callbacks from the terminated
                // session are ignored.
                if (isPlaying()) {
                    AppLogger.d(TAG, "mediaPlayer.reset() ");
                    try {
                        mediaPlayer.reset();
                    } catch (Exception ex) {
                        mediaPlayer = null;
                        AppLogger.w(TAG, "Issue in mediaPlayer.reset();");
                    }
                    AppLogger.d(TAG, "mediaPlayer.reset() call over");

                } else {
                    AppLogger.d(TAG, "mVideoView.stopPlayback() ");
                    try {
                        mVideoView.stopPlayback();
                        AppLogger.d(TAG, "calling mVideoView.stopPlayback() call over");
                    } catch (Exception ex) {
                        mediaPlayer = null;
                        AppLogger.w(TAG, "Issue in mVideoView.stopPlayback(); " + ex);
                    }
                    mDrmManager.setDrmStatusListener(null);
                    mVideoView.setOnPreparedListener(null);
                    mVideoView.setOnCompletionListener(null);
                    mVideoView.setOnErrorListener(null);
                    mediaPlayer = null;

                }

                AppLogger.d(TAG, "media player released ");


            }
            // A retry scheduled before termination is dropped, since the replay below and any new
            // play start from the stored settings.
            clearRetryHandler();

            // When isRetryMode is set, the stored settings are replayed, including the position
            // saved at the last error, stop or heartbeat.
            if (playSettings.isRetryMode) {
                AppLogger.i(TAG, "In retry Mode : Calling play " + Thread.currentThread().getName());
                play(playSettings.mediaId, playSettings.licenseToken, playSettings.uri, playSettings.drmScheme, playSettings.currentPositionInMillis,
                        playSettings.sessionId, playSettings.keepAliveSeconds, playSettings.userSecurity);
            }
        }

    }

    /**
     * A received license triggers mDrmManager.play through the handler; a failure raises 2023 with
     * scenario 8800 unless checkStandardErrors already reported it.
     */
    public void onLicenseStatusUpdate(LicenseStatus licenseStatus, Map<String, String> attributes) {
        AppLogger.d(TAG, "Widevine license Status update " + licenseStatus);

        logStatusUpdate(attributes);

        if (licenseStatus == LicenseStatus.LicenseStatus_Received) {
            licenseAndPlayHandler.sendEmptyMessage(MSG_LICENSE_RECEIVED);

        } else if (licenseStatus == LicenseStatus.LicenseStatus_Failed) {
            if (!checkStandardErrors(attributes)) {
                WidevineDRMException wvmEx = new WidevineDRMException(2023,
                        getWVError(attributes, "Widevine Licensing Error (Custom) : License Status Failed "));
                wvmEx.scenarioCode=8800;
                throwException(wvmEx);
            }
        }

    }

    /**
     * Failed always raises 2025 with scenario 8900; Stopped raises the same error only when the
     * attributes carry WVErrorKey, so an ordinary stop stays silent.
     */
    public void onPlaybackStatusUpdate(PlayStatus playbackStatus, Map<String, String> attributes) {
        AppLogger.d(TAG, "Widevine Playback Status update " + playbackStatus);
        if (attributes != null && attributes.containsKey("WVErrorKey"))
            AppLogger.d(TAG, "Widevine attributes.containsKey(WVErrorKey) " + attributes.containsKey("WVErrorKey"));
        logStatusUpdate(attributes);
        if (playbackStatus == PlayStatus.PlayStatus_Failed) {
            if (!checkStandardErrors(attributes)) {
                WidevineDRMException wde = new WidevineDRMException(2025,
                        getWVError(attributes, "Widevine Error (Custom) : Widevine playback failed. "));
                wde.scenarioCode=8900;
                throwException(wde);
            }
        }else if(playbackStatus== PlayStatus.PlayStatus_Stopped){
            if (attributes != null && attributes.containsKey("WVErrorKey")){
                WidevineDRMException wde = new WidevineDRMException(2025,
                        getWVError(attributes, "Widevine Error (Custom) : Widevine playback stopped. "));
                wde.scenarioCode=8900;

                throwException(wde);
            }
        }
    }

    /**
     * Registered moves on to requestLicense; Failed is handled like an initialize failure but with
     * error 2024, and a native manager again goes to retryUsingSBMP4Stream with 2028.
     */
    public void onRegistrationStatusUpdate(RegistrationStatus registrationStatus, Map<String, String> attributes) {
        AppLogger.d(TAG, "Widevine registration Status update " + registrationStatus);

        logStatusUpdate(attributes);

        if (registrationStatus == RegistrationStatus.RegistrationStatus_Registered) {
            licenseAndPlayHandler.sendEmptyMessage(MSG_REGISTRATION_SUCCESS);
        } else if (registrationStatus == RegistrationStatus.RegistrationStatus_Failed) {
            if (!checkStandardErrors(attributes)) {
                // Native DRM manager: hand the failure to the listener for an SBMP4 stream retry
                if (DrmManagerFactory.isInstanceOf(mDrmManager, DrmManagerFactory.DRMManagerType.NATIVE_DRM_MANAGER)) {

                    retryUsingSBMP4Stream(new WidevineDRMException(2028, ""));
                } else {
                    WidevineDRMException wvmEx = new WidevineDRMException(2024,
                            getWVError(attributes, "Widevine Licensing Error (Custom) : Registration Status Failed "));
                    throwException(wvmEx);
                }
            }
        }
    }

    /**
     * Reads CUSTOM_WV_ERROR: the string 2026 raises that code with scenario 8600, and 2027 raises
     * it with scenario 8500. It returns true when it raised one, so the caller skips its generic
     * error; a null map or any other value returns false.
     */
    private boolean checkStandardErrors(Map<String, String> attributes) {

        AppLogger.d(TAG, "Check Standard error");
        if (attributes != null) {
            String errorValue = attributes.get("CUSTOM_WV_ERROR");
            AppLogger.d(TAG, "Custom DRM Error value " + errorValue);
            if (errorValue != null && String.valueOf(2026).equals(errorValue)) {
                WidevineDRMException wde = new WidevineDRMException(2026,
                        getWVError(attributes, "Widevine Error (Custom) : DRM Manager found no connection. "));
                wde.scenarioCode=8600;

                throwException(wde);
                return true;
            } else if (errorValue != null && String.valueOf(2027).equals(errorValue)) {
                WidevineDRMException wde = new WidevineDRMException(2027,
                        getWVError(attributes, "Widevine Error (Custom) : DRM Manager found no storage. "));
                wde.scenarioCode=8500;
                throwException(wde);
                return true;
            }
        }
        return false;
    }




    /**
     * Schedules no retry and leaves retryCount untouched: it reports the exit position and passes
     * the exception, tagged with scenario 8100, to errorListener. Without a listener, only the
     * report is sent.
     */
    private void retryUsingSBMP4Stream(WidevineDRMException widevineDrmException) {

        if (playSettings.currentPositionInMillis >= 0) {
            // Report exit time.
            reportCompletion(playSettings.currentPositionInMillis);
        }

        if (errorListener != null) {
            AppLogger.e(TAG, "Calling throwException with exception = " + retryCount);
            widevineDrmException.scenarioCode=8100;

            errorListener.onCoreMediaPlayerError(widevineDrmException);
        }
    }

    /**
     * Called by resetCallable 30 s after a good prepare, and public so owners can clear it too.
     */
    public void resetRetryCount() {
        retryCount = 0;
    }


    /**
     * Stores the position before pausing so that a later retry or stop uses it.
     */
    public void pause() {
        playSettings.currentPositionInMillis = mVideoView.getCurrentPosition();
        mVideoView.pause();
    }

    public void resume() {
        mVideoView.resume();
    }


    /**
     * Schedules a replay of the stored settings when fewer than three retries were made and none
     * is pending. It returns true when one is scheduled, and false otherwise so the caller can
     * report the error.
     */
    private boolean retryPlayback(MediaPlayer mp, int what, int extra) {


        AppLogger.d(TAG, "retry Count " + retryCount);

        // Both checks are needed: the count bounds the series, and the pending flag collapses an
        // onError and a DRM error that arrive for the same failure into a single attempt.
        if (retryCount < MAX_RETRY_COUNT && !hasPendingMessages) {  // Max number of times to reattempt playback on error.s

            if (errorListener != null) {
                errorListener.onRetryAfterException();
            }
            // Called here only for its network logging; the result is not used.
            checkNetwork();

            // Cancelling the pending 30 s reset keeps the count growing across this series instead
            // of dropping back to zero mid-retry.
            if (resetCounterHandler != null) {
                AppLogger.d(TAG, "Remove the reset callback");
                resetCounterHandler.removeCallbacksAndMessages(null);
            }

            // The count is raised before the delay is computed, so attempts 1, 2 and 3 wait 2000,
            // 4000 and 6000 ms.
            retryCount++;


            AppLogger.i(TAG, "Error occurred (what, extra) : (" + what + ", " + extra + ")");
            AppLogger.i(TAG, "Attempting to restart : #" + retryCount);

            // If it is available store the current position for resume
            if (mp != null) {
                // A zero position is not stored, so a player reset to 0 does not erase the last
                // known resume point.
                try {
                    if (mp.getCurrentPosition() != 0)
                        playSettings.currentPositionInMillis = mp.getCurrentPosition();
                } catch (Exception ex) {
                    AppLogger.w(TAG, "retryPlayback : MediaPlayer state does not allow getCurrentPositon.. set to 0 and report last known good time.");
                }
            }

            // Runs on retryPlayHandler's thread; it installs a one-shot DRM listener that handles
            // the next callback and then restores this object as the listener.
            retryPlayRunnable = new Runnable() {
                @Override
                public void run() {

                    AppLogger.i(TAG, "Called run at " + new Date() + "   " + retryCount);
                    hasPendingMessages = false; // Done waiting
                    // Every branch of the one-shot listener restores CoreMediaPlayer.this after
                    // handling, so only the first DRM callback after the retry takes this special
                    // path.
                    mDrmManager.setDrmStatusListener(new DrmStatusListener() {
                        @Override
                        public void onPlaybackStatusUpdate(PlayStatus initializedStatusUpdateType, Map<String, String> map) {
                            AppLogger.d(TAG, "Retry DRM Handler on Playstatus update " + initializedStatusUpdateType);
                            // A Stopped status here answers the stop issued below, so playback
                            // resumes from MSG_LICENSE_RECEIVED, reusing the license already
                            // obtained instead of repeating initialize and register.
                            if(initializedStatusUpdateType== PlayStatus.PlayStatus_Stopped){
                                AppLogger.d(TAG,"Handled the stop call.");
                                try{
                                    // The video path is cleared only when throwException flagged a
                                    // DRM timeout; the flag is reset whether or not that call
                                    // succeeds.
                                    if(CoreMediaPlayer.setVideoPathNull){
                                        AppLogger.d(TAG,"Setting video path NULL in CoreMediaPlayer");
                                        mVideoView.setVideoPath("");
                                        AppLogger.d(TAG,"Setting VideoPath empty done");
                                    }
                                }catch(Exception ex){
                                    AppLogger.d(TAG,"Exception setting VideoPath empty");
                                }
                                setVideoPathNull=false;

                                licenseAndPlayHandler.sendEmptyMessage(MSG_LICENSE_RECEIVED);
                            }else{
                                AppLogger.d(TAG, "Defer the callback to the core media player.");
                                // Any status other than Stopped is handled exactly as the main
                                // listener would handle it.
                                CoreMediaPlayer.this.onPlaybackStatusUpdate(initializedStatusUpdateType, map);
                            }
                            mDrmManager.setDrmStatusListener(CoreMediaPlayer.this);
                        }

                        @Override
                        public void onInitializeStatusUpdate(InitializeStatus initializedStatusUpdateType, Map<String, String> map) {
                            AppLogger.d(TAG, "Retry DRM Handler on Init update " + initializedStatusUpdateType);
                            CoreMediaPlayer.this.onInitializeStatusUpdate(initializedStatusUpdateType,map);
                            mDrmManager.setDrmStatusListener(CoreMediaPlayer.this);
                        }

                        @Override
                        public void onRegistrationStatusUpdate(RegistrationStatus registrationStatus, Map<String, String> map) {
                            AppLogger.d(TAG, "Retry DRM Handler on Registraton status update " + registrationStatus);
                            CoreMediaPlayer.this.onRegistrationStatusUpdate(registrationStatus,map);
                            mDrmManager.setDrmStatusListener(CoreMediaPlayer.this);
                        }

                        @Override
                        public void onLicenseStatusUpdate(LicenseStatus licenseStatusUpdateType, Map<String, String> map) {

                            // License updates during a retry are dropped; the main listener is
                            // restored for later callbacks.
                            AppLogger.d(TAG, "Retry DRM Handler on Status update " + licenseStatusUpdateType);
                            // Not forwarded; only the main listener is restored.
                            mDrmManager.setDrmStatusListener(CoreMediaPlayer.this);
                        }
                    });

                    // If the scheme is supported and we have obtained DRM then stop.
                    if ((playSettings.drmScheme!= DRMScheme.None) && (playSettings.obtainedDRM)) {
                        // With a license already held, stopping the manager triggers the Stopped
                        // path above; otherwise the whole play sequence runs again from the stored
                        // settings.
                        mDrmManager.stop();

                    } else {
                        play(playSettings.mediaId, playSettings.licenseToken, playSettings.uri, playSettings.drmScheme, playSettings.currentPositionInMillis, playSettings.sessionId,
                                playSettings.keepAliveSeconds, playSettings.userSecurity);

                    }
                }
            };

            AppLogger.i(TAG, "playSettings.currentPositionInMillis " + playSettings.currentPositionInMillis);
            AppLogger.i(TAG, "RUNF Schedule at " + new Date() + " for " + retryCount * RETRY_DELAY);
            AppLogger.d(TAG, "Posting message to run after  " + retryCount * RETRY_DELAY);
            // The flag is set right after posting on the same thread, so no error handled on this
            // thread can slip in between.
            retryPlayHandler.postDelayed(retryPlayRunnable, retryCount * RETRY_DELAY);
            hasPendingMessages = true;

            return true;
        } else {
            return false;
        }
    }






    /**
     * Returns true when a retry is scheduled or already pending, which treats the error as
     * handled. Otherwise the error listener decides the return value, and it is false when there
     * is none.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        AppLogger.d(TAG, "on Error called ");
        mediaPlayer = mp;
        AppLogger.e(TAG, "On Error (what, extra )  " + what + "  " + extra);
        // Only the first error of a series is kept as currentException; the final listener call
        // below builds a new PlaybackException from this error's codes.
        if (retryCount == 0)
            currentException = new PlaybackException(what, extra, 8000);

        // only call retry playback if we do not have any pending message.. as we will aggregate the two calls
        if (!hasPendingMessages && !retryPlayback(mp, what, extra)) {
            // If listener has been set forward onError event.
            if (errorListener != null) {
                AppLogger.e(TAG, "Calling onError with exception = " + what + "   " + extra);
                return errorListener.onCoreMediaPlayerError(new PlaybackException(what, extra, 8000));
            } else {
                return false;
            }

        }

        return true;
    }

    /**
     * Central path for DRM and setup errors: it applies the timeout rule, drops duplicates while a
     * retry is pending, tries retryPlayback, and otherwise reports the first error of the series.
     * It returns false only for a dropped duplicate.
     */
    public boolean throwException(Exception exception) {

        AppLogger.e(TAG, "Calling throwException with exception = " + exception.getMessage() + "   " + hasPendingMessages);

        // Applies only to a message containing timeout from a standalone manager: in
        // LandscapeMediaPlayerActivity with no network, retries are exhausted at once; in any
        // other activity, the static flag makes the next retry clear the video path.
        if(exception.getMessage().contains("timeout") && mDrmManager!=null && mDrmManager instanceof StandaloneWidevineDrmManager){

            if(this.mActivity!=null && ((this.mActivity.getClass().getName()).contains("LandscapeMediaPlayerActivity"))){
                if(!checkNetwork())
                   retryCount=MAX_RETRY_COUNT;//there is no point in retrying as there is no connection.
            }else{
                AppLogger.e(TAG,"We encountered Media server connection timeout setting video path to null ");
                setVideoPathNull=true;
            }
        }


        // Same rule as onError: later errors in a series do not replace the first one.
        if (retryCount == 0)
            currentException = exception;

        // do not retry if another message is pending, it should be treated as a duplicate.
        if (hasPendingMessages) {
            return false;
        }

        // The codes -1 and -123456789 are only logged inside retryPlayback and take no part in its
        // decision.
        if (retryPlayback(mediaPlayer, -1, -123456789)) {

            return true;

        }

        AppLogger.e(TAG, "Exiting Calling throwException with exception = " + ((currentException != null) ? currentException : exception));

        if (errorListener != null) {
            AppLogger.e(TAG, "Calling throwException with exception = " + retryCount);
            errorListener.onCoreMediaPlayerError((currentException != null) ? currentException : exception);
        }


        return true;
    }

    public void setCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    /**
     * Receives errors only after retries are exhausted, plus session-expiry errors from the
     * progress reports.
     */
    public void setErrorListener(CoreMediaPlayerErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Listeners are stored without a duplicate check.
     */
    public void addCoreMediaPlayerListener(CoreMediaPlayerListener listener){
        coreMediaPlayerListeners.add(listener);
    }

    public void removeCoreMediaPlayerListener(CoreMediaPlayerListener listener){
        coreMediaPlayerListeners.remove(listener);
    }

    /**
     * Stores the current position in playSettings and reports it to the session API on the
     * executor; reset reports 0 instead, and a failed position read also reports 0. Nothing is
     * sent when the view is null.
     */
    public void saveProgress(boolean reset) {
        AppLogger.e(TAG, "Save progress called " + reset);

        final long now = new Date().getTime();
        AppLogger.i("DLPlayback", "saveProgress..time since last call is " + (now - lastTime ));
        lastTime = now;

        if (mVideoView != null) {
            int lProgress = 0;

            if (reset)
            {
                lProgress = 0;
            }
            else {
                try {
                    lProgress = (mVideoView.getCurrentPosition());
                    playSettings.currentPositionInMillis = lProgress;
                    AppLogger.d(TAG, "mProgress " + lProgress + " Total Duration=" + mVideoView.getDuration());

                } catch (Exception ex) {
                    AppLogger.e(TAG, "Failed obtaining current position ");
                    lProgress = 0;
                }
            }
            reportUpdatePlayback(lProgress);

        }
    }

    /**
     * Does nothing unless the executor is live and a session id is set; the millisecond timecode
     * is sent as whole seconds, so 125999 ms is reported as 125.
     */
    private void reportUpdatePlayback(final int updateTimecodeInMillis) {

        AppLogger.i(TAG, "Report Update Called " + apiExecutorService);
        AppLogger.i(TAG, "report Update playback" + apiExecutorService + "   " + updateTimecodeInMillis);
        if (apiExecutorService != null && !apiExecutorService.isShutdown() && !apiExecutorService.isTerminated()) {

            apiExecutorService.submit(new Runnable() {
                @Override
                public void run() {

                    if (sessionId != null && !sessionId.equals("")) {
                        dlPlaybackHttpRequest = new DLPlaybackHttpRequest(userSecurity, D3ApiHttpRequest.getProvider(mProvider), sessionId, new DLPlaybackCallback() {

                            @Override
                            public void onRequestSuccess(DLPlaybackHttpRequest.DLPlayback dlPlayback) {
                                // Only the newest request's response counts; a success updates
                                // mSecDelay, which sets the next keep-alive period.
                                if (dlPlayback.uuid.equalsIgnoreCase(dlPlaybackHttpRequest.getUUID())) {
                                    AppLogger.i(TAG, "Update playback Request Succeeded");
                                    mSecDelay = dlPlayback.keepAliveSeconds;
                                }
                            }

                            @Override
                            public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode d3ApiHttpRequestHTTPCode, D3APIError d3apiError) {
                                if (d3apiError.uuid.equalsIgnoreCase(dlPlaybackHttpRequest.getUUID())) {
                                    // Only a 403 or 404 whose errorCode is PlaybackSessionExpired,
                                    // DeviceNotRegistered or PlaybackSessionNotFound reaches the
                                    // listener, tagged with scenario 8400; every other failure is
                                    // ignored.
                                    if (!d3apiError.httpCode.equalsIgnoreCase("200") && !d3apiError.httpCode.equalsIgnoreCase("500")
                                            && (d3apiError.httpCode.equalsIgnoreCase("403") || d3apiError.httpCode.equalsIgnoreCase("404"))
                                            && (d3apiError.errorCode.equalsIgnoreCase("PlaybackSessionExpired") || d3apiError.errorCode.equalsIgnoreCase("DeviceNotRegistered")
                                            || d3apiError.errorCode.equalsIgnoreCase("PlaybackSessionNotFound"))) {

                                        if (errorListener != null) {
                                            d3apiError.scenarioCode=8400;
                                            errorListener.onCoreMediaPlayerError(d3apiError);
                                        }
                                    }
                                }
                            }
                        });
                        dlPlaybackHttpRequest.updatePlayback(mediaId, sessionId, updateTimecodeInMillis / 1000);
                    }
                }
            });
        }
    }






    /**
     * Sends the stop-playback call with the exit position in whole seconds. Success and failure
     * both set sessionId to null, so later reports are skipped until play supplies a new one, and
     * any exception is only logged.
     */
    private void reportCompletion(final int completionTimecodeInMillis) {

        AppLogger.i(TAG, "RUNF Report Completion Called " + apiExecutorService + "    " + completionTimecodeInMillis);
        if (apiExecutorService != null && !apiExecutorService.isShutdown() && !apiExecutorService.isTerminated()) {
            AppLogger.i(TAG, "apiExecutorService is in good state");
            apiExecutorService.submit(new Runnable() {
                @Override
                public void
                run() {
                    try {
                        AppLogger.d(TAG, "apiExecutorService RUN CALLED and sessionId is " + sessionId);
                        if (sessionId != null && !sessionId.equals("")) {
                            DLPlaybackHttpRequest dlPlaybackHttpRequest = new DLPlaybackHttpRequest(userSecurity, D3ApiHttpRequest.getProvider(mProvider), sessionId, new DLPlaybackCallback() {

                                @Override
                                public void onRequestSuccess(DLPlaybackHttpRequest.DLPlayback dlPlayback) {
                                    AppLogger.i(TAG, "Stop Request Succeeded");
                                    sessionId = null;
                                }

                                @Override
                                public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode d3ApiHttpRequestHTTPCode, D3APIError d3apiError) {
                                    //Does not result in error for the user, but log this.
                                    AppLogger.e(TAG, "Stop Request FAILED");
                                    sessionId = null;
                                }
                            });

                            AppLogger.i(TAG, "Reporting Completion event");
                            dlPlaybackHttpRequest.stopPlayback(mediaId, sessionId, completionTimecodeInMillis / 1000);

                        }
                    } catch (Exception ex) {
                        AppLogger.e(TAG, "Unable to complete stop API call ", ex);
                    }

                }
            });
        }
    }

    // Periodically reports playback progress while content is playing
    private void initDelay() {
        AppLogger.i(TAG, "Init Delay : called ");
        // The loop runs only when mSecDelay is positive: the first check comes after 1 s, and each
        // run reposts itself with the current keep-alive period, saving progress only while
        // content is playing.
        if (mTimeoutHandler == null) {
            mTimeoutHandler = new Handler();
        }

        if (mSecDelay > 0) {
            if (mTimeoutRunner == null)
                mTimeoutRunner = new Runnable() {
                    @Override
                    public void run() {
                        boolean isPlaying = isPlaying();
                        AppLogger.i(TAG, "Init Delay : is content Playing " + isPlaying);
                        AppLogger.i(TAG, "isStartReportPlayback " + isStartReportPlayback);
                        if (isPlaying) {
                            // We are still in playback state.
                            AppLogger.i(TAG, "Init Delay : Firing save command");
                            saveProgress(false);
                        }
                        AppLogger.i(TAG, "Init Delay : New mSecDelay " + mSecDelay);
                        mTimeoutHandler.postDelayed(mTimeoutRunner, getKeepAlivePeriodMillis());
                    }
                };
            mTimeoutHandler.postDelayed(mTimeoutRunner, 1 * 1000);
        }
    }

    /**
     * Returns (mSecDelay - 20) * 1000 when mSecDelay is above 20 and 600000 otherwise; for
     * example, 300 s gives 280000 ms, while 15 s gives the default.
     */
    private long getKeepAlivePeriodMillis() {
        long keepAlive = HEART_BEAT_PERIOD;
        if (mSecDelay > HEART_BEAT_GRACETIME_SEC)
            keepAlive = ((mSecDelay - HEART_BEAT_GRACETIME_SEC) * 1000);
        return keepAlive;
    }

    /**
     * Uses the app's files directory when its volume has at least 25600 bytes free; otherwise it
     * uses a .d3/<provider> folder on external storage, creating it if needed, and returns that
     * folder even when mkdirs fails.
     */
    private File getWVStorageLocation() {

        File WVAssetDBPathFile = mContext.getFilesDir();

        if(WVAssetDBPathFile.getFreeSpace()>=(KB*25))
        {
            AppLogger.d(TAG,"WVAssetDBPathPath already exists");
        }
        else {

            boolean status = true;
            WVAssetDBPathFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".d3" +
                    File.separator + mProvider);
            if (!(WVAssetDBPathFile.exists()))
                status = WVAssetDBPathFile.mkdirs();
            AppLogger.d(TAG, "WVAssetDBPathPath does not exist. Result of mkdirs : " + status);
            }
            AppLogger.d(TAG, "Asset DB Path is " + WVAssetDBPathFile.getAbsolutePath());
            return WVAssetDBPathFile;


    }

    /**
     * Builds the settings map and starts initialization; the result arrives later through
     * onInitializeStatusUpdate. A standalone manager also needs a writable asset database path,
     * and without one it raises 2020 and never calls initialize.
     */
    private void initializeDRMManager(String licenseToken) {

        AppLogger.i(TAG, "Initialize DRM");

        Map<String, String> settings = new HashMap<String, String>();
        if (DrmManagerFactory.isInstanceOf(mDrmManager, DrmManagerFactory.DRMManagerType.STANDALONE_DRM_MANAGER)) {
            File WVAssetDBPathPath = getWVStorageLocation();

            if (WVAssetDBPathPath.exists() && WVAssetDBPathPath.canWrite()) {
                settings.put("WVAssetDBPathKey", WVAssetDBPathPath.getAbsolutePath());
            } else {
                throwException(new WidevineDRMException(2020, "Widevine Error (Custom) : DRM Storage is not accessible."));
                return;
            }
        }

        // The device id, media id and license token go to the DRM manager under these setting
        // keys.
        settings.put("WVDeviceIDKey", Platform.getDeviceID(mContext));
        settings.put("WVStreamIDKey", mediaId);
        settings.put("WVCAUserDataKey", licenseToken);

        // When the resource manager is enabled, the server and key come from its resources;
        // otherwise the fixed defaults are used.
        if (ResourceManager.IS_RESOURCE_MANAGER_ENABLED) {
            String drmServer = ResourceManager.getResourceString(mContext,"drmServerURL");
            String drmKey = ResourceManager.getResourceString(mContext,"drmPortalKey");
            AppLogger.d(TAG, "Using DRM Server from Resource Manager " + drmServer);
            // Initialize the DrmManager
            AppLogger.i(TAG, "Thread calling initialize " + Thread.currentThread());
            mDrmManager.initialize(drmServer, drmKey, settings);

        } else {
            AppLogger.d(TAG, "Using DRM Server " + DEFAULT_DRM_SERVER);
            // Initialize the DrmManager
            mDrmManager.initialize(DEFAULT_DRM_SERVER, DEFAULT_PORTAL_KEY, settings);
        }
    }





    /**
     * Returns true when the active network is connected or connecting; the Wi-Fi and supplicant
     * details are only logged.
     */
    private boolean checkNetwork() {

        ConnectivityManager connMgr = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            AppLogger.i(TAG, "Network Info : is Connected");
        } else {
            AppLogger.i(TAG, "Network Info : Connection not available");
        }

        // check if wifi is connected.
        NetworkInfo mWifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi.isConnected()) {
            AppLogger.i(TAG, "Wifi Info : is Connected");
        } else {
            AppLogger.i(TAG, "Wifi Info :  Wifi not available.. is it connecting " + mWifi.isConnectedOrConnecting());
        }
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        AppLogger.i(TAG, "Supplicant State of Wifi is " + wifiInfo.getSupplicantState());
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }


    /**
     * Has no effect when closedCaption is null; clearMemoryleaks passes null to drop the listener.
     */
    public void setClosedCaptionListener(ClosedCaptionListener closedCaptionListener) {
        if (closedCaption != null)
            closedCaption.setCaptionListener(closedCaptionListener);
    }

    public void setCaptions(TimecodedText[] timecodedTexts) {
        closedCaption.setTimecodedTexts(timecodedTexts);
    }

    /**
     * Opens the URL and parses it as an SMI document, so it blocks on the network; the
     * begin-playback step calls it on its own thread. On any failure the trace is printed and the
     * existing captions are kept.
     */
    public void setCaptions(String smiFile) {
        try {
            URL u = new URL(smiFile);
            AppLogger.d(TAG, " URL " + u);
            closedCaption.setTimecodedTexts(SMIDocument.parse(u.openStream()));

        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Start and stop delegate to ClosedCaption, which was given the view in onPrepared.
     */
    public void startCaptioning() {
        if (closedCaption != null)
            closedCaption.startCaptioning();
    }

    public void stopCaptioning() {
        if (closedCaption != null)
            closedCaption.stopCaptioning();
    }

    /**
     * True only when parsed captions exist and the array is non-empty.
     */
    public boolean isClosedCaptioningAvailable() {
        AppLogger.i(TAG, " Closed caption exists  " + (closedCaption != null && closedCaption.getTimecodedTexts() != null && closedCaption.getTimecodedTexts().length > 0));
        return closedCaption != null && closedCaption.getTimecodedTexts() != null && closedCaption.getTimecodedTexts().length > 0;
    }

    /**
     * Logs every attribute of a DRM status update, one entry at a time.
     */
    private void logStatusUpdate(Map<String, String> attributes) {
        if (attributes != null) {
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                AppLogger.d(TAG, "Widevine Entry Key = " + entry.getKey() + ", value =  " + entry.getValue());
            }
        }
    }

    /**
     * The one mutable snapshot of the current request, shared with LicenseAndPlayHandler; play
     * fills it and retries replay it.
     */
    class PlaySettings {

        Exception causeException;
        boolean isRetryMode;

        String mediaId;
        String licenseToken;
        Uri uri;
        Uri unprotectedUri;
        DRMScheme drmScheme;
        int currentPositionInMillis;
        UserSecurity userSecurity;
        String sessionId;
        int keepAliveSeconds;
        boolean obtainedDRM;
    }

    /**
     * Drives the DRM chain one message at a time: initialized leads to register, registered leads
     * to requestLicense, licensed leads to play, and then begin playback. Once cancelRequested is
     * set, every message is logged and ignored until reset.
     */
    private final class LicenseAndPlayHandler extends Handler {


        public boolean cancelRequested = false;
        public PlaySettings playSettings;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!cancelRequested) {
                AppLogger.d(TAG, "Passthrough : \tObtained message : " + msg.what);
                switch (msg.what) {

                    case MSG_DRM_INITIALIZED:
                        // -or- Continue with licensing
                        AppLogger.i(TAG, "Initialize done");
                        AppLogger.i(TAG, "Thread calling register " + Thread.currentThread());
                        // The stream is registered by the URI after any .wvm scheme rewrite.
                        mDrmManager.register(playSettings.uri.toString());
                        break;
                    case MSG_REGISTRATION_SUCCESS:
                        AppLogger.i(TAG, "Registration done");
                        AppLogger.i(TAG, "Thread calling request license " + Thread.currentThread());
                        mDrmManager.requestLicense(playSettings.uri.toString());
                        break;
                    case MSG_LICENSE_RECEIVED:
                        // obtainedDRM tells a later retry to stop the manager and reuse this
                        // license instead of starting over.
                        playSettings.obtainedDRM = true;
                        AppLogger.i(TAG, "License obtained ");
                        AppLogger.i(TAG, "Thread calling play " + Thread.currentThread());
                        // mDrmManager.play returns the URI the view can open; null raises 2021
                        // with scenario 8700 instead of starting playback.
                        String uriString = mDrmManager.play(playSettings.uri.toString());
                        AppLogger.i(TAG, "uriString unprotected is  " + uriString);
                        if (uriString == null) {
                            AppLogger.w(TAG, "Unprotected URI could not be obtained. Terminating playback");
                            WidevineDRMException wde = new WidevineDRMException(2021,
                                    "Widevine Licensing Error (Custom) : Attempting to get license for non-drm content ");
                            wde.scenarioCode=8700;

                            throwException(wde);

                        } else {
                            playSettings.unprotectedUri = Uri.parse(uriString);
                            licenseAndPlayHandler.sendEmptyMessage(MSG_BEGIN_PLAYBACK);
                        }
                        break;
                    case MSG_BEGIN_PLAYBACK:
                        AppLogger.i(TAG, "Begin playback ");
                        AppLogger.i(TAG, "Setting video path " + playSettings.unprotectedUri.toString());
                        // The view gets its path on the handler thread, and the view and caption
                        // work is posted to the UI thread.
                        mVideoView.setVideoPath(playSettings.unprotectedUri.toString());

                        AppLogger.i(TAG, "Video Path set ");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (!aStopPlayback) {
                                    if (mClosedCaptionPath != null) {
                                        // start this in a separate thread as it can block
                                        new Thread() {
                                            public void run() {
                                                setCaptions(mClosedCaptionPath);
                                            }
                                        }.start();
                                    }
                                    AppLogger.i(TAG, "Videoview set screen on ");
                                    mVideoView.setKeepScreenOn(true);
                                    AppLogger.d(TAG, "Calling start ");
                                } else {
                                    // A stop was requested before playback began
                                    AppLogger.d(TAG, "PAUSE PLAYBACK");
                                    // A stop requested before playback began pauses the view and
                                    // clears the request; initDelay below still starts the
                                    // progress loop.
                                    mVideoView.pause();

                                    aStopPlayback = false;
                                }
                            }
                        });
                        initDelay();
                        break;

                    case MSG_CANCEL_PLAYBACK:
                        AppLogger.i(TAG, "Cancel Playback");
                        // The flag stays set across later messages until play calls reset.
                        cancelRequested = true;
                        break;
                    default:
                        break;


                }
            } else {
                AppLogger.i(TAG, "Cancel Flag set to true... Obtained message : " + msg.what);
            }
        }


        /**
         * Drops every queued step of an earlier attempt and clears the cancel flag, so a new play
         * starts clean.
         */
        public void reset() {
            removeMessages(MSG_DRM_INITIALIZED);
            removeMessages(MSG_REGISTRATION_SUCCESS);
            removeMessages(MSG_LICENSE_RECEIVED);
            removeMessages(MSG_BEGIN_PLAYBACK);
            removeMessages(MSG_CANCEL_PLAYBACK);
            cancelRequested = false;
        }
    }

    /**
     * Returns the WVErrorKey attribute when it is present and non-empty, and otherwise the
     * supplied default message.
     */
    private String getWVError(Map attributes, String defaultErr) {
        return (attributes != null && attributes.containsKey("WVErrorKey") && !attributes.get("WVErrorKey").equals("")) ? (String) attributes.get("WVErrorKey") : defaultErr;
    }


    /**
     * Heartbeat version of reportUpdatePlayback: unlike that method, it creates the executor when
     * it is absent, and it forwards session errors without setting a scenario code.
     */
    private void sendUpdatePlaybackRequest(final int updateTimecodeInMillis) {
        if(apiExecutorService==null)
            apiExecutorService= Executors.newCachedThreadPool();
        if (apiExecutorService != null && !apiExecutorService.isShutdown() && !apiExecutorService.isTerminated()) {

            apiExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    if (sessionId != null && !sessionId.equals("")) {
                        heartBeatPlaybackRequest = new DLPlaybackHttpRequest(userSecurity, D3ApiHttpRequest.getProvider(mProvider), sessionId, new DLPlaybackCallback() {

                            @Override
                            public void onRequestSuccess(DLPlaybackHttpRequest.DLPlayback dlPlayback) {
                                // A success from the newest heartbeat request updates mSecDelay; a
                                // running heartbeat keeps the period it computed at start.
                                if (dlPlayback.uuid.equalsIgnoreCase(heartBeatPlaybackRequest.getUUID())) {
                                    mSecDelay = dlPlayback.keepAliveSeconds;
                                }
                            }

                            @Override
                            public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode d3ApiHttpRequestHTTPCode, D3APIError d3apiError) {
                                if (d3apiError.uuid.equalsIgnoreCase(heartBeatPlaybackRequest.getUUID())) {

                                    if (!d3apiError.httpCode.equalsIgnoreCase("200") && !d3apiError.httpCode.equalsIgnoreCase("500") && (d3apiError.httpCode.equalsIgnoreCase("403") ||
                                            d3apiError.httpCode.equalsIgnoreCase("404")) &&
                                            (d3apiError.errorCode.equalsIgnoreCase("PlaybackSessionExpired") || d3apiError.errorCode.equalsIgnoreCase("DeviceNotRegistered") ||
                                                    d3apiError.errorCode.equalsIgnoreCase("PlaybackSessionNotFound"))) {

                                        if (errorListener != null) {
                                            errorListener.onCoreMediaPlayerError(d3apiError);
                                        }

                                    }
                                }
                            }
                        });

                        heartBeatPlaybackRequest.updatePlayback(mediaId, sessionId, updateTimecodeInMillis / 1000);
                    }
                }
            });
        }

    }


    /**
     * onPlayerResume and onPlayerPause map view toggles to onStart and onPause for every listener.
     */
    @Override
    public void onPlayerResume() {
        for (CoreMediaPlayerListener listener : coreMediaPlayerListeners) {
            listener.onStart();
        }

    }

    @Override
    public void onPlayerPause() {

        for (CoreMediaPlayerListener listener : coreMediaPlayerListeners) {
            listener.onPause();
        }

    }

    /**
     * Buffering start and end map to onBufferBegin and onBufferComplete.
     */
    @Override
    public void onEndBuffering() {
        for (CoreMediaPlayerListener listener : coreMediaPlayerListeners) {
            listener.onBufferComplete();
        }
    }

    @Override
    public void onStartBuffering() {

        for (CoreMediaPlayerListener listener : coreMediaPlayerListeners) {
            listener.onBufferBegin();

        }
    }

    /**
     * Only the first start of a seek is forwarded; the flag then stays set until onSeekComplete.
     */
    @Override
    public void onSeekStarted(int mSec) {

        if (!isSeeking){
            for (CoreMediaPlayerListener listener : coreMediaPlayerListeners) {
                listener.onSeekBegin(mSec);
            }
        }
        isSeeking = true;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

        // The position is stored even when no start was seen, so a retry resumes at the new spot.
        playSettings.currentPositionInMillis=mp.getCurrentPosition();
        AppLogger.i(TAG,"On Seek complete " + playSettings.currentPositionInMillis );
        if (isSeeking){
            for (CoreMediaPlayerListener listener : coreMediaPlayerListeners) {
                listener.onSeekComplete(playSettings.currentPositionInMillis);
            }
            isSeeking = false;

       }

    }



    /**
     * Starts at most once until stopHeartBeatUpdate. The period is computed once here, so 300
     * keep-alive seconds gives a report every 280 s, the first one after a full period. It runs on
     * the Timer's thread and reports only a positive position.
     */
    public void startHeartBeatUpdate(){

        if(!isHeartBeatStarted){
            isHeartBeatStarted = true;
            if(heartBeatTimer!=null){
                heartBeatTimer.cancel();
                heartBeatTimer=null;
            }

            heartBeatTimer= new Timer();
            try{

                final long heartBeatInterval = getKeepAlivePeriodMillis();

                heartBeatTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mVideoView != null && mVideoView.getCurrentPosition() > 0) {
                            try {
                                playSettings.currentPositionInMillis = mVideoView.getCurrentPosition();
                                // Do not update playback if the position is 0 or less.
                                if (playSettings.currentPositionInMillis > 0) {
                                    sendUpdatePlaybackRequest(playSettings.currentPositionInMillis);
                                }
                            } catch (Exception ex) {

                            }
                        }
                     }}, heartBeatInterval,heartBeatInterval);
            }catch(Exception ex){}
            }

    }
    /**
     * Cancel and purge discard the timer's tasks; a later start creates a new Timer, because a
     * cancelled one cannot schedule again.
     */
    public void stopHeartBeatUpdate(){
        try{
            isHeartBeatStarted= false;
            heartBeatTimer.cancel();
            heartBeatTimer.purge();
        }catch(Exception ex){

        }
    }

    /**
     * Returns -1 when there is no view or the player throws IllegalStateException.
     */
    public int getCurrentPosition() {
        int currentOffset = -1;
        try {
            if (mVideoView != null)
                currentOffset = mVideoView.getCurrentPosition();
        } catch (IllegalStateException ex) {
            AppLogger.e(TAG, "getCurrentPosition ", ex);
        }
        return currentOffset;
    }

    /**
     * Returns false when there is no view or the player throws IllegalStateException.
     */
    public boolean isPaused() {
        boolean pause = false;
        try {
            if (mVideoView != null)
                pause = mVideoView.isPaused();

        } catch (IllegalStateException ex) {
            AppLogger.e(TAG, "getCurrentPosition ", ex);
        }

        return pause;
    }
}
