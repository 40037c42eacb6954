/*
 * Runs one full-screen playback session inside an activity that finishes when it pauses or when
 * the session ends. A background playback request fetches the stream URL, license token, session
 * id and resume point. playMedia then builds a playlist of optional prerolls followed by the
 * feature and hands it to PlaylistController, whose callbacks drive the loading dialog, reporting,
 * the Conviva session and a periodic stall check. When native DRM playback fails with the Widevine
 * ABR error, the request is repeated with forced SBR. Cast connection callbacks pause local
 * playback, and an application connect makes onPause return PLAYBACK_SWITCH_TO_SS instead of
 * PLAYBACK_SUCCESS.
 */
package com.lormevio.d3.android.common.activity;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.MediaRouteButton;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lormevio.d3.android.common.cast.SecondScreen;
import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.cast.listener.SSApplicationListener;
import com.lormevio.d3.android.common.cast.listener.SSConnectionListener;
import com.lormevio.d3.android.common.cast.listener.SSErrorListener;
import com.lormevio.d3.android.common.components.CastMediaDialogFactory;
import com.lormevio.d3.android.common.fragment.LoadingDialogFragment;
import com.lormevio.d3.android.common.mediaplayer.CoreMediaPlayer;
import com.lormevio.d3.android.common.mediaplayer.D3MediaPlayer;
import com.lormevio.d3.android.common.mediaplayer.PlaylistController;
import com.lormevio.d3.android.common.mediaplayer.PlaylistEntry;
import com.lormevio.d3.android.common.mediaplayer.PlaylistListener;
import com.lormevio.d3.android.common.mediaplayer.VideoPlayerView;
import com.lormevio.d3.android.common.mediaplayer.closedcaption.ClosedCaptionListener;
import com.lormevio.d3.android.common.reporting.ConvivaHelper;
import com.lormevio.d3.android.common.reporting.MediaPlayerReportingMonitor;
import com.lormevio.d3.android.common.reporting.MovieInfoReportingHelper;
import com.lormevio.d3.android.common.requests.DLPlaybackCallback;
import com.lormevio.d3.android.common.requests.DLPlaybackHttpRequest;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.PreRollManager;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.Toolkit;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.drm.DrmManager;
import com.lormevio.d3.coresdk.android.drm.DrmManagerFactory;
import com.lormevio.d3.coresdk.android.drm.widevine.WidevineDRMException;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;
import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class LandscapeMediaPlayerActivity extends BaseActionBarActivity implements PlaylistListener,
		ClosedCaptionListener, View.OnTouchListener, D3MediaPlayer.OnTogglePlayListener,
		MediaPlayerReportingMonitor.MediaPlayerReportingMonitorDataSource,
		SSConnectionListener, SSApplicationListener, SSErrorListener,
        CastMediaDialogFactory.DialogListener
{
	/**
	 * Extra key under which a failure reason is put into the intent returned with PLAYBACK_FAILED.
	 */
	public final static String PLAYBACK_MEDIA = "PlabackMedia";
	public final static String PLAYBACK_EXCEPTION = "Exception";
	/**
	 * Result codes passed to setResult; exactly one is set before each finish().
	 */
	public static final int PLAYBACK_SUCCESS = 7200;
	public static final int PLAYBACK_FAILED = 7400;
	public static final int PLAYBACK_SWITCH_TO_SS = 7600;
	public static boolean insideApp = false;
	/**
	 * Used in milliseconds as the delay after a completed seek before buffering events count
	 * again, not for caption timing.
	 */
	private static final int CLOSED_CAPTION_TIMEOUT = 10000;
	
    /**
     * Static, so the started flag is shared by every instance; it is set once per
     * buildAndExecutePlaylist and cleared only in stopConvivaSession.
     */
    private static boolean mIsConvivaSessionStarted = false;

    
    private PlayContent.ContentType        contentType;
	private PlaylistController             playlistController;
	private CoreMediaPlayer                mCoreMediaPlayer;
	private VideoPlayerView                mLandscapeVideoView;
	private TextView                       mCaptionText;
	private ToggleButton                   ccToggleButton;
	private boolean                        backPressed = false;
	private String                         drmScheme;
	private String                         seriesName;
	private DLPlaybackHttpRequest          mPlaybackHttpRequest;
	private AsyncTask<Boolean, Void, Void> playbackAPIAsyncTask;
	/**
	 * True from the start of a seek until 10 seconds after the latest seek completes; while set,
	 * onStartBuffering counts nothing.
	 */
	protected boolean                      ignoreBuffering;
	protected Handler                      ignoreBuffHandler;

	private Timer             toggleFadeTimer;
	private ViewGroup         mControlPanel;
	/**
	 * Rebuffer events counted for the current session, sent with reportPlaybackStopped and reset
	 * to zero in onPause.
	 */
	private int               bufferingCount     = 0;
	private boolean           isCompleted;
	private String            licenseToken;
	private String            playbackURL;
	private LoadingDialogFragment loadingDialogFragment;
	private String            sessionId;
	/**
	 * Resume offset in milliseconds sent with the feature entry; onPause sets it to 1 before
	 * finishPlayback when the feature never started.
	 */
	private int               lastPlayTimeOffsetMillis;
	/**
	 * One-shot resume point from the RESUME_POINT extra; it wins over the server resume point
	 * once, then is zeroed so a later SBR retry uses the server value.
	 */
	private int               overrideResumePoint;
	private int               keepAliveSeconds;
	private Handler           playerHealthHandler;
	
	private String            mediaId;
	/**
	 * Counts onPlayerResume calls since setupComponents; resume reporting starts only once it
	 * exceeds 1.
	 */
	private int               resumeReportedCount = 0;
	private String            pageName;
	private PlayContent currentPlayContent;
	private PlayContent parentPlayContent;
	private ConvivaHelper convivaHelper;
	private String    shortName;
	private MediaPlayerReportingMonitor mediaPlayerReportingMonitor;
	private String alternateId;
	private PreRollManager preRollManager;
	private String percent;
	private int mPercent = 0;
	private int duration = 0;
    private View mVideoContainer;

	//MediaRouterlistener fields
    private boolean      isSecondScreenAvailable;
    private MediaRouteButton mMediaRouteButton;
    /**
     * Set only by onApplicationConnected; onPause copies it to MovieInfoActivity.startSecondScreen
     * and chooses the result code from it.
     */
    private boolean isSwitchToSecondScreen;
	private boolean isTrailer;

	/**
	 * Set after the Widevine ABR failure; it skips prerolls on the retry and makes the first
	 * started feature turn on the application-wide forced SBR flag.
	 */
	private boolean retryModeUsingSBR;
	private MediaPlayer mp;

	
	/**
	 * Intent extra keys, always looked up through name(); PLAYBACK_URL carries the media id sent
	 * to the playback request, not a URL that is played directly.
	 */
	public enum EXTRAS {PAGENAME, PLAYBACK_URL, DRM_SCHEME, CONTENT_TYPE, SHORT_NAME,SERIES_NAME, ALT_ID, PLAY_CONTENT, PARENT_PLAY_CONTENT, RESUME_POINT}

  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MovieInfoReportingHelper.init(TAG, this);
		setContentView(R.layout.activity_landscape_media_player);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().hide();

		convivaHelper = new ConvivaHelper(this);
		preRollManager = new PreRollManager(this);

		// Missing string extras arrive as null; missing int extras default to 0 for content ids
		// and the resume point.
		contentType = PlayContent.ContentType.getContentType(getIntent().getStringExtra(EXTRAS.CONTENT_TYPE.name()));
		mediaId = getIntent().getStringExtra(EXTRAS.PLAYBACK_URL.name());

		drmScheme = getIntent().getStringExtra(EXTRAS.DRM_SCHEME.name());
		pageName = getIntent().getStringExtra(EXTRAS.PAGENAME.name());
		shortName = getIntent().getStringExtra(EXTRAS.SHORT_NAME.name());
		seriesName = getIntent().getStringExtra(EXTRAS.SERIES_NAME.name());
		alternateId = getIntent().getStringExtra(EXTRAS.ALT_ID.name());

		int currentContentId = getIntent().getIntExtra(EXTRAS.PLAY_CONTENT.name(), 0);
		int parentContentId = getIntent().getIntExtra(EXTRAS.PARENT_PLAY_CONTENT.name(), 0);
		AppConfig appConfig = AppConfig.getInstance();
		currentPlayContent = appConfig.getPlayContent(currentContentId);
		parentPlayContent = appConfig.getPlayContent(parentContentId);
		overrideResumePoint = getIntent().getIntExtra(EXTRAS.RESUME_POINT.name(), 0);
		// Trailers are detected from the content type and never get prerolls.
		isTrailer = contentType == PlayContent.ContentType.PREVIEW;

        // Components must exist before setupListeners, which attaches listeners to the player,
        // views and playlist controller created here.
        setupComponents();
		setupListeners();

		String portalKey = Toolkit.getInstance().getPortalKey();
		// Devices without OS-level DRM for this portal request SBR from the first attempt.
		boolean forceSBR = !DrmManagerFactory.deviceSupportsOSDrm(this, portalKey);
		retryModeUsingSBR = false;
		startPlayback(forceSBR);
	}


	@Override
	protected void onStart() {
		super.onStart();
		if (mLandscapeVideoView != null){
			mLandscapeVideoView.addOnTogglePlayListener(this);
		}
	}
	
	@Override
	protected void onResume(){
		// Created lazily here because the seek listener posts to this handler after every
		// completed seek.
		if (ignoreBuffHandler == null) {
			ignoreBuffHandler = new Handler();
		}
		// Cleared on each resume so onPause reports a computed percentage unless
		// onPlaylistComplete sets it again.
		isCompleted = false;
		super.onResume();
		
		// Cast listeners registered here are removed again in onDestroy; the route dialog listener
		// lets onCastDialogShow and onCastDialogClose reach this activity.
		if (secondScreenController != null) {
            secondScreenController.addSSConnectionListener(this);
            secondScreenController.addSSApplicationListener(this);
            secondScreenController.addSSErrorListener(this);
            if (mMediaRouteButton != null && mMediaRouteButton.getDialogFactory() instanceof CastMediaDialogFactory){
                ((CastMediaDialogFactory)mMediaRouteButton.getDialogFactory()).setListener(this);
            }
		}
	}


	@Override
	public PlayContent getCurrentPlayContent() {
		return currentPlayContent;
	}

	@Override
	public CoreMediaPlayer getCoreMediaPlayer(){
		return mCoreMediaPlayer;
	}

	@Override
	public PlaylistController getPlaylistController(){
		return playlistController;
	}

	@Override
	public PreRollManager getPreRollManager(){
		return preRollManager;
	}

	@Override
	public String getScreenName(){
		return TAG;
	}

	@Override
	protected void setupComponents(){
		// Reset so the resume reporting threshold in onPlayerResume counts from this player
		// instance.
		resumeReportedCount = 0;
		mLandscapeVideoView = (VideoPlayerView) findViewById(R.id.landscape_video_view);
		mCoreMediaPlayer = new CoreMediaPlayer(this, getApplicationContext(), mLandscapeVideoView, 0, Providers.getProvider());
		mVideoContainer = findViewById( R.id.video_layout );
		mCaptionText = (TextView) findViewById(R.id.txtClosedCaption);
		mControlPanel = (ViewGroup) findViewById(R.id.controlPanel);
		ccToggleButton = (ToggleButton) findViewById(R.id.ccSwitch);
		mMediaRouteButton = (MediaRouteButton)findViewById(R.id.media_route_button);
		playlistController = new PlaylistController(mCoreMediaPlayer, ((ApplicationHelper) getApplication()).getCachedUserSecurity());
		loadingDialogFragment = LoadingDialogFragment.newInstance();
		playerHealthHandler = new Handler();
		
		// Get SecondScreenController singleton
		SecondScreenController secondScreenController = SecondScreenController.getInstance();
		// The button visibility is only applied while the playlist is playing; onStartedPlayitem
		// repeats the call once a feature is running.
		if (secondScreenController != null) {
            isSecondScreenAvailable = secondScreenController.isSecondScreenAvailable();
            toggleSSButton(isSecondScreenAvailable);
            secondScreenController.addMediaRouteButton(mMediaRouteButton,CastMediaDialogFactory.class);
		}
		
		mediaPlayerReportingMonitor = new MediaPlayerReportingMonitor(this, this);
			mLandscapeVideoView.addOnBufferingListener(new D3MediaPlayer.OnBufferingListener() {
				
				@Override
				public void onStartBuffering() {
					// Buffering can occur when it shouldn't during scrubbing
					int currentPos = getCurrentPosition();
					// The resume point of the current entry defaults to 0 when no item is active;
					// buffering exactly at that offset is the expected initial load.
					int resumePoint = 0;
					if(playlistController.getCurrentPlaylistItem() != null) {
						resumePoint = playlistController.getCurrentPlaylistItem().lastPlayTimeOffsetMillis;
					}
					if (!ignoreBuffering){
						// Ignore buffering at the start and at the resume point
						if (currentPos > 0 && currentPos != resumePoint){
							bufferingCount ++;
							reportBuffering();
							AppLogger.d(TAG, "Buffering started : count " + bufferingCount);
						}
					}
				}

				@Override
				public void onEndBuffering() {
					// No action performed here
				}
			});
			
			mLandscapeVideoView.addOnSeekListener(new D3MediaPlayer.OnSeekListener() {
				
				@Override
				public void onSeekStarted(int mSec) {
					// Scrubbing causes buffering that should not count as a stall, so counting is
					// suspended until the post-seek timeout.
					ignoreBuffering = true;
				}
				
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					// Clearing pending runnables restarts the 10 second window on every completed
					// seek, so a quick second seek is not cut short by the first timer.
					ignoreBuffHandler.removeCallbacksAndMessages(null);
					ignoreBuffHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							ignoreBuffering = false;
						}
					}, CLOSED_CAPTION_TIMEOUT);
				}
			});
		}
	



	private int calculateTimePlayed( )
	{
		// Integer division truncates milliseconds to whole seconds, e.g. 90500 ms gives 90.
		int currentPos = getCurrentPosition();
		return currentPos / 1000;
	}
	
	private String calculatePercentPlayed( )
	{
		int currentPos = getCurrentPosition();
		// Example: position 50000 of 100000 ms gives 0.5 x 1.05 x 100 = 52; position 96000 gives
		// 100.8, truncated to 100 and capped at 100 on the next line. A zero duration yields a
		// non-numeric double whose int cast is 0.
		int percent = (int) (((double) currentPos / mLandscapeVideoView.getDuration()) * 1.05 * 100);
		percent = percent > 100 ? 100 : percent;
		return String.valueOf(percent);

    }


	@Override
	public void onBackPressed() {
		// backPressed and cancelling the request make a late onRequestSuccess skip playMedia
		// because the task reports cancelled.
		dismissLoadingDialog();
		backPressed = true;
	    //Cancelling Ongoing playback call
		if (playbackAPIAsyncTask != null) {
			playbackAPIAsyncTask.cancel(true);
		}

		// Clearing this static flag tells MovieInfoActivity the player is no longer on screen
		// before the normal back handling finishes the activity.
		MovieInfoActivity.isPlayerVisible = false;
		super.onBackPressed();
	}
	
	
	
	
	
	private void setupListeners(){
		// The playlist controller and caption callbacks both report back into this activity.
		playlistController.setPlaylistListener(this);
		mCoreMediaPlayer.setClosedCaptionListener(this);
		
		// Passing null to the remove methods is what the shown code does to detach earlier player
		// listeners before touch handling is attached.
		mLandscapeVideoView.removeOnSeekListener(null);
		mLandscapeVideoView.removeOnTogglePlayListener(null);
		mLandscapeVideoView.removeOnBufferingListener(null);


		mLandscapeVideoView.setOnTouchListener(this);
        mVideoContainer.setOnTouchListener(this);
		if (ccToggleButton != null) {
			// Each toggle also shows the control panel and restarts its fade timer; turning
			// captions off clears the visible caption text.
			ccToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					displayControlPanel();
					if (isChecked) {
						MovieInfoReportingHelper.getInstance().reportCaptionsEnabled(currentPlayContent, parentPlayContent);
						mCoreMediaPlayer.startCaptioning();
					}
					else {
						mCoreMediaPlayer.stopCaptioning();
						setCaptionText("");
					}
				}
			});
			// Set after the listener is attached, so a saved "on" state fires the listener and
			// starts captioning; a saved "off" state leaves an unchecked button unchanged and
			// fires nothing.
			ccToggleButton.setChecked(getCCState());
		}
		
	}
	
	
	private void buildAndExecutePlaylist( PlaylistEntry feature, ArrayList<PlaylistEntry> prerollPlaylist )
	{
		// Prerolls play first, in the order returned, and the feature is always the last entry.
		LinkedList<PlaylistEntry> playlistItems = new LinkedList<PlaylistEntry>();
		if(prerollPlaylist != null) {
			playlistItems.addAll( prerollPlaylist );
		}
		
		playlistItems.add(feature);

        // Only the first playlist built after a stopConvivaSession starts a deferred Conviva
        // session; later calls reuse the running one.
        if (!mIsConvivaSessionStarted){
            convivaHelper.startDeferredSession(feature, currentPlayContent, parentPlayContent);
            mIsConvivaSessionStarted = true;
        }

		// When MovieInfoActivity flags a resumed visible player, the static stop flag on
		// CoreMediaPlayer is set and captions are turned off before the playlist starts.
		if (MovieInfoActivity.isPlayerVisibleResume) {
			CoreMediaPlayer.aStopPlayback = true;
			resetCaptions();
		}
		
		AppLogger.d(TAG,"playlistItems " + playlistItems);
		playlistController.startPlayback(playlistItems);
	}
	
	
	
	private void playMedia(){
		// A null URL means no playback and no result is set here; the loading dialog stays until
		// something else dismisses it.
		if (playbackURL == null) {
			AppLogger.w(TAG, "Playback URL cannot be null.. Skipping Playback.");
		}
		else {
			AppLogger.d(TAG, "playbackURL " + playbackURL + " DRMScheme.getDRMScheme( drmScheme ) " +DrmManager.DRMScheme.getDRMScheme( drmScheme ));
			// The feature entry is built from the fields filled by onRequestSuccess: token,
			// session id, resume offset and keep-alive seconds.
			final PlaylistEntry feature = new PlaylistEntry(playbackURL, licenseToken, playbackURL, DrmManager.DRMScheme.getDRMScheme( drmScheme ), sessionId, lastPlayTimeOffsetMillis, keepAliveSeconds, false);
			
			boolean isPrerollSupported = ((ApplicationHelper)getApplication()).deviceSupportsPreroll(Platform.getModelNameForPlayback());
			AppLogger.d(TAG, "Preroll on " + isPrerollSupported);
			
			// Preroll handling
			if( lastPlayTimeOffsetMillis > 4 || isTrailer || retryModeUsingSBR || !isPrerollSupported) {
				buildAndExecutePlaylist(feature, null);
			} else {
				// The catalog is fetched asynchronously; the playlist starts only when
				// prerollsRetrieved fires, using whatever playlist the manager then holds.
				preRollManager.getPreRollCatalog(alternateId, new PreRollManager.Listener()
				{
					@Override
					public void prerollsRetrieved()
					{
						buildAndExecutePlaylist(feature, preRollManager.getPlaylist());
					}
				});
			}
		}
	}



	@Override
	protected void onPause() {
		
		if (mLandscapeVideoView != null) {
			// A stop is only reported when the video view was prepared; any failure computing the
			// percentage reports "0".
			if (mLandscapeVideoView.isPrepared()) {
				try {
					if(isCompleted)	{
						percent = "100";
					} else {
						percent = calculatePercentPlayed();
					}
				}
				catch (Exception e) {
					percent = "0";
				}
				int timePlayed = calculateTimePlayed();
				// Example: a completed playback whose position reads 0 with a duration of 5400000
				// ms reports 5400 seconds instead of 0.
				if (timePlayed == 0 && percent.equals("100")) {
					timePlayed = duration / 1000;
				}

				MovieInfoReportingHelper.getInstance().reportPlaybackStopped(currentPlayContent, parentPlayContent, timePlayed, percent, bufferingCount);
			}
		}
		// Per-session counters and the stall check are reset before playback stops so a later
		// session starts clean.
		mPercent = 0;
		bufferingCount = 0;
		stopConvivaSession();
		playerHealthHandler.removeCallbacksAndMessages(null);

		playlistController.stopPlayback();

		// If the feature never began, the server session is closed with an offset of 1 ms through
		// finishPlayback.
		if(mCoreMediaPlayer != null && !mCoreMediaPlayer.featurePlaybackStarted) {
			lastPlayTimeOffsetMillis = 1;
			finishPlayback();
		}
		
		super.onPause();

		AppLogger.i("GCAST " + TAG, "is Switch to SS " + isSwitchToSecondScreen);
		MovieInfoActivity.startSecondScreen = isSwitchToSecondScreen;
		// The activity always finishes on pause; the result tells the caller whether to continue
		// on a cast device or treat playback as done.
		if(isSwitchToSecondScreen) {
			setResult(PLAYBACK_SWITCH_TO_SS, getIntent());
		} else {
			setResult(PLAYBACK_SUCCESS, getIntent());
		}
		finish();
	}
	
	
	@Override
	protected void onStop() {
		if (mVideoContainer != null){mVideoContainer.setOnTouchListener( null );}
		if (mCoreMediaPlayer != null) {
			// Stops the heartbeat and releases player references before the player field is
			// dropped below.
			mCoreMediaPlayer.stopHeartBeatUpdate();
			mCoreMediaPlayer.clearMemoryleaks();
		}
		
		// Caption preference is saved before the toggle listener is removed.
		saveCCState(ccToggleButton);

		if (ccToggleButton != null) {ccToggleButton.setOnCheckedChangeListener(null); }
		
		if (playbackAPIAsyncTask != null){playbackAPIAsyncTask = null;}
		
		if (mLandscapeVideoView != null) 
		{
			mLandscapeVideoView.removeOnBufferingListener(null);
			mLandscapeVideoView.removeOnSeekListener(null);
			mLandscapeVideoView.removeOnTogglePlayListener(null);	
			mLandscapeVideoView.addOnTogglePlayListener(null);
			mLandscapeVideoView.setOnTouchListener(null);
		}

		// After this, callbacks that use mCoreMediaPlayer would find it null; setupComponents is
		// the only place that creates it.
		mCoreMediaPlayer = null;
		super.onStop();
	}

	@Override
	protected void afterUpgradeCheck() {
		// placeholder. nothing
	}
	
	
	
	private void finishPlayback(){
		AppLogger.d(TAG, "Calling finsi playback for session " + sessionId);
		// Without a session id from the playback request there is nothing to close, so no request
		// is sent.
		if (sessionId != null){
			// The callbacks only log; the outcome of the stop request does not affect the
			// activity.
			mPlaybackHttpRequest = new DLPlaybackHttpRequest(
					((ApplicationHelper)getApplication()).getCachedUserSecurity(),
					D3ApiHttpRequest.getProvider(Providers.getProvider()),
					null,
					new DLPlaybackCallback()
			{
				
				@Override
				public void onRequestSuccess( final DLPlaybackHttpRequest.DLPlayback dlPlayback )
				{
					AppLogger.d(TAG, "on request success... session " + dlPlayback.sessionId);
				}
				
				@Override
				public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode d3ApiHttpRequestHTTPCode, D3APIError d3apiError)
				{
					AppLogger.d(TAG, "on Request failed ");
				}
			});
			
			mPlaybackHttpRequest.stopPlayback(playbackURL, sessionId, lastPlayTimeOffsetMillis);
		}
	}
	
	
	
	/**
	 * Stops the current Conviva session.
	 */
	private void stopConvivaSession()
	{
		// Clearing the static flag lets the next buildAndExecutePlaylist start a fresh deferred
		// session.
		if (convivaHelper != null){
			mIsConvivaSessionStarted = false;
			convivaHelper.stopSession();
		}
	}
	
	private void startPlayback(final boolean enforceSBR) {
		AppLogger.d(TAG, "1 startPlayback()");
		// Stops any heartbeat from a previous attempt, which matters when this is the SBR retry.
		if (mCoreMediaPlayer != null) {
			mCoreMediaPlayer.stopHeartBeatUpdate();
		}
		
		// A local request object, separate from the field used by finishPlayback; the async task
		// and onCancelled below both use this one.
		final DLPlaybackHttpRequest mPlaybackHttpRequest = new DLPlaybackHttpRequest(
				((ApplicationHelper)getApplication()).getCachedUserSecurity(),
				D3ApiHttpRequest.getProvider(Providers.getProvider()),
				null,
				new DLPlaybackCallback()
		{
			
			@Override
			public void onRequestSuccess( final DLPlaybackHttpRequest.DLPlayback dlPlayback )
			{
				// A response arriving after the activity started finishing or after the task was
				// cancelled is dropped.
				if (isFinishing() || (playbackAPIAsyncTask != null && playbackAPIAsyncTask.isCancelled())){
					AppLogger.d(TAG, "Async task Succeeded  ");
				} else {
					// Fields are assigned and playMedia runs on the UI thread because the callback
					// may arrive on another thread.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							licenseToken	= dlPlayback.licenseToken;
							playbackURL		= dlPlayback.playbackURL;
							sessionId		= dlPlayback.sessionId;
							if (overrideResumePoint > 0){
								lastPlayTimeOffsetMillis = overrideResumePoint;
								overrideResumePoint = 0;
							} else {
								// Server resume point is in seconds; e.g. 754 becomes 754000 ms.
								lastPlayTimeOffsetMillis= dlPlayback.resumePointSeconds * 1000;
							}
							keepAliveSeconds= dlPlayback.keepAliveSeconds;
							
							AppLogger.d(TAG, "On Request Success  " + playbackURL);
					
							playMedia();
						}
					});
				}
			}
			
			@Override
			public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode d3ApiHttpRequestHTTPCode, D3APIError d3apiError)
			{
				// A failed request ends the activity with PLAYBACK_FAILED and the API error
				// attached under PLAYBACK_EXCEPTION.
				dismissLoadingDialog();
				getIntent().putExtra( PLAYBACK_EXCEPTION, d3apiError );
				setResult( PLAYBACK_FAILED, getIntent() );
				AppLogger.d(TAG, "On Request failed " + playbackURL);
				finish();
			  		
        }});

		playbackAPIAsyncTask = new AsyncTask<Boolean, Void, Void>()
        {
            @Override
            protected Void doInBackground( Boolean... params )
            {
                AppLogger.d(TAG, "Calling startPlayback async task");
                // params[0] is the SBR flag; the network call runs off the main thread and the
                // result arrives through the callback above.
                mPlaybackHttpRequest.startPlayback( mediaId, Platform.getTypeForPlayback(getApplicationContext()), params[ 0 ]);
                
                return null;
            }

            @Override
            protected void onCancelled()
            {
                // Cancelling the task also cancels the HTTP request so its callback does not start
                // playback.
                mPlaybackHttpRequest.cancel();
                super.onCancelled();
            }
        };

        showLoadingDialog();
        // SBR is requested when the caller forces it or when the application already has forced
        // SBR set from an earlier retry.
        playbackAPIAsyncTask.execute(enforceSBR || ((ApplicationHelper) getApplication()).isForcedSBR(), null, null);
	}


	@Override
	public void showLoadingDialog(){
		runOnUiThread(new Runnable() {
			public void run() {
				try{
					// dismissLoadingDialog nulls the fragment, so a new instance is created for
					// each show after a dismissal.
					if(loadingDialogFragment == null) {
						AppLogger.i(TAG, "SPINNER : Loading dialog is null or is not visible ");
						loadingDialogFragment = LoadingDialogFragment.newInstance();
					}
					if(!loadingDialogFragment.isVisible())	{
						AppLogger.d(TAG, "SPINNER : Calling loadingDialogFragment.show");
						loadingDialogFragment.show(getSupportFragmentManager(), "Loading");
					}else		{
						AppLogger.i(TAG, "SPINNER : Loading dialog is already displayed ");
					}
				}catch (Exception ex){
					AppLogger.e(TAG, "SPINNER : Error in showing loadingDialogFragment " + ex);
				}
			}
		});
	}

	private void dismissLoadingDialog(){
		runOnUiThread(new Runnable() {
			public void run() {
				if (loadingDialogFragment != null) {
					AppLogger.d(TAG, "SPINNER : dismissLoadingDialog() loadingDialogFragment.isVisible()  " + loadingDialogFragment.isVisible() );
					try{
						loadingDialogFragment.dismiss();
						// Nulled only when dismiss succeeds; after a failed dismiss the same
						// fragment is kept for the next call.
						loadingDialogFragment = null;
					}catch (Exception e){
						AppLogger.e(TAG, "SPINNER : Error in dismisisng loadingDialogFragment " + e);
					}
				}else {
					AppLogger.d(TAG, "SPINNER : dismissLoadingDialog() loadingDialogFragment is null");
				}
			}
		});
	}   
	
	
	@Override
	public void onPreparePlayitem(PlaylistEntry playlistEntry) {
		AppLogger.d(TAG, "4 Called OnPreparePlayItem for " + playlistEntry.playbackURL);
		showLoadingDialog();
		// Features attach the Conviva session to the video view and report a start; prerolls open
		// a preroll segment instead, named from the entry URL.
		if (!playlistEntry.isPreRoll) {
            convivaHelper.stopPreroll();
			convivaHelper.attachSession(mLandscapeVideoView);
			MovieInfoReportingHelper.getInstance().reportStarted(currentPlayContent, parentPlayContent);
		} else {
			convivaHelper.startPreroll();
			MovieInfoReportingHelper.getInstance().reportPreRollStarted(currentPlayContent, preRollManager.getPreRollNameFromEndpoint(playlistEntry.playbackURL));
		}
		
	}


	@Override
	public void onRetryPlayItem(PlaylistEntry playlistEntry) {
		showLoadingDialog();
	}


	@Override
	public void onStartedPlayitem(PlaylistEntry playlistEntry) {
		AppLogger.d(TAG, "5 Called OnStartPlayItem for " + playlistEntry.playbackURL);
		if (!playlistEntry.isPreRoll) {
			// Duration is captured once the feature starts so onPause can derive time played for
			// completed sessions.
			duration = mLandscapeVideoView.getDuration();
			ReportingManagerFactory.getInstance().tryPostStartEvent();

            toggleSSButton(isSecondScreenAvailable);

		}
		AppLogger.d(TAG, "5 Called OnStartPlayItem for " + playlistEntry.isPreRoll + "   " + retryModeUsingSBR + "     " + !((ApplicationHelper)getApplication()).isForcedSBR());
        // If SBR mode is being used, set the force sbr flag
        if (!playlistEntry.isPreRoll && retryModeUsingSBR && !((ApplicationHelper)getApplication()).isForcedSBR()) {
            AppLogger.d(TAG, "Setting Forced SBR");
            ((ApplicationHelper)getApplication()).setForcedSBR(true);
        }
         // First stall check runs 45 seconds after the item starts; the runnable then reschedules
         // itself every 45 seconds.
         playerHealthHandler.postDelayed(playerHealthRunnable, (60*1000) - (15 * 1000));
		dismissLoadingDialog();
	}


	@Override
	public void onCompletePlayitem( PlaylistEntry playlistEntry )
	{
		AppLogger.d(TAG, "6 Called OnCompletePlayItem for " + playlistEntry.playbackURL);
        // Conviva and the stall check stop after each item; the session flag cleared here lets the
        // next playlist start a new one.
        stopConvivaSession();
        playerHealthHandler.removeCallbacksAndMessages(null);
		
		dismissLoadingDialog();
	}


	@Override
	public void onPlaylistComplete()
	{
		dismissLoadingDialog();
		// Marks completion so the onPause that follows finish() reports 100 percent.
		isCompleted = true;
		setResult(PLAYBACK_SUCCESS, getIntent());
		finish();
	}



    @Override
    public void onPlayItemError( PlaylistEntry playlistEntry, Exception plException )
    {
		dismissLoadingDialog();
	        // A failed preroll is replaced by the default preroll when one exists; otherwise
	        // nothing more is done here.
	        if( playlistEntry.isPreRoll )
	        {
	            // A preroll has failed; attempt to play the default preroll
	            PlaylistEntry defaultPreRoll = preRollManager.getDefaultPreRoll();
	            if(defaultPreRoll != null)	{
	                playlistController.playNext( defaultPreRoll );
	            }
	        }
	        // A feature has failed
	        else if( isABRUnsupportedException( plException ) )
	        {
	            AppLogger.d(TAG, "Native Widevine playback failed... " +
	                    "attempt to play by forcing SBR");
	
	            // The retry flag must be set before startPlayback so playMedia skips prerolls and
	            // onStartedPlayitem persists forced SBR.
	            retryModeUsingSBR = true;
	            
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						stopConvivaSession();
					}
				});
	            
	            
	            // ABR failed, attempt SBR
	            startPlayback(true);
	        }
		else {
	                // For any other failure the activity ends with PLAYBACK_FAILED; an mp4 URL on
	                // a device without app DRM is reported as SBR_UNSUPPORTED rather than the raw
	                // exception.
	                AppLogger.i(TAG, "deviceSupportsAppDrm " + DrmManagerFactory.deviceSupportsAppDrm(this));
			if( playbackURL.endsWith("mp4") && !DrmManagerFactory.deviceSupportsAppDrm( this ) ) {
						getIntent().putExtra( PLAYBACK_EXCEPTION, new Exception("SBR_UNSUPPORTED") );
					} else {
						getIntent().putExtra( PLAYBACK_EXCEPTION, plException );
					}
			
				setResult( PLAYBACK_FAILED, getIntent() );
				AppLogger.d(TAG, "On Request failed " + playbackURL);
				finish();
			}
    }




    private boolean isABRUnsupportedException( Exception plException )
    {
        // Only a WidevineDRMException carrying error code 2028 triggers the SBR retry; any other
        // exception ends playback.
        return plException instanceof WidevineDRMException &&
                ((WidevineDRMException)plException).getErrorCode() == 2028;
    }
    
	// Leaves the player when the position has not moved since the last check
	Runnable playerHealthRunnable = new Runnable() {
		// Position seen at the previous check; starting at 0 means the first run only records a
		// position.
		int lastKnownPosition;

		@Override
		public void run() {
			// Example: positions 300000 at one check and 300000 again 45 seconds later while not
			// paused leave the player through onBackPressed; a paused player or a zero previous
			// position never does.
			if (mLandscapeVideoView != null && !mLandscapeVideoView.isPaused() && lastKnownPosition > 0) {
				if ( getCurrentPosition() == lastKnownPosition) {
					onBackPressed();
				}
			}
			lastKnownPosition = getCurrentPosition();
			playerHealthHandler.postDelayed(this, 45000); // Post once every 45 seconds
		}
	};

	// ===========================================================================================
	// Closed Caption Support
	// ===========================================================================================
	@Override
	public void onCaptionUpdated( final String text )
	{
		// Caption updates may arrive off the UI thread; setCaptionText posts to it.
		AppLogger.d(TAG, "onCap " + text );
		setCaptionText( text );
	}
	
	private void setCaptionText(final String text)
	{
		if (mCaptionText != null){
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Caption text is parsed as HTML, so markup in captions is rendered as styled
					// text.
					mCaptionText.setText(Html.fromHtml( text ));
				}
			});
		}
	}
	
	private void toggleCCButton(final boolean toggleOn)
	{
		// The change is posted to the UI thread because displayControlPanel may run from timer or
		// touch contexts.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (toggleOn) {
					ccToggleButton.setVisibility(View.VISIBLE);
				} else {
					ccToggleButton.setVisibility(View.GONE);
				}
				
			}
		});
	}

    private void toggleSSButton(boolean state)
    {
        // Visibility is left unchanged while the playlist is not playing.
        if (playlistController.isPlaying()){
            mMediaRouteButton.setVisibility(state ? View.VISIBLE : View.GONE);
        }
    }
	
	private void displayControlPanel() {
		// The panel only appears while the player is playing; the CC button is shown only when
		// captions are available for the stream.
		if (mCoreMediaPlayer.isPlaying()) {
			toggleCCButton(mCoreMediaPlayer.isClosedCaptioningAvailable());
            toggleSSButton(isSecondScreenAvailable);
			setVisibility(mControlPanel, View.VISIBLE);

			if (toggleFadeTimer != null) {
				toggleFadeTimer.cancel();
			}
			toggleFadeTimer = new Timer();
			// The TimerTask runs off the UI thread. setVisibility posts back to it, and the panel
			// hides 10 seconds after the latest touch.
			toggleFadeTimer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					setVisibility(mControlPanel, View.GONE);
				}},10000);
		}
	}
	
	private void setVisibility(final View view, final int visibility){
		// A null view is ignored; otherwise the change is posted to the UI thread, which is
		// required when called from the fade TimerTask.
		if (view != null){
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					view.setVisibility(visibility);
					
				}
			});	
		}
	}
    
	
	private void resetCaptions(){
		// Unchecking fires the toggle listener when it was checked, which stops captioning; the
		// caption view is then set to a blank space.
		ccToggleButton.setChecked(false);
		setCaptionText(" ");
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Only the touch-down event shows the panel and is forwarded to the video view; returning
		// true consumes every event so none reach other handlers.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			displayControlPanel();
			mLandscapeVideoView.onTouchEvent(event);
		}
		return true;
	}
	
		
	
	public void reportBuffering(){
		// Nothing is reported while MovieInfoActivity flags a resumed visible player; prerolls
		// report their name and the position in seconds, features report a plain buffering event.
		if (!MovieInfoActivity.isPlayerVisibleResume) {			
			PlaylistEntry item = playlistController.getCurrentPlaylistItem();
			
			if(item.isPreRoll) {
				int timePlayed = calculateTimePlayed();
				MovieInfoReportingHelper.getInstance().reportPreRollBuffer(currentPlayContent, preRollManager.getPreRollNameFromEndpoint(item.playbackURL),timePlayed);
			}
			else {
				MovieInfoReportingHelper.getInstance().reportBuffering(currentPlayContent, parentPlayContent);
			}
        }
	}
	
	
	/**
	 * Get resume point from video view and return 0 in case of failure. 
	 * @return Current Position in MilliSeconds
	 */
	private int getCurrentPosition(){
		// Any exception from the video view yields 0, which callers treat as the start of
		// playback.
		int resumePoint = 0;
		try {
			resumePoint = mLandscapeVideoView.getCurrentPosition();
		} catch (Exception ex) {
			AppLogger.d(TAG, "Failed to get resume point in onStartBuffer " + ex);
		}
		return resumePoint;
	}
	

	@Override
	protected void onDestroy() {
		// Cancelling here also cancels the HTTP request through onCancelled.
		if (playbackAPIAsyncTask != null)
			playbackAPIAsyncTask.cancel(true);
		
        // Removes the cast listeners registered in onResume.
        if (secondScreenController != null) {
            secondScreenController.removeSSConnectionListener(this);
            secondScreenController.removeSSApplicationListener(this);
            secondScreenController.removeSSCErrorListener(this);
        }

		super.onDestroy();
	}


	@Override
	public void onPlayerResume()
	{
		if (convivaHelper != null){
			// Conviva is told playback resumed before the reporting checks below.
			convivaHelper.playerPaused(false);
		}
		
		// Only resume events while the media controller is showing are considered user actions;
		// they stop the pause heartbeat.
		if(mCoreMediaPlayer.getMediaController().isShowing()) {
			mCoreMediaPlayer.stopHeartBeatUpdate();
			// Ignoring PlaybackResume on feature reload
			if(resumeReportedCount > 1 && !playlistController.getCurrentPlaylistItem().isPreRoll){
					MovieInfoReportingHelper.getInstance().reportPlaybackResumed(currentPlayContent, parentPlayContent, calculateTimePlayed());
			}
		}
		// Incremented on every resume, so the first two calls after setupComponents never report;
		// e.g. counts 0 and 1 are skipped and reporting starts at 2.
		resumeReportedCount ++;
	}


	@Override
	public void onPlayerPause()
	{
		if (convivaHelper != null){
			convivaHelper.playerPaused(true);
		}
		
		// A pause from the visible controller starts the heartbeat; only feature pauses are
		// reported, with the position in seconds.
		if(mCoreMediaPlayer.getMediaController().isShowing()) {
			mCoreMediaPlayer.startHeartBeatUpdate();

			if(!playlistController.getCurrentPlaylistItem().isPreRoll) {
				MovieInfoReportingHelper.getInstance().reportPlaybackPaused(currentPlayContent, parentPlayContent, calculateTimePlayed());
			}
		}
	}



    @Override
    public void onApplicationConnected( ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched)
    {
    	AppLogger.i("GCAST "+TAG, "onApplicationConnected");
		// The flag must be set before onBackPressed so the onPause it leads to returns
		// PLAYBACK_SWITCH_TO_SS and sets MovieInfoActivity.startSecondScreen.
		isSwitchToSecondScreen = true;
		displayBusy(false);
		
		// This branch only logs; the activity is left through onBackPressed in every case.
		if (!isFinishing() && mCoreMediaPlayer.isPaused()){
			AppLogger.d(TAG, "onApplicationConnected isFinishing:" + isFinishing() +" ,, mCoreMediaPlayer:" + mCoreMediaPlayer.isPlaying());
		}
		onBackPressed();
    }


    @Override
    public void onApplicationConnectionFailed( int errorCode )
    {
    	AppLogger.i("GCAST "+TAG, "onApplicationConnectionFailed " + errorCode);
		// A failed application connection only hides the busy indicator; local playback state is
		// left as is.
		displayBusy(false);
    }


    @Override
    public void onApplicationStopFailed( int errorCode )
    {
    	AppLogger.i("GCAST "+TAG, "onApplicationStopFailed");
		displayBusy(false);
    }


    @Override
    public void onApplicationStatusChanged( String appStatus )
    {
    	AppLogger.i("GCAST "+TAG, "onApplicationStatusChanged");
    }


    @Override
    public void onVolumeChanged( double value, boolean isMute )
    {
    	AppLogger.i("GCAST "+TAG, "onVolumeChanged");
    }


    @Override
    public void onApplicationDisconnected( int errorCode )
    {
    	AppLogger.i("GCAST "+TAG, "onApplicationDisconnected");
		displayBusy(false);
    }


    @Override
    public void onRemoteMediaPlayerMetadataUpdated()
    {
    	AppLogger.i("GCAST "+TAG, "onRemoteMediaPlayerMetadataUpdated");
    }


    @Override
    public void onRemoteMediaPlayerStatusUpdated()
    {
    	AppLogger.i("GCAST "+TAG, "onRemoteMediaPlayerStatusUpdated");
    }


    @Override
    public void onRemovedNamespace()
    {
    	AppLogger.i("GCAST "+TAG, "onRemovedNamespace");
    }


    @Override
    public void onDataMessageSendFailed( int errorCode )
    {
    	AppLogger.i("GCAST "+TAG, "onDataMessageSendFailed");
    }


    @Override
    public void onDataMessageReceived( String message )
    {
    	AppLogger.i("GCAST "+TAG, "onDataMessageReceived");
    }



    @Override
    public void onConnected( SecondScreen selectedSecondScreen )
    {
    	AppLogger.i("GCAST "+TAG, "onConnected");
		// Connecting to a cast device shows the busy indicator and pauses local playback if it is
		// running, before the application connects.
		displayBusy(true);
		if (!isFinishing() && mCoreMediaPlayer.isPlaying()){
			mLandscapeVideoView.pause();
			AppLogger.d(TAG, "onConnected PAUSED PLAYBACK ,, isFinishing:" + isFinishing() +" ,, mCoreMediaPlayer:" + mCoreMediaPlayer.isPlaying());
		}
    	
    }


    @Override
    public void onConnectionSuspended( int cause )
    {
    	AppLogger.i("GCAST "+TAG, "onConnectionSuspended");
		displayBusy(false);
		// Suspended, disconnected and failed connections hide the busy indicator and pause local
		// playback unconditionally.
		mLandscapeVideoView.pause();
    }


    @Override
    public void onDisconnected()
    {
    	AppLogger.i("GCAST "+TAG, "onDisconnected");
		displayBusy(false);
		mLandscapeVideoView.pause();
    }


    @Override
    public void onConnectionFailed( ConnectionResult result )
    {
    	AppLogger.i("GCAST "+TAG, "onConnectionFailed");
		displayBusy(false);
		mLandscapeVideoView.pause();
    }


    @Override
    public void onSecondScreenDeviceDetected( SecondScreen secondScreen )
    {
    	AppLogger.i("GCAST "+TAG, "onSecondScreenDeviceDetected");
    }


    @Override
    public void onSecondScreenAvailabilityChanged( final boolean available )
    {
    	AppLogger.e("GCAST "+TAG, "onSecondScreenAvailabilityChanged " + available);
        // Availability can change off the UI thread, so the field and button are updated on it.
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                isSecondScreenAvailable = available;
                toggleSSButton(available);
            }
        });
    }


	@Override
	public void onConnectivityRecovered() {
		AppLogger.i("GCAST "+TAG, "onConnectivityRecovered");
		// Recovered connectivity is handled like a new connection: busy indicator on and local
		// playback paused if running.
		displayBusy(true);
		if (!isFinishing() && mCoreMediaPlayer.isPlaying()){
			mLandscapeVideoView.pause();
			AppLogger.d(TAG, "onConnectivityRecovered PAUSED PLAYBACK ,, isFinishing:" + isFinishing() +" ,, mCoreMediaPlayer:" + mCoreMediaPlayer.isPlaying());
		}
	}


	@Override
	public void onCastDeviceDetected(SecondScreen secondScreen) {
		AppLogger.i("GCAST "+TAG, "onCastDeviceDetected");
	}


	@Override
	public void onFailed(int resourceId, int statusCode) {
		// The resource id is resolved to its string only for the log line; playback is paused if
		// running.
		AppLogger.w("GCAST "+TAG, "onFailed " + statusCode + " resourceId:" + resourceId + ":" + getResources().getString(resourceId));
		if (!isFinishing() && mCoreMediaPlayer.isPlaying()){
			mLandscapeVideoView.pause();
			AppLogger.d(TAG, "onFailed PAUSED PLAYBACK ,, isFinishing:" + isFinishing() +" ,, mCoreMediaPlayer:" + mCoreMediaPlayer.isPlaying());
		}
	}





	@Override
	public void onCastDialogShow() {
		// Opening the cast dialog only logs; playback is not paused here.
		AppLogger.d(TAG, "onCastDialogShow PAUSED PLAYBACK ,, isFinishing:" + isFinishing() +" ,, mCoreMediaPlayer:" + mCoreMediaPlayer.isPlaying());
	}


	@Override
	public void onCastDialogClose(boolean isCancelled) {
	}
}
