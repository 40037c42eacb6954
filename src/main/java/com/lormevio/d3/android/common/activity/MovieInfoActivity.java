package com.lormevio.d3.android.common.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.MediaRouteButton;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.components.CastMediaDialogFactory;
import com.lormevio.d3.android.common.components.EpisodeViewListener;
import com.lormevio.d3.android.common.components.ExtrasView;
import com.lormevio.d3.android.common.components.LoginStateListener;
import com.lormevio.d3.android.common.dialog.CustomBorderDialog;
import com.lormevio.d3.android.common.fragment.LoadingDialogFragment;
import com.lormevio.d3.android.common.mediaplayer.CoreMediaPlayer;
import com.lormevio.d3.android.common.mediaplayer.PlaylistController;
import com.lormevio.d3.android.common.mediaplayer.PlaylistListener;
import com.lormevio.d3.android.common.mediaplayer.VideoPlayerView;
import com.lormevio.d3.android.common.mediaplayer.closedcaption.ClosedCaptionListener;
import com.lormevio.d3.android.common.reporting.ConvivaHelper;
import com.lormevio.d3.android.common.reporting.MediaPlayerReportingMonitor;
import com.lormevio.d3.android.common.reporting.MixpanelHelper;
import com.lormevio.d3.android.common.reporting.MovieInfoReportingHelper;
import com.lormevio.d3.android.common.requests.DLPlaybackHttpRequest;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.PreRollManager;
import com.lormevio.d3.android.program.R;
import com.alroto.android.control.PlayListAddRemoveControl;
import com.alroto.android.control.PlayListControl;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.dto.DeepLinkDTO;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MovieInfoActivity extends BaseActionBarActivity implements PlaylistListener, ExtrasView.ExtrasViewListener, EpisodeViewListener, ClosedCaptionListener, MediaPlayer.OnPreparedListener,
        MediaPlayerReportingMonitor.MediaPlayerReportingMonitorDataSource, LoginStateListener, CastMediaDialogFactory.DialogListener,PlayListAddRemoveControl.OnPlayListAddRemoveListener,PlayListControl.OnControlClickedListener {
    private static final String COLLECTIONS_LABEL = " Collection";

    /**
     * Matches the initial value of selectedSeasonFilter, meaning no season filter.
     */
    private static final String ALL_SEASON_VALUE = "All";
    private static final String ALL_SEASON_NAME = "View: All Seasons";
    /**
     * Two no-break spaces, so the gap cannot be collapsed or wrapped.
     */
    private static final String SPACING = "\u00a0\u00a0";

    private static final long FREQUENT_PLAY_INTERVAL = 1500L;
    public static final int FULL_SCREEN_PLAYER = 1;
    public static final int MAGIC_NUM = 3;
    public static final int MAX_LINK_LENGTH = 22;
    public static final int MAX_TWEET_LENGTH = 140;
    static int overrideResumePoint;

    private String sessionId;

    private boolean retryModeUsingSBR;
    private boolean sentEvent = false;
    private int duration = 0;


    private static final int REQUEST_NO_LOGIN_EPISODE_PLAY = 200;
    private static final int REQUEST_NO_LOGIN_PLAY = 300;
    private static final int REQUEST_NO_LOGIN_ALT_PLAY = 400;
    private static final int REQUEST_NO_LOGIN_EXTRAS_PLAY = 500;
    private static final int REQUEST_HANDSET_PLAY_LANDSCAPE = 7000;

    private Context appContext;

    private boolean isCollection;

    private VideoPlayerView mVideoView;

    // Id of the media to play automatically
    private int mAutoPlayMediaId;
    // Flag to see if we need to autoplay
    private boolean mAutoPlay;
    private PlayContent mCurrentRequestedPlayContent;
    private AutoPlayController autoPlayController;

    private int maPlayerSize;
    private int mPlayerSize;

    private DLPlaybackHttpRequest mPlaybackHttpRequest;

    private int mEpisodeId;
    private String percent;
    private static int playerSize;
    private int lastPlayTimeOffsetMillis;
    private String intentActionFromDeepLink;
    private Timer timer;
    private TimerTask timerTask;
    public static boolean startSecondScreen;
    private long mSecondScreenPlayTimeStamp;

    private ConvivaHelper convivaHelper;
    private static boolean mIsConvivaSessionStarted = false;

    private CoreMediaPlayer mCoreMediaPlayer;
    private PlayContent mPlayContent;
    private PreRollManager preRollManager;
    static boolean EA_STARTED_FROM_MIA = false;

    public static ApplicationHelper.AuthorizationAsyncTask authorizationCheckTask;
    private static int clickedEpisodePos;
    public static boolean isPlayerVisible;
    public static boolean isPlayerVisibleResume;
    public static boolean resumeplay;
    public static int MINIMIZED_PLAYER = 0;
    private ImageView affiliateImageView;
    private ViewGroup auxButtons;
    private ToggleButton ccToggleButton;
    private ViewGroup containerViewGroup;
    private ViewGroup contentView;
    private CustomBorderDialog.Builder customBuilder;
    private DeepLinkDTO deepLinkDTO;
    protected String emailAddress;
    private ListView episodeList;
    private ViewGroup episodeListFooter;
    private ViewGroup episodeListHeader;
    private PlayContent.OrderComparator episodicComparator;
    protected CustomBorderDialog facebookDialog;
    private RelativeLayout floatingPlayer;
    protected boolean fullScreen;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private Handler ignoreBuffHandler;
    private boolean isNormalOrSmallScreen;
    private LoadingDialogFragment loadingDialogFragment;
    private ViewGroup.LayoutParams lp;
    private TextView mCaptionText;
    private int mContentId;
    private NetworkInfo mMobile;
    private boolean mOpen;
    private Spinner mSeasonFilter;
    private NetworkInfo mWifi;
    private ViewGroup newView;
    protected CustomBorderDialog pinDialog;
    protected EditText pinEditText;
    private PlayListAddRemoveControl playListAddRemoveControl;
    private AsyncTask<Boolean, Void, Void> playbackAPIAsyncTask;
    private String playbackURL;
    private MediaRouteButton playerMediaRouteButton;
    private PlaylistController playlistController;
    private ProgressBar progressBar;
    private ProgressDialog progressDialog;
    protected TextView reminderTextView;
    private PlayContent.ReverseOrderComparator reverseOrderComparator;
    private ViewGroup rootView;
    private Timer toggleAuxButtonsTimer;
    protected CustomBorderDialog tweetDialog;
    private Uri uriData;
    private ViewTreeObserver viewTreeObserver;
    private int bufferingCount = 0;
    private boolean ignoreBuffering = false;
    private String selectedSeasonFilter = "All";
    protected String url = "";
    private String pageName = "";
    SparseBooleanArray expandedItems = new SparseBooleanArray();
    private Rect playerBoxDim = new Rect();
    private boolean isUserLoggedIn = false;
    private Object LOCK = new Object();
    private int mAutoPlayScreenSize = 1;
    private EpisodeListContainer episodeListContainer = new EpisodeListContainer();
    /**
     * Position of the chosen season in the filter; -1 until one is selected.
     */
    private int selectedSeasonFilterPosition = -1;
    private boolean closeWizardUnathenticated = false;
    private boolean isVideoViewPaused = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.d(TAG, "ON Create. ");
        // re-init helper variables
        MovieInfoReportingHelper.init(TAG, this);

        // Only local broadcasts named "resumePointEvent" reach this receiver; each one rebuilds
        // the playlist control.
        LocalBroadcastManager.getInstance(this).registerReceiver(resumePointReceiver, new IntentFilter("resumePointEvent"));
        // Login state and screen size are read once per creation and are not refreshed in the code
        // here.
        isUserLoggedIn = ((ApplicationHelper) getApplication()).isLogin();
        isNormalOrSmallScreen=ApplicationHelper.isSmallOrNormal();
        this.appContext = getApplicationContext();

        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        preRollManager = new PreRollManager(this);

        // Obtain the sort order comparator to use when sorting series episodes
        episodicComparator = new PlayContent.OrderComparator();
        reverseOrderComparator = new PlayContent.ReverseOrderComparator();

        // A deep link supplies the content id through the deep link data, otherwise it comes from the intent extras
        Intent intent = getIntent();
        uriData = intent.getData();
        if (uriData != null)
        {
            // A deep link leaves the other intent fields at their defaults; overrideResumePoint is
            // static, so it keeps whatever an earlier launch stored.
            this.deepLinkDTO = AppConfig.getInstance().getDeepLinkDTO();
            this.mContentId = deepLinkDTO.getContentId();
        }
        else{
            overrideResumePoint = getIntent().getIntExtra(EXTRAS.RESUME_POINT.name(),0);
            mContentId = getIntent().getIntExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), 0);
            // the caller can provide the episode id along with the content id; it is only used on small or normal screens
            mEpisodeId = getIntent().getIntExtra(EXTRAS.EPISODE_ID.name(), 0);
            // On small or normal screens the episode itself becomes the content shown; on larger
            // screens the episode id is cleared to 0, so nothing later treats it as set. For
            // example, content 10 with episode 25 shows 25 on a phone and 10 on a larger screen.
            if (mEpisodeId != 0) {
                if (isNormalOrSmallScreen) {
                    this.mContentId = mEpisodeId;
                } else {
                    mEpisodeId = 0;
                }
            }
            mAutoPlayMediaId = getIntent().getIntExtra(EXTRAS.AUTOPLAY_CONTENT_ID.name(), 0);
            mAutoPlay = getIntent().getBooleanExtra(EXTRAS.AUTOPLAY_FLAG.name(), false);
            // Defaults to FULL_SCREEN_PLAYER (1) when the caller gives no size.
            mAutoPlayScreenSize = getIntent().getIntExtra(EXTRAS.AUTOPLAY_SIZE.name(), MovieInfoActivity.FULL_SCREEN_PLAYER);
            // A missing page name becomes "" so later string use never sees null.
            pageName = getIntent().getStringExtra(EXTRAS.PAGENAME.name()) != null ? getIntent().getStringExtra(EXTRAS.PAGENAME.name()) : "";
            isCollection = getIntent().getBooleanExtra(EXTRAS.IS_COLLECTION.name(), false);
        }

        // finish() does not end this method, so the setup below still runs with a content id of 0
        // after the splash screen has been started.
        if (this.mContentId == 0) {
            AppLogger.println(TAG + " Content Item has not been set. Call .setContentItem before starting this activity.");
            Intent splashScreenActivityIntent = new Intent(getApplicationContext(), SplashScreenActivity.class);
            startActivity(splashScreenActivityIntent);
            finish();
        }

        setContentView(R.layout.activity_movie_info);
        createMiniControllerPlaceHolder();
        refreshAffiliateLogo();
        obtainNetworkState();

        convivaHelper = new ConvivaHelper(this);

        createPlayer();

        rootView = (ViewGroup) getWindow().getDecorView().getRootView();
        contentView = (ViewGroup) rootView.findViewById(R.id.movie_info_content);
        floatingPlayer = (RelativeLayout) findViewById(R.id.floatingPlayer);

        tryRestoreSavedState(savedInstanceState);

        // register the second screen listeners
        SecondScreenListener secondScreenListener = new SecondScreenListener();
        // One listener object receives connection, application and error events.
        SecondScreenController.getInstance().addSSConnectionListener(secondScreenListener);
        SecondScreenController.getInstance().addSSApplicationListener(secondScreenListener);
        SecondScreenController.getInstance().addSSErrorListener(secondScreenListener);

        // Starts with one pending task; autoplay begins only when every counted task has reported
        // completion.
        autoPlayController = new AutoPlayController(1);

        displayMediaRouteButton(null);
        LocalBroadcastManager.getInstance(this).registerReceiver(updatePlaylistReceiver, new IntentFilter("updatePlaylistEvent"));

    }

    @Override
    public void onControlClicked(PlayContent data, int state,PlayListControl.VIEW_TYPE view_type) {
        switch (state)
        {
            // Only state 30 starts playback; every other state is ignored here.
            case 30: tryPlayMedia();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayListAddRemoveClicked(int state) {
        // States other than 0 and 3 add the title (request 106); 0 and 3 remove it (request 107).
        // The local playlist and analytics change right away, without waiting for the server
        // reply.
        if (state != 0 && state != 3) {
            new com.alroto.android.service.listener.PlaylistListener().submitPlaylistRequest(new MsgHandler(this), this, 106, mContentId);
            AppConfig.getInstance().addToPlayList(mContentId);
            MixpanelHelper.getHelperInstance().sendPlayListContentAdded(mPlayContent);
        } else {
            new com.alroto.android.service.listener.PlaylistListener().submitPlaylistRequest(new MsgHandler(this), this, 107, mContentId);
            AppConfig.getInstance().removeFromPlayList(mContentId);
            MixpanelHelper.getHelperInstance().sendPlayListContentRemoved(mPlayContent);
        }
    }

    /**
     * Each call schedules another one-shot task; a task already pending still runs.
     */
    private void performChromecastAction(long timerTimeMillis) {
        if(timer == null)
            timer = new Timer();
        // A TimerTask can be scheduled only once, so each call builds a new task while the Timer
        // itself is reused.
        initializeTimerTask();
        timer.schedule(timerTask, timerTimeMillis);
    }

    private final Handler handler = new Handler();

    /**
     * Creates the task that shows the Chromecast dialog on the UI thread.
     */
    private void initializeTimerTask() {

        timerTask = new TimerTask() {
            public void run() {

                // Timer tasks run on the timer's own thread; the dialog has to be shown from the
                // thread the handler belongs to, which is the one that created the activity.
                handler.post(new Runnable() {
                    public void run() {
                        showChromecastDialog();
                    }
                });
            }
        };
    }

    /**
     * it displays the Chromecast dialog
     */
    private void showChromecastDialog() {
        // The dialog counts as shown only when the route item exists and is visible; otherwise
        // nothing is recorded, and a later call can try again.
        if (mediaRouteMenuItem != null && mediaRouteMenuItem.isVisible()) {
            mediaRouteMenuItem.getActionProvider().onPerformDefaultAction();
            AppConfig.getInstance().setHasShownChromecastDialog(true);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        setAffiliateImage();
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {
            // The Up button behaves exactly like Back.
            case android.R.id.home:
                onBackPressed();
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }


    private BroadcastReceiver resumePointReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
              initializePlaylistControl();
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // -1 means no season was picked, and nothing is saved in that case.
            if (selectedSeasonFilterPosition != -1) {
                outState.putString("selectedSeasonFilterPosition", String.valueOf(selectedSeasonFilterPosition));
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Also called from onCreate; restoring twice just sets the same position again.
        tryRestoreSavedState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void tryRestoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String selectedSeasonFilterPositionStr = savedInstanceState.getString("selectedSeasonFilterPosition");
            if (selectedSeasonFilterPositionStr != null) {
                // The value was written by onSaveInstanceState as String.valueOf of an int, so
                // parsing it back cannot fail.
                selectedSeasonFilterPosition = Integer.parseInt(selectedSeasonFilterPositionStr);
            }
        }
    }

    @Override
    protected void onStop() {
        // The caption toggle state is stored on every stop, before the superclass stop runs.
        saveCCState(ccToggleButton);
        super.onStop();
    }

    public enum EXTRAS {
        CONTENT_ID,
        EPISODE_ID,
        AUTOPLAY_CONTENT_ID,
        AUTOPLAY_FLAG,
        AUTOPLAY_SIZE,
        PAGENAME,
        IS_COLLECTION,
        RESUME_POINT;
    }

    private void showPlayContentDetails(PlayContent playableContent) {
        if (playableContent != null) {
            this.mPlayContent = playableContent;
            onContentDetailsObtained();

            RelativeLayout mainView = (RelativeLayout) findViewById(R.id.movie_info2);
            //Hide start watch button
            if (mainView != null) {
                List<PlayContent> previews=mPlayContent.getPreviewsList();
                // Only an empty, non-null preview list hides the play buttons; a null list takes
                // the else branch.
                if(isSeries() && (previews != null && previews.isEmpty()) ){
                    if (episodeListHeader != null) {
                        setVisibility(episodeListHeader.findViewById(R.id.btnPlay), View.GONE);
                        setVisibility(episodeListHeader.findViewById(R.id.playPreview), View.GONE);
                    } else {
                        setVisibility(findViewById(R.id.playPreview), View.GONE);
                    }
                }
                else {
                    if (episodeListHeader != null) {
                        // mPlayContent was just set from a non-null argument, so this always
                        // resolves to VISIBLE.
                        setVisibility(episodeListHeader.findViewById(R.id.btnPlay), (mPlayContent != null ? View.VISIBLE : View.GONE));
                    }
                }
            }
            ImageButton playButton = (ImageButton) findViewById(R.id.btnPlay);
            if (playButton != null) {
                playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                         tryPlayMedia();
                        }
                    }
                );
            }

            reportPageViewed(mPlayContent);
        } else {
            // A null result shows the load error instead of any details.
            showMessage(getLoadErrorHeader(), getLoadErrorMessage("X.Details"));
        }
    }

    /**
     * The runtime class name plus the id; content 42 in this class gives "MovieInfoActivity-42".
     */
    private String createDataInCacheId(long contentId) {
        return this.getClass().getSimpleName() + "-" + contentId;
    }

    private void onContentDetailsObtained() {

        createUI();
        attachVideoPlayerToView(floatingPlayer);
        AppLogger.e("GCAST " + TAG, "On onContentDetailsObtained ");
    }

    /**
     * Holds the episodes together with the section positions that go with them.
     */
    static class EpisodeListContainer{
        List<PlayContent> episodeList;
        List<Integer> newSections;
    }
    private int numColumns;

    private void populateMainDetailControl(PlayContent playableContent){
        PlayListControl playListControl = new PlayListControl(this, PlayListControl.VIEW_TYPE.OTHER);
        playListControl.setDataProvider(playableContent);
        playListControl.setControlClickedListener(this);
        LinearLayout detailContainer=(LinearLayout)newView.findViewById(R.id.movie_detail_container);
        // The detail container in newView takes precedence over the season header's. If neither
        // exists, the control is built but never added.
        if (detailContainer != null) {
            playListControl.setState(104);
            detailContainer.addView(playListControl);
        }
        else if (episodeListHeader != null) {
            LinearLayout seasonDetailContainer=(LinearLayout)episodeListHeader.findViewById(R.id.movie_detail_container);
            if(seasonDetailContainer != null){
                playListControl.setState(105);
                seasonDetailContainer.addView(playListControl);
            }
        }
    }

    /**
     * Counts outstanding loading tasks and starts autoplay of mAutoPlayMediaId at
     * mAutoPlayScreenSize once the count reaches zero.
     */
    private class AutoPlayController {

        private int pendingTaskCount = 0;

        public AutoPlayController(int pendingTaskCount) {
            this.pendingTaskCount = pendingTaskCount;
        }

        public synchronized void incrementTask() {
            pendingTaskCount++;
        }

        public synchronized void reportTaskComplete() {
            // Autoplay fires only on the exact step from 1 to 0. An extra report after that drives
            // the count negative and never triggers it again, so each extra task must call
            // incrementTask before it can complete.
            if (--pendingTaskCount == 0) {
                initiateAutoPlay();
            }
        }

        /**
         * Runs inside the synchronized reportTaskComplete, so playback starts while the controller
         * lock is held. The flag is cleared only after playback has been requested.
         */
        private void initiateAutoPlay() {
            PlayContent aPlayContent = fetchPlayableContent(mPlayContent, mAutoPlayMediaId);
            startVideoPlayback(aPlayContent,mAutoPlayScreenSize);
            mAutoPlay = false;
        }
    }


}
