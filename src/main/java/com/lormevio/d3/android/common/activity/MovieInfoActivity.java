/*
 * Drives a title detail screen. onStart takes the title from the AppConfig cache, asking for
 * details through ContentDetailsListener when they are missing, and createUI with populateUI
 * builds the movie, series or episode layout. A play request goes from tryPlayMedia or a click
 * callback into startVideoPlaybackMain (the login gate), then startVideoPlayback (network,
 * authorization, age, parental and PIN checks), then playMedia. playMedia casts, opens
 * LandscapeMediaPlayerActivity on small or normal screens, or requests playback and hands prerolls
 * plus the feature to PlaylistController. Controller and video view callbacks drive dialogs,
 * caption buttons and reports. Steps share mPlayContent, mCurrentRequestedPlayContent,
 * bufferingCount and the static isPlayerVisible, playerSize and overrideResumePoint.
 */
package com.lormevio.d3.android.common.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.MediaRouteButton;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.lormevio.d3.android.common.cast.SecondScreen;
import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.cast.exception.ConnectionException;
import com.lormevio.d3.android.common.cast.exception.TransientConnectionException;
import com.lormevio.d3.android.common.cast.listener.SSApplicationListener;
import com.lormevio.d3.android.common.cast.listener.SSConnectionListener;
import com.lormevio.d3.android.common.cast.listener.SSErrorListener;
import com.lormevio.d3.android.common.components.CastMediaDialogFactory;
import com.lormevio.d3.android.common.components.EllipsizedFontAwareTextView;
import com.lormevio.d3.android.common.components.EpisodeViewEncore;
import com.lormevio.d3.android.common.components.EpisodeViewInterface;
import com.lormevio.d3.android.common.components.EpisodeViewListener;
import com.lormevio.d3.android.common.components.ExtrasView;
import com.lormevio.d3.android.common.components.LoginStateListener;
import com.lormevio.d3.android.common.dialog.CustomBorderDialog;
import com.lormevio.d3.android.common.fragment.LoadingDialogFragment;
import com.lormevio.d3.android.common.mediaplayer.CoreMediaPlayer;
import com.lormevio.d3.android.common.mediaplayer.D3MediaPlayer;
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
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.requests.DLPlaybackCallback;
import com.lormevio.d3.android.common.requests.DLPlaybackHttpRequest;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.FontFactory;
import com.lormevio.d3.android.common.util.FormatUtil;
import com.lormevio.d3.android.common.util.ImageHelper;
import com.lormevio.d3.android.common.util.PreRollManager;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.RatingsUtil;
import com.lormevio.d3.android.common.util.Toolkit;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.adobepass.MvpdAffiliate;
import com.lormevio.d3.coresdk.android.api.AccountInfoHttpRequest;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.PINHttpRequest;
import com.lormevio.d3.coresdk.android.api.ParentalControlsHttpRequest;
import com.lormevio.d3.coresdk.android.api.callbacks.AccountInfoCallback;
import com.lormevio.d3.coresdk.android.api.callbacks.PINCallback;
import com.lormevio.d3.coresdk.android.api.callbacks.ParentalControlsCallback;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.ParentalControl;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.drm.DrmManager;
import com.lormevio.d3.coresdk.android.drm.DrmManagerFactory;
import com.lormevio.d3.coresdk.android.drm.widevine.WidevineDRMException;
import com.lormevio.d3.coresdk.android.reporting.ReportingManagerFactory;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.alroto.android.control.PlayListAddRemoveControl;
import com.alroto.android.control.PlayListControl;
import com.alroto.android.core.WeakReferenceHandler;
import com.alroto.android.dialog.FaceTweetDialog;
import com.alroto.android.model.Category;
import com.alroto.android.model.Person;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.PlayContent.ContentType;
import com.alroto.android.model.PlayContentArray;
import com.alroto.android.model.dto.DeepLinkDTO;
import com.alroto.android.service.RequestBase;
import com.alroto.android.service.ServiceConstants;
import com.alroto.android.service.StarzContentService;
import com.alroto.android.service.listener.ContentDetailsListener;
import com.alroto.android.service.response.ContentDetailsResponse;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;
import com.alroto.android.util.MovieUtil;
import com.alroto.android.util.SocialMediaProps;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

/**
 * Activity responsible for the movie details screen.
 * <p>
 * Movie details screen that plays content in one of three ways: casting to a connected second
 * screen, launching a full-screen landscape player on normal or small screens, or playing in an
 * embedded player. It also reports playback and checks parental controls.
 * <p>
 * Title screen that requests playback for content, builds the playlist (with prerolls where
 * allowed), and reports playback stop and error events. It also receives player, caption, extras,
 * episode, login, cast and playlist-control callbacks.
 */
public class MovieInfoActivity extends BaseActionBarActivity implements PlaylistListener, ExtrasView.ExtrasViewListener, EpisodeViewListener, ClosedCaptionListener, MediaPlayer.OnPreparedListener,
        MediaPlayerReportingMonitor.MediaPlayerReportingMonitorDataSource, LoginStateListener, CastMediaDialogFactory.DialogListener,PlayListAddRemoveControl.OnPlayListAddRemoveListener,PlayListControl.OnControlClickedListener {
    private static final String COLLECTIONS_LABEL = " Collection";

    /**
     * filterEpisodes treats the value "All" as no season filter, and populateSeasonsFilter gives
     * the spinner's last entry this value.
     */
    private static final String ALL_SEASON_VALUE = "All";
    private static final String ALL_SEASON_NAME = "View: All Seasons";
    private static final String SPACING = "\u00a0\u00a0";

    /**
     * Window in milliseconds used by isFrequentPlayDetected: a cast play request that comes less
     * than 1500 ms after the previous one is dropped.
     */
    private static final long FREQUENT_PLAY_INTERVAL = 1500L;
    /**
     * Player size value that isFullScreen treats as full screen, and the default for the
     * AUTOPLAY_SIZE extra. MINIMIZED_PLAYER (0) is the only other size passed around in this
     * class.
     */
    public static final int FULL_SCREEN_PLAYER = 1;
    public static final int MAGIC_NUM = 3;
    public static final int MAX_LINK_LENGTH = 22;
    public static final int MAX_TWEET_LENGTH = 140;
    /**
     * A resume point in milliseconds that, when nonzero, replaces the server's resume point for
     * the next successful playback request only, then resets to 0. It is static, so it is shared
     * by every instance of this screen.
     * On normal or small screens only a positive value is passed
     * to the landscape player, and it is cleared once used so a later launch does not reuse it.
     */
    static int overrideResumePoint;

    /**
     * Session id from the last successful playback response. finishPlayback sends a stop for it
     * only while it is non-null.
     */
    private String sessionId;

    /**
     * Set to true when the feature fails with Widevine error 2028, so that exactly one retry with
     * forced SBR is made. playMedia resets it for each new request. While it is true, prerolls are
     * skipped, and once the feature starts the forced SBR setting is saved app-wide.
     */
    private boolean retryModeUsingSBR;
    /**
     * Set by showPlaybackErrorDialog once an error has been reported, and cleared when the user
     * closes that dialog. It is passed to the license-error and stopped-on-error reports.
     */
    private boolean sentEvent = false;
    /**
     * Feature duration in milliseconds, taken from the video view on prepare and on the start of a
     * non-preroll item. Stop reports use it as a fallback when the measured play time is 0 or not
     * plausible.
     */
    private int duration = 0;


    /**
     * Request codes for startActivityForResult. onActivityResult uses them to decide what to
     * replay after a login wizard or the landscape player returns. The authorization callback
     * passes the literal 300, which equals REQUEST_NO_LOGIN_PLAY.
     */
    private static final int REQUEST_NO_LOGIN_EPISODE_PLAY = 200;
    private static final int REQUEST_NO_LOGIN_PLAY = 300;
    private static final int REQUEST_NO_LOGIN_ALT_PLAY = 400;
    private static final int REQUEST_NO_LOGIN_EXTRAS_PLAY = 500;
    private static final int REQUEST_HANDSET_PLAY_LANDSCAPE = 7000;

    /**
     * Application context, set in onCreate; reportVideoPlayInitiated and showPlaybackError read
     * resources and the platform type through it.
     */
    private Context appContext;

    /**
     * Read from the IS_COLLECTION extra. When true, play-initiated reports use the collection page
     * name whatever the content type.
     */
    private boolean isCollection;

    /**
     * Embedded player view, looked up in createPlayer; position and duration queries for reports
     * all go through it.
     */
    private VideoPlayerView mVideoView;

    // Id of the media to play automatically
    private int mAutoPlayMediaId;
    // Flag to see if we need to autoplay
    private boolean mAutoPlay;
    /**
     * The item actually asked to play, which may be a preview, episode or extra, while
     * mPlayContent stays the title shown on the screen. Most reports take both. onActivityResult
     * clears it after the landscape player returns.
     */
    private PlayContent mCurrentRequestedPlayContent;
    /**
     * Created with one pending task in onCreate; onResume reports that task complete while
     * mAutoPlay is set, which starts the autoplay.
     */
    private AutoPlayController autoPlayController;
    private SecondScreenListener secondScreenListener;

    /**
     * maPlayerSize is stored when the PIN dialog opens and used by pinHandler after a correct PIN.
     * mPlayerSize is stored just before that dialog is shown, and the reminder dialog's cancel
     * listener uses it to reopen the PIN dialog.
     */
    private int maPlayerSize;
    private int mPlayerSize;

    /**
     * Request whose callback handles the current start response. Callbacks compare the response
     * UUID with this object's UUID, so replacing it makes any earlier response stale.
     */
    private DLPlaybackHttpRequest mPlaybackHttpRequest;

    /**
     * Nonzero only on small or normal screens, because onCreate clears it elsewhere. It selects
     * the episode_detail layout and populateEpisodeDetails.
     */
    private int mEpisodeId;
    private String percent;
    /**
     * Last requested player size, static so it outlives the instance: 1 is full screen and
     * MINIMIZED_PLAYER (0) is the minimized box. resizeVideoPlayer and isFullScreen read it.
     */
    private static int playerSize;
    /**
     * Resume offset in milliseconds for the current feature entry. finishPlayback sends it with
     * the stop request.
     */
    private int lastPlayTimeOffsetMillis;
    private String intentActionFromDeepLink;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Static flag checked when the landscape player returns. When set, the requested content is
     * passed to playMedia again, which casts it if a second screen is connected, and the flag is
     * cleared.
     */
    public static boolean startSecondScreen;
    /**
     * Time of the last cast play attempt; isFrequentPlayDetected compares against it and updates
     * it on every call.
     */
    private long mSecondScreenPlayTimeStamp;

    private ConvivaHelper convivaHelper;
    /**
     * Static guard so buildAndExecutePlaylist starts only one deferred reporting session per
     * playback. stopConvivaSession clears it.
     */
    private static boolean mIsConvivaSessionStarted = false;

    private CoreMediaPlayer mCoreMediaPlayer;
    private PlayContent mPlayContent;
    private PreRollManager preRollManager;
    /**
     * Static flag set when a cast playback response succeeds; onResume clears it.
     */
    static boolean EA_STARTED_FROM_MIA = false;

    /**
     * Pending authorization check started by startVideoPlayback; onPause cancels it twice, through
     * its own cancel method and as an AsyncTask.
     */
    public static ApplicationHelper.AuthorizationAsyncTask authorizationCheckTask;
    /**
     * List position of the last episode whose play button was clicked. resizeVideoPlayer scrolls
     * back to it while the video is not playing.
     */
    private static int clickedEpisodePos;
    /**
     * Static visibility state of the embedded player, written only by showVideoPlayer and
     * playMedia. onPause, onBackPressed and the layout listener branch on it.
     */
    public static boolean isPlayerVisible;
    public static boolean isPlayerVisibleResume;
    public static boolean resumeplay;
    /**
     * Player when video is minimized
     */
    public static int MINIMIZED_PLAYER = 0;
    /**
     * Affiliate logo view, taken from the footer or the content view on small or normal screens;
     * login and logout toggle its visibility.
     */
    private ImageView affiliateImageView;
    private ViewGroup auxButtons;
    private ToggleButton ccToggleButton;
    private ViewGroup containerViewGroup;
    private ViewGroup contentView;
    /**
     * Builder of the latest PIN or reminder dialog; the two dialogs share it, so onPause dismisses
     * whichever was created last.
     */
    private CustomBorderDialog.Builder customBuilder;
    private DeepLinkDTO deepLinkDTO;
    // PIN DIALOG
    protected String emailAddress;
    private ListView episodeList;
    private ViewGroup episodeListFooter;
    private ViewGroup episodeListHeader;
    /**
     * Sort used for episodes and bonus items within a season, and for flat child lists that are
     * not seasons.
     */
    private PlayContent.OrderComparator episodicComparator;
    protected CustomBorderDialog facebookDialog;
    /**
     * Overlay that holds the video view; resizeVideoPlayer moves it on top of the player box by
     * setting its margins.
     */
    private RelativeLayout floatingPlayer;
    protected boolean fullScreen;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * Handler for the 10 s delay that ends the buffering hold after a seek. onResume recreates it.
     */
    private Handler ignoreBuffHandler;
    /**
     * Small or normal screen flag, fixed in onCreate. It selects landscape-activity playback, the
     * list header and footer layout and the cast rows.
     */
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
    /**
     * Sort applied to the season list before seasons are read back from last to first.
     */
    private PlayContent.ReverseOrderComparator reverseOrderComparator;
    private ViewGroup rootView;
    private Timer toggleAuxButtonsTimer;
    protected CustomBorderDialog tweetDialog;
    private Uri uriData;
    private ViewTreeObserver viewTreeObserver;
    /**
     * Buffering events counted since playback started. Stop reports send it, and it is reset after
     * each report.
     */
    private int bufferingCount = 0;
    /**
     * True from the start of a seek until 10 s after the seek completes; buffering in that span is
     * not counted.
     */
    private boolean ignoreBuffering = false;
    /**
     * Value of the selected season spinner entry, either a season order such as "2" or "All";
     * filterEpisodes() filters by it.
     */
    private String selectedSeasonFilter = "All";
    protected String url = "";
    private String pageName = "";
    // Remember which episodes have been expanded
    SparseBooleanArray expandedItems = new SparseBooleanArray();
    /**
     * Last seen screen rectangle of the player box. The global layout listener compares against it
     * to detect movement.
     */
    private Rect playerBoxDim = new Rect();
    /**
     * Login state when the sash and episode list were last refreshed; tryRefreshDataForSashUpdate
     * updates it when the state changes.
     */
    private boolean isUserLoggedIn = false;
    private Object LOCK = new Object();
    /**
     * Player size for autoplay, from the AUTOPLAY_SIZE extra; it defaults to full screen.
     */
    private int mAutoPlayScreenSize = 1;
    private EpisodeListContainer episodeListContainer = new EpisodeListContainer();
    /**
     * Spinner position of the chosen season, or -1 while none has been chosen. It is saved and
     * restored across recreation.
     */
    private int selectedSeasonFilterPosition = -1;
    private boolean closeWizardUnathenticated = false;
    private boolean isVideoViewPaused = false;
    /**
     * Guards the toggle, buffering and seek listeners so that they are added once, although
     * createUI, and with it attachVideoPlayerToView, runs again on every configuration change.
     */
    private boolean videoListenersAttached = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLogger.d(TAG, "ON Create. ");
        // re-init helper variables
        MovieInfoReportingHelper.init(TAG, this);

        // Registered before super.onCreate so that a resume point broadcast rebuilds the details
        // screen; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(resumePointReceiver, new IntentFilter("resumePointEvent"));
        // Start value for the login state check in tryRefreshDataForSashUpdate.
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
        // A deep link supplies only the content id. The resume point, autoplay and page name
        // extras keep their defaults, so no resume point override applies.
        if (uriData != null)
        {
            this.deepLinkDTO = AppConfig.getInstance().getDeepLinkDTO();
            this.mContentId = deepLinkDTO.getContentId();
        }
        else{
            // A RESUME_POINT extra of 0, the default, means no override, and the server's resume
            // point is used.
            overrideResumePoint = getIntent().getIntExtra(EXTRAS.RESUME_POINT.name(),0);
            mContentId = getIntent().getIntExtra(MovieInfoActivity.EXTRAS.CONTENT_ID.name(), 0);
            // the caller can provide the episode id along with the content id; it is only used on small or normal screens
            mEpisodeId = getIntent().getIntExtra(EXTRAS.EPISODE_ID.name(), 0);
            // Example: CONTENT_ID 7 with EPISODE_ID 42 shows content 42 in the episode layout on a
            // phone, while on a tablet mEpisodeId becomes 0 and content 7 is shown.
            if (mEpisodeId != 0) {
                if (isNormalOrSmallScreen) {
                    this.mContentId = mEpisodeId;
                } else {
                    mEpisodeId = 0;
                }
            }
            mAutoPlayMediaId = getIntent().getIntExtra(EXTRAS.AUTOPLAY_CONTENT_ID.name(), 0);
            mAutoPlay = getIntent().getBooleanExtra(EXTRAS.AUTOPLAY_FLAG.name(), false);
            // If no AUTOPLAY_SIZE is given, autoplay opens at full screen size 1.
            mAutoPlayScreenSize = getIntent().getIntExtra(EXTRAS.AUTOPLAY_SIZE.name(), MovieInfoActivity.FULL_SCREEN_PLAYER);
            pageName = getIntent().getStringExtra(EXTRAS.PAGENAME.name()) != null ? getIntent().getStringExtra(EXTRAS.PAGENAME.name()) : "";
            isCollection = getIntent().getBooleanExtra(EXTRAS.IS_COLLECTION.name(), false);
        }

        // Without a content id nothing can load, so the splash screen is started and this activity
        // finishes.
        if (this.mContentId == 0) {
            AppLogger.println(TAG + " Content Item has not been set. Call .setContentItem before starting this activity.");
            Intent splashScreenActivityIntent = new Intent(getApplicationContext(), SplashScreenActivity.class);
            startActivity(splashScreenActivityIntent);
            finish();
        }

        // createPlayer below looks up the player views, so the layout must be set before it runs.
        setContentView(R.layout.activity_movie_info);
        createMiniControllerPlaceHolder();
        refreshAffiliateLogo();
        obtainNetworkState();

        convivaHelper = new ConvivaHelper(this);

        createPlayer();

        // The decor view is the root in which showVideoPlayer brings the floating player to the
        // front.
        rootView = (ViewGroup) getWindow().getDecorView().getRootView();
        contentView = (ViewGroup) rootView.findViewById(R.id.movie_info_content);
        floatingPlayer = (RelativeLayout) findViewById(R.id.floatingPlayer);

        // Restores the saved season position before onStart builds the UI, so the first spinner
        // fill selects it.
        tryRestoreSavedState(savedInstanceState);

        // register the second screen listeners
        secondScreenListener = new SecondScreenListener();
        // The listener is registered with the shared controller singleton; onDestroy removes it
        // with the matching remove calls.
        SecondScreenController.getInstance().addSSConnectionListener(secondScreenListener);
        SecondScreenController.getInstance().addSSApplicationListener(secondScreenListener);
        SecondScreenController.getInstance().addSSErrorListener(secondScreenListener);

        // One pending task: onResume reports it complete when mAutoPlay is set, which takes the
        // count from 1 to 0 and starts the autoplay once.
        autoPlayController = new AutoPlayController(1);

        displayMediaRouteButton(null);
        // Second local receiver; onDestroy unregisters it with resumePointReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(updatePlaylistReceiver, new IntentFilter("updatePlaylistEvent"));

    }

    @Override
    public void onControlClicked(PlayContent data, int state,PlayListControl.VIEW_TYPE view_type) {
        // Only a play click acts; it takes the same path as the main play button.
        switch (state)
        {
            case PlayListControl.PLAY_CLICKED: tryPlayMedia();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayListAddRemoveClicked(int state) {
        // The state is the control's current state. A remove state sends a delete request and any
        // other state sends an add. The local AppConfig list changes at once, because the
        // MsgHandler replies only log.
        if (state != PlayListAddRemoveControl.STATE_REMOVE_FROM_PLAYLIST && state != PlayListAddRemoveControl.STATE_REMOVE_SERIES_FROM_PLAYLIST) {
            new com.alroto.android.service.listener.PlaylistListener().submitPlaylistRequest(new MsgHandler(this), this, RequestBase.ADD_TO_PLAYLIST, mContentId);
            AppConfig.getInstance().addToPlayList(mContentId);
            MixpanelHelper.getHelperInstance().sendPlayListContentAdded(mPlayContent);
        } else {
            new com.alroto.android.service.listener.PlaylistListener().submitPlaylistRequest(new MsgHandler(this), this, RequestBase.DELETE_FROM_PLAYLIST, mContentId);
            AppConfig.getInstance().removeFromPlayList(mContentId);
            MixpanelHelper.getHelperInstance().sendPlayListContentRemoved(mPlayContent);
        }
    }

    /**
     * One Timer is reused for every call. Each call schedules a fresh task, and onDestroy cancels
     * the timer.
     */
    private void performChromecastAction(long timerTimeMillis) {
        if(timer == null)
            timer = new Timer();
        initializeTimerTask();
        timer.schedule(timerTask, timerTimeMillis);
    }

    /**
     * Handler tied to the thread that constructs the activity; timer tasks post through it so the
     * dialog code runs there. onDestroy clears its callbacks.
     */
    private final Handler handler = new Handler();

    /**
     * Creates the task that shows the Chromecast dialog on the UI thread.
     */
    private void initializeTimerTask() {

        // TimerTask.run executes on the Timer's own thread, so the dialog call is posted to the
        // handler.
        timerTask = new TimerTask() {
            public void run() {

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
        // Runs only while the media route menu item is visible. It performs the item's default
        // action, opening the route chooser, and records that the dialog was shown so that a deep
        // link does not schedule it again.
        if (mediaRouteMenuItem != null && mediaRouteMenuItem.isVisible()) {
            android.support.v4.view.MenuItemCompat.getActionProvider(mediaRouteMenuItem).onPerformDefaultAction();
            AppConfig.getInstance().setHasShownChromecastDialog(true);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Refreshes the affiliate image each time the menu is prepared; invalidateOptionsMenu
        // calls elsewhere trigger this.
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
            // The up arrow behaves exactly like the back key, including collapsing a playing
            // full-screen player.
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


    // Rebuilds the playlist control when a resume point update is broadcast
    private BroadcastReceiver resumePointReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
              // A resume point change rebuilds the whole details screen through
              // showPlayContentDetails, which also refreshes the poster progress.
              initializePlaylistControl();
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // The position is saved as a String. The -1 "not chosen" value is not saved, so after
            // recreation the "All" entry is chosen again.
            if (selectedSeasonFilterPosition != -1) {
                outState.putString("selectedSeasonFilterPosition", String.valueOf(selectedSeasonFilterPosition));
            }
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onStart, so the restored position takes effect at the next spinner fill.
        tryRestoreSavedState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void tryRestoreSavedState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            String selectedSeasonFilterPositionStr = savedInstanceState.getString("selectedSeasonFilterPosition");
            if (selectedSeasonFilterPositionStr != null) {
                // Example: a saved "2" selects spinner position 2 at the next
                // populateSeasonsFilter.
                selectedSeasonFilterPosition = Integer.parseInt(selectedSeasonFilterPositionStr);
            }
        }
    }

    @Override
    protected void onStop() {
        // Saves the caption toggle so the next playback can restore it through getCCState.
        saveCCState(ccToggleButton);
        super.onStop();
    }

    /**
     * Enum used to define the extras that can be passed to this activity.
     */
    public enum EXTRAS {
        /**
         * Content ID to show.
         */
        CONTENT_ID,
        /**
         * Content ID for the episode.
         */
        EPISODE_ID,
        /**
         * Content ID to play.
         */
        AUTOPLAY_CONTENT_ID,
        /**
         * Autoplay flag
         */
        AUTOPLAY_FLAG,
        /**
         * Autoplay size
         */
        AUTOPLAY_SIZE,
        /**
         * Page name
         */
        PAGENAME,
        /**
         * Flag to determine if content is a special collection
         */
        IS_COLLECTION,
        /**
         * Flag to start from a specific resume point
         */
        RESUME_POINT;
    }

    private void showPlayContentDetails(PlayContent playableContent) {
        // A null item means no details are available, and an error message is shown instead of the
        // screen.
        if (playableContent != null) {
            this.mPlayContent = playableContent;
            // mPlayContent must be set before onContentDetailsObtained, because createUI and
            // populateUI read it.
            onContentDetailsObtained();

            RelativeLayout mainView = (RelativeLayout) findViewById(R.id.movie_info2);
            //Hide start watch button
            if (mainView != null) {
                List<PlayContent> previews=mPlayContent.getPreviewsList();
                // Only a non-null, empty previews list hides the buttons for a series; a null list
                // falls to the else branch.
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
                        setVisibility(episodeListHeader.findViewById(R.id.btnPlay), (mPlayContent != null ? View.VISIBLE : View.GONE));
                    }
                }
            }
            // Found through the whole window, so the header's play button is found on phones too.
            // Each call sets a new listener, which replaces the old one.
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

            // Reports a page view on every rebuild, including those caused by resume point
            // broadcasts and configuration changes.
            reportPageViewed(mPlayContent);
        } else {
            showMessage(getLoadErrorHeader(), getLoadErrorMessage("X.Details"));
        }
    }

    private String createDataInCacheId(long contentId) {
        // Example: content id 42 gives "MovieInfoActivity-42".
        return this.getClass().getSimpleName() + "-" + contentId;
    }

    private void onContentDetailsObtained() {

        // createUI must run first so that the views the player listeners attach to, including
        // playerBox, exist.
        createUI();
        attachVideoPlayerToView(floatingPlayer);
        AppLogger.e("GCAST " + TAG, "On onContentDetailsObtained ");
    }

    /**
     * Holds the episodes together with the section positions that go with them.
     * newSections holds one content id per season, marking where each season starts in
     * episodeList. An id of 0 marks a season that had no items.
     */
    static class EpisodeListContainer{
        List<PlayContent> episodeList;
        List<Integer> newSections;
    }
    /**
     * Extras per table row, read from resources in populateUI; addCell starts a new row when the
     * last one is full.
     */
    private int numColumns;

    private void populateMainDetailControl(PlayContent playableContent){
        // Builds a play control for the title. Its play click comes back through onControlClicked.
        PlayListControl playListControl = new PlayListControl(this, PlayListControl.VIEW_TYPE.OTHER);
        playListControl.setDataProvider(playableContent);
        playListControl.setControlClickedListener(this);
        LinearLayout detailContainer=(LinearLayout)newView.findViewById(R.id.movie_detail_container);
        // newView must already be inflated. A movie layout holds the container directly. A series
        // on a phone keeps it in the list header, where the series state is used. If neither
        // exists, the control is not added.
        if (detailContainer != null) {
            playListControl.setState(PlayListControl.STATE_MOVIE_DETAILS);
            detailContainer.addView(playListControl);
        }
        else if (episodeListHeader != null) {
            LinearLayout seasonDetailContainer=(LinearLayout)episodeListHeader.findViewById(R.id.movie_detail_container);
            if(seasonDetailContainer != null){
                playListControl.setState(PlayListControl.STATE_SERIES_DETAILS);
                seasonDetailContainer.addView(playListControl);
            }
        }
    }

    /**
     * Counts outstanding loading tasks and starts autoplay of mAutoPlayMediaId at
     * mAutoPlayScreenSize once the count reaches zero.
     * <p>
     * Counts outstanding tasks and starts autoplay when the count drops to exactly zero. With a
     * count of 2, the first report leaves 1 and the second fires autoplay. A report at zero goes
     * to -1 and never fires. The methods are synchronized so each completion decrements once.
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
            if (--pendingTaskCount == 0) {
                initiateAutoPlay();
            }
        }

        /**
         * fetchPlayableContent searches the loaded title tree for mAutoPlayMediaId. mAutoPlay is
         * cleared so that later onResume calls no longer report completion.
         */
        private void initiateAutoPlay() {
            PlayContent aPlayContent = fetchPlayableContent(mPlayContent, mAutoPlayMediaId);
            startVideoPlayback(aPlayContent,mAutoPlayScreenSize);
            mAutoPlay = false;
        }
    }

  /**
   * Season spinner item. toString returns the display name because ArrayAdapter shows toString,
   * and value carries the season order or "All" for filtering.
   */
  class NameValue
  {
    public String name;
    public String value;

    public NameValue(String aName, String aValue)
    {
      name = aName;
      value = aValue;
    }

    @Override
    public String toString()
    {
      return name;
    }
  }

  /**
   * Stores a loaded item in the AppConfig cache off the UI thread. A call without exactly one item
   * stores nothing, and the result is always true.
   */
  private class PlayContentPersister extends AsyncTask<PlayContent, Integer, Boolean>
  {

    private PlayContent content;

    @Override
    protected Boolean doInBackground(PlayContent... params)
    {
      if (params != null && params.length == 1)
      {
        content = params[0];
        AppConfig.getInstance().setPlayContent(content);
      }
      return true;
    }
  }

  private void createUI()
  {
    int layout = 0;
    final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // 1st remove previous UI (if exists)
    if (newView != null)
    {
      // A rebuild after a configuration change or broadcast must remove the previous view so that
      // layouts do not stack.
      contentView.removeView(newView);
    }
    // Layout choice: episode_detail when an episode id is set, movie_info for non-series content,
    // and enc_series_info for any series type.
    if (mEpisodeId != 0)
    {
      layout = R.layout.episode_detail;
    }
    else
      if (!this.isSeries())
      {
        layout = R.layout.movie_info;
      }
      else
      { //series, tablet or phone ?
        layout = R.layout.enc_series_info;
        // On phones the series header and footer are separate views added to the ListView, so they
        // scroll with the episodes.
        if (isNormalOrSmallScreen)
        {
          episodeListHeader = (ViewGroup) inflater.inflate(R.layout.enc_series_info_header, null);
          episodeListFooter = (ViewGroup) inflater.inflate(R.layout.mvpd_affiliate_logo, null);
        }
      }

    // These views belong to the activity layout around the player, not to the inflated content, so
    // they are found before newView is added.
    auxButtons = (ViewGroup) findViewById(R.id.auxButtons);
    ccToggleButton = (ToggleButton) findViewById(R.id.ccSwitch);
    playerMediaRouteButton = (MediaRouteButton) findViewById(R.id.player_media_route_button);
    newView = (ViewGroup) inflater.inflate(layout, null);

    // The affiliate logo lives in the series footer when one exists, and otherwise in the content
    // view.
    if (isNormalOrSmallScreen)
    {
      if (episodeListFooter != null)
      {
        affiliateImageView = (ImageView) episodeListFooter.findViewById(R.id.mvpd_img_affiliate);
      }
      else
      {
        affiliateImageView = (ImageView) newView.findViewById(R.id.mvpd_img_affiliate);
      }

      final MvpdAffiliate affiliate = ((ApplicationHelper) getApplication()).restoreAffiliate();
      if (affiliate != null && !(TextUtils.isEmpty(affiliate.getLogoUrl())))
      {
        // The logo is loaded only while online; otherwise the connection-lost message is shown
        // instead.
        if (D3Utils.isConnectedToInternet(this))
        {
          Picasso.with(this).load(affiliate.getLogoUrl()).into(affiliateImageView);

        }
        else
        {
          ReportingUtil.leaveBreadcrumb(TAG, "createUI: tryShowConnectionLostMessage");
          tryShowConnectionLostMessage();
        }

      }

      if (affiliateImageView != null)
      {
        // The logo is clickable only when the affiliate has a website. The click opens a browser
        // only if some activity can handle the intent, which avoids an ActivityNotFoundException.
        if (affiliate != null && affiliate.getMvpdWebSiteUrl() != null)
        {
          affiliateImageView.setBackgroundResource(R.drawable.fragment_action_bar_btn);
          affiliateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
              final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(affiliate.getMvpdWebSiteUrl()));
              final List<ResolveInfo> activities = getPackageManager().queryIntentActivities(browserIntent, 0);
              if (activities.size() > 0)
              {
                startActivity(browserIntent);
              }
            }
          });
        }
        else
        {
          affiliateImageView.setBackgroundResource(R.color.transparent);
        }
        // INVISIBLE rather than GONE keeps the logo's space when logged out.
        if (((ApplicationHelper) getApplication()).isLogin())
        {
          affiliateImageView.setVisibility(View.VISIBLE);
        }
        else
        {
          affiliateImageView.setVisibility(View.INVISIBLE);
        }
      }
    }

    // The detail control is added while newView is still detached, so it appears with the view.
    populateMainDetailControl(mPlayContent);
    contentView.addView(newView);

    // The list is looked up after newView is attached, because the lookup goes through the window.
    episodeList = (ListView) findViewById(R.id.episodeList);
    if (episodeListHeader != null)
    {
      mSeasonFilter = (Spinner) episodeListHeader.findViewById(R.id.spinnerSeasonsFilter);
    }
    else
    {
      mSeasonFilter = (Spinner) findViewById(R.id.spinnerSeasonsFilter);
    }

    if (mSeasonFilter != null)
    {
      setupSpinner();
    }
    if (episodeList != null)
    {
      // Header and footer are added before setAdapter, which older platform versions require.
      if (isNormalOrSmallScreen)
      {
        episodeList.addHeaderView(episodeListHeader);
        episodeList.addFooterView(episodeListFooter);
      }

      episodeList.setAdapter(new EpisodeAdapter(this));
    }
    // populateUI fills the views and episodes with the spinner's current value; filterEpisodes()
    // then refills using the stored selectedSeasonFilter.
    populateUI();
    filterEpisodes();

    refreshAffiliateLogo();

    playListAddRemoveControl = (PlayListAddRemoveControl) findViewById(R.id.playlist_add_remove_control);
    View plAddRemoveContainer = findViewById(R.id.playlistBox);
    // The playlist box is shown only to logged-in users.
    if (playListAddRemoveControl != null && plAddRemoveContainer != null)
    {
      final ApplicationHelper helper = (ApplicationHelper) getApplication();
      if (plAddRemoveContainer != null)
      {
        plAddRemoveContainer.setVisibility(helper.isLogin() ? View.VISIBLE : View.GONE);
        if (plAddRemoveContainer != null)
        {
          plAddRemoveContainer.setVisibility(helper.isLogin() ? View.VISIBLE : View.GONE);
        }
        playListAddRemoveControl.setOnPlayListAddRemoveListener(this);

        // The state comes from episode count and queue status. For example, a series with 10
        // episodes already queued shows "remove series", and a movie not queued shows "add".
        if (mPlayContent.getEpisodeCount() > 0)
        {
          if (mPlayContent.isInQueue())
          {
            playListAddRemoveControl.setState(PlayListAddRemoveControl.STATE_REMOVE_SERIES_FROM_PLAYLIST);
          }
          else
          {
            playListAddRemoveControl.setState(PlayListAddRemoveControl.STATE_ADD_SERIES_TO_PLAYLIST);
          }
        }
        else
          if (mPlayContent.isInQueue())
          {
            playListAddRemoveControl.setState(PlayListAddRemoveControl.STATE_REMOVE_FROM_PLAYLIST);
          }
          else
          {
            playListAddRemoveControl.setState(PlayListAddRemoveControl.STATE_ADD_TO_PLAYLIST);
          }
      }
    }

    // setupListener needs newView and mPlayContent, so it runs last.
    setupListener();
  }

  @Override
  protected void onStart() {
    // A cached item without details is shown at once while a details request runs. MsgHandler
    // later replaces mPlayContent and persists it, which refreshes the UI.
    PlayContent p = AppConfig.getInstance().getPlayContent(mContentId);
    if (p != null) {
      if (!p.hasDetails()) { //details required
        ContentDetailsListener contentListener = new ContentDetailsListener(new MsgHandler(this));
        contentListener.submitContentDetailsRequest(mContentId);
      }
      showPlayContentDetails(p);
    } else {
      // With nothing cached this passes the current mPlayContent, which may be null on a first
      // start and then produces the load error message.
      showPlayContentDetails(mPlayContent);
    }

    // The cast mini controller is added on every start, after the details view is built.
    addCastMiniController();

    super.onStart();
  }

  private void persistPlayContent(PlayContent content)
  {
    // The cache write runs in the background while the UI is refilled right away on the calling
    // thread.
    PlayContentPersister contentPersister = new PlayContentPersister();
    contentPersister.execute(content);

    populateUI();
  }

  private boolean isSeries()
  {
    boolean result = false;

    if (mPlayContent != null)
    {
      // Series, series with season, season and episode all count as series, which selects series
      // layouts and the season filter.
      final ContentType contentType = mPlayContent.getContentTypeEnum();
      if (contentType == ContentType.SERIES
          || contentType == ContentType.SERIES_WITH_SEASON
          || contentType == ContentType.SEASON
          || contentType == ContentType.EPISODE)
      {
        result = true;
      }
    }

    return result;
  }

  @Override
  protected void setupComponents()
  {
    // When the base class rebuilds components, the visible player is put back at its last size.
    if (isPlayerVisible)
    {
      {
        resizeVideoPlayer(playerSize);
      }
    }
  }

  /**
   * These overrides give the player, playlist controller, preroll manager and screen name to the
   * base class and to the interfaces this activity implements.
   */
  @Override
  public CoreMediaPlayer getCoreMediaPlayer()
  {
    return mCoreMediaPlayer;
  }

  @Override
  public PlaylistController getPlaylistController()
  {
    return playlistController;
  }

  @Override
  public PreRollManager getPreRollManager()
  {
    return preRollManager;
  }

  @Override
  public String getScreenName()
  {
    return TAG;
  }

  @SuppressWarnings("unchecked")
  private void populateSeasonsFilter()
  {
    List<PlayContent> seasonsList = mPlayContent.getChildContentList();
    // The filter applies only when the children are seasons; a flat episode list or no children
    // hides the spinner.
    if (seasonsList == null || seasonsList.isEmpty() || seasonsList.get(0).getContentTypeEnum() != ContentType.SEASON)
    {
      setVisibility(mSeasonFilter, View.GONE);
      return;
    }
    PlayContent aSeason;
    ArrayAdapter<NameValue> seasonAdapter = (ArrayAdapter<NameValue>) mSeasonFilter.getAdapter();
    seasonAdapter.clear();
    // Seasons are added in the reverse of the list's current order; for a list [A, B, C] the
    // spinner reads C, B, A and then the "All" entry.
    for (int i = seasonsList.size() - 1; i >= 0; i--)
    {
      aSeason = seasonsList.get(i);
      AppLogger.i(TAG, "Setup Season  " + aSeason.getOrder());
      seasonAdapter.add(new NameValue(mPlayContent.getTitle() + " " + aSeason.getTitle(), String.valueOf(aSeason.getOrder())));
    }

    // Before API 11 the "All" label carries trailing spaces; the value "All" is the same in both
    // cases.
    if (Build.VERSION.SDK_INT < 11)
    {
      seasonAdapter.add(new NameValue("View: All Seasons   ", "All"));
    }
    else
    {
      seasonAdapter.add(new NameValue("View: All Seasons", "All"));
    }

    // -1 means no season has been picked yet. Only then is the last position, the "All" entry,
    // selected. A saved pick survives later refills.
    if (selectedSeasonFilterPosition == -1)
    {
      selectedSeasonFilterPosition = mSeasonFilter.getCount() - 1;
    }
    // The false argument selects without animation.
    mSeasonFilter.setSelection(selectedSeasonFilterPosition, false /* animated */);
    seasonAdapter.notifyDataSetChanged();
    // With only one season the spinner is hidden, although it still holds entries.
    setVisibility(mSeasonFilter, seasonsList.size() > 1 ? View.VISIBLE : View.GONE);
  }

  private void initializePlaylistControl()
  {
    // Prefers the cached item, which a resume point broadcast may have updated, and falls back to
    // the current one.
    PlayContent p = AppConfig.getInstance().getPlayContent(mContentId);
    if (p == null)
    {
      AppLogger.log(TAG, "PlayContent was null for contentId: " + mContentId, Log.ERROR);
      p = mPlayContent;
    }

    showPlayContentDetails(p);
  }

  private void playContentFromDeepLink()
  {
    AppLogger.println(TAG + " in playContentFromDeepLink and action is: " + deepLinkDTO.getIntentAction());
    // Only a deep link whose action contains "CAST" acts, and only if the route chooser was never
    // shown. The chooser opens 3000 ms later, after the screen has built.
    if (deepLinkDTO.getIntentAction().contains("CAST"))
    {
      AppLogger.println(TAG + " intentAction DOES contain CAST");
      if (!AppConfig.getInstance().isHasShownChromecastDialog())
      {
        performChromecastAction(3000L);
      }
    }
  }

  @Override
  protected void onResume()
  {
    // super.onResume runs first; the deep link handling below may then finish this activity.
    super.onResume();

    AppLogger.println(TAG + " in onResume()");
    if (deepLinkDTO != null)
    {
      AppLogger.println(TAG + " in onResume() deepLinkDTO NOT NULL");
      // The deep link can proceed when the title is loaded or cached. Otherwise the link is
      // dropped from AppConfig and the app restarts from the splash screen.
      if (mPlayContent != null)
      {
        AppLogger.println(TAG + " in onResume() mPlayContent NOT NULL");
        playContentFromDeepLink();
      } else
      {
        int contentid = deepLinkDTO.getContentId();
        PlayContent p = AppConfig.getInstance().getPlayContent(contentid);
        AppLogger.println(TAG + " in onResume() and contentid from deeplink is: " + contentid);
        if (p != null)
        {
          playContentFromDeepLink();
        } else
        {
          AppLogger.println(TAG + " in onResume() mPlayContent IS NULL FROM DEEP LINK, SEND HOME");
          deepLinkDTO = null;
          AppConfig.getInstance().setDeepLinkDTO(null);
          Intent splashIntent = new Intent(this, SplashScreenActivity.class);
          startActivity(splashIntent);
          this.finish();
        }

      }

    }

    // The cast-started flag only lasts until the next resume of this screen.
    if (EA_STARTED_FROM_MIA)
    {
      EA_STARTED_FROM_MIA = false;
    }
    // The poster progress bar is looked up again because createUI may have replaced the views.
    progressBar = (ProgressBar) findViewById(R.id.progress_poster);
    ((ApplicationHelper) getApplication()).setLoginStateListener(this);

    // The login listener is set here and cleared in onPause, so onLogin and onLogout arrive only
    // while this screen is in the foreground.
    AppLogger.d(TAG, "Using Resource " + getString(R.string.resource_value));

    final ApplicationHelper helper = (ApplicationHelper) getApplication();
    if (helper.isLogin() && helper.isAffiliateMvpdsNull())
    {
      AppLogger.println(TAG + " Possible memory release occurred : user was logged in before but state is now lost, restoring Adobe/Log In states");
      Intent intent = new Intent(this, SplashScreenActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    }
    // A new handler for the buffering hold on each resume.
    ignoreBuffHandler = new Handler();
    obtainNetworkState();
    refreshAffiliateLogo();
    trySetMainImageSash(false);
    // Refreshes sashes and episode rows only if the login state changed while this screen was
    // away.
    tryRefreshDataForSashUpdate(false);

    // Completes the single pending autoplay task, which starts playback of the requested item.
    if (mAutoPlay)
    {
      autoPlayController.reportTaskComplete();
    }

    View playlistAddRemoveContainer = findViewById(R.id.playlistBox);
    if (playlistAddRemoveContainer != null)
    {
      // Episodes never show the playlist box, even when logged in.
      playlistAddRemoveContainer.setVisibility(helper.isLogin() ? View.VISIBLE : View.GONE);
      if (mPlayContent.getContentTypeEnum() == PlayContent.ContentType.EPISODE)
        playlistAddRemoveContainer.setVisibility(View.GONE);

    }
  }

  private void updateResumeProgress() {

    // Starts the app's content service on returning from the landscape player, with no extras.
    Intent serviceIntent = new Intent(getApplicationContext(), StarzContentService.class);
    getApplicationContext().startService(serviceIntent);

  }

  private void tryRefreshDataForSashUpdate(final boolean isForceUpdate)
  {
    // The adapter is null when the layout has no episode list, and then nothing is refreshed.
    final EpisodeAdapter episodeAdapter = getEpisodeAdapter();
    try
    {
      if (episodeAdapter != null)
      {
        // A forced refresh always notifies. Otherwise it notifies only when the login state
        // differs from the last one seen: for example, logging in elsewhere makes the first call
        // refresh and a repeat call do nothing.
        if (isForceUpdate)
        {
          if (episodeAdapter != null)
          {
            // runOnUiThread so that notifyDataSetChanged runs on the UI thread even when a login
            // callback calls this method.
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                ((ArrayAdapter<PlayContent>) episodeAdapter).notifyDataSetChanged();
              }
            });
          }
        }
        else
          if (isUserLoggedIn != ((ApplicationHelper) MovieInfoActivity.this.getApplication()).isLogin())
          {
            isUserLoggedIn = ((ApplicationHelper) MovieInfoActivity.this.getApplication()).isLogin();
            //ensure notifyDataSetChanged() is called in the UI thread
            if (episodeAdapter != null)
            {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  ((ArrayAdapter<PlayContent>) episodeAdapter).notifyDataSetChanged();
                }
              });
            }
          }
      }
    }
    catch (Exception e)
    {
    }
  }

  @Override
  protected void onPause()
  {
    ((ApplicationHelper) getApplication()).setLoginStateListener(null);
    // Clears the static wizard flag each time this screen pauses.
    WizardActivity.wasInWizard = false;
    // The task is cancelled both through its own cancel method and as an AsyncTask, so a late
    // authorization result does not start playback after pausing.
    if (authorizationCheckTask != null)
    {
      authorizationCheckTask.cancelAuthorizationAsyncTask();
      authorizationCheckTask.cancel(true);
    }
    // Embedded playback cannot continue in the background: the stop is reported, the session
    // ended, playback stopped and the player hidden.
    if (isPlayerVisible)
    {
      if (mVideoView != null)
      {
        percent = calculatePercentPlayed();

        MovieInfoReportingHelper.getInstance().reportPlaybackStopped(mCurrentRequestedPlayContent, mPlayContent, calculateTimePlayed(), percent,
            bufferingCount);
      }
      try
      {
        stopConvivaSession();
        playlistController.stopPlayback();
        showVideoPlayer(false);
        mVideoView.setVisibility(View.VISIBLE);
        mVideoView.setVisibility(View.INVISIBLE);
      }
      catch (Exception e)
      {
        AppLogger.e(TAG, "Exception in onPause ....  Yikesss ", e);

      }
      // Reset so the next session's count starts from zero.
      bufferingCount = 0;
    }
    // Dismisses whichever PIN or reminder dialog customBuilder last created.
    if (customBuilder != null)
    {
      customBuilder.dismiss();
    }
    super.onPause();
  }

  private int calculateTimePlayed()
  {
    int timePlayed = 0;
    try
    {
      // Milliseconds to whole seconds with integer division; for example, 95,500 ms gives 95. Any
      // exception gives 0.
      timePlayed = getCurrentPosition() / 1000;
    }
    catch (Exception e)
    {
    }

    return timePlayed;
  }

  private String calculatePercentPlayed()
  {

    // Position over duration, scaled by 1.05 and capped at 100. For example, 60,000 of 100,000 ms
    // gives 63, and anything from about 95.3% up reports 100. With a duration of 0, a positive
    // position gives Infinity, which becomes 100, while position 0 gives NaN, cast to 0.
    int percentPlayed = (int) ((getCurrentPosition() / (double) mVideoView.getDuration()) * 1.05 * 100);
    percentPlayed = (percentPlayed > 100) ? 100 : percentPlayed;
    return String.valueOf(percentPlayed);
  }

  @Override
  public void onBackPressed()
  {
    AppLogger.d("TAGo", "isPlayerVisible " + isPlayerVisible + "  isFullScreen() " + isFullScreen());
    // In full screen, back first shrinks a playing video to the minimized box. A video that is not
    // playing is stopped and its player hidden while the screen stays.
    if (isPlayerVisible && isFullScreen())
    {
      if (playlistController.isPlaying())
      {
        resizeVideoPlayer(MINIMIZED_PLAYER);
      }
      else
      {
        AppLogger.d("CONVIVA", "Calling Stop Session");
        stopConvivaSession();
        saveCCState(ccToggleButton);
        if (playbackAPIAsyncTask != null)
        {
          playbackAPIAsyncTask.cancel(true);
        }
        playlistController.stopPlayback();
        showVideoPlayer(false);
      }
    }
    else
    {
      // Outside full screen, back leaves the screen after ending any reporting session and saving
      // the caption state.
      if (isPlayerVisible)
      {
        stopConvivaSession();
      }
      saveCCState(ccToggleButton);
      super.onBackPressed();
    }
    // If the feature never started, the server session is closed through finishPlayback.
    if (mCoreMediaPlayer != null && !mCoreMediaPlayer.featurePlaybackStarted)
      finishPlayback();

    // A screen opened from a deep link sends back to the home screen, since no earlier screen of
    // the app may exist.
    if (deepLinkDTO != null)
    { // opened from a deep link: back goes to the home screen
      Intent intent = new Intent(this, HomeActivity.class);
      startActivity(intent);
    }
  }

  /**
   * Reports the stop of the playback session to the server.
   */
  private void finishPlayback()
  {
    AppLogger.e(TAG, "Calling finsi playback for session " + sessionId);
    // Only sessions that got a successful playback response have an id. The stop uses the
    // playbackURL and lastPlayTimeOffsetMillis stored from that response, and its result is only
    // logged.
    if (sessionId != null)
    {
      // Replacing mPlaybackHttpRequest means a start response still in flight no longer matches
      // its UUID and is ignored.
      mPlaybackHttpRequest = new DLPlaybackHttpRequest(((ApplicationHelper) this.getApplication()).getCachedUserSecurity(), D3ApiHttpRequest.getProvider(Providers.getProvider()), null, new DLPlaybackCallback() {
        @Override
        public void onRequestSuccess(DLPlaybackHttpRequest.DLPlayback dlPlayback)
        {
          AppLogger.d(TAG, "onStop request success... session " + sessionId);
        }

        @Override
        public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode d3ApiHttpRequestHTTPCode, D3APIError d3apiError)
        {
          AppLogger.e(TAG, "onStop Request failed ");
        }
      });
      mPlaybackHttpRequest.stopPlayback(playbackURL, sessionId, lastPlayTimeOffsetMillis);
    }
  }

  /**
   * Creates the media player and its playlist controller.
   */
  private void createPlayer()
  {
    mVideoView = (VideoPlayerView) findViewById(R.id.movieInfo_player);
    mCaptionText = (TextView) findViewById(R.id.txtClosedCaption);
    // The core player wraps the video view and uses the integer resource as its timer setting.
    mCoreMediaPlayer = new CoreMediaPlayer(this, getApplicationContext(), mVideoView, getResources().getInteger(R.integer.activity_media_player_timer), Providers.getProvider());
    mCoreMediaPlayer.setClosedCaptionListener(this);
    // The controller plays lists of entries through the core player with the cached credentials;
    // its callbacks come back to this activity.
    playlistController = new PlaylistController(mCoreMediaPlayer, ((ApplicationHelper) this.getApplication()).getCachedUserSecurity());
    playlistController.setPlaylistListener(this);
    mCoreMediaPlayer.setPreparedListener(this);
    // The reporting monitor is constructed with this activity as both arguments; this class keeps
    // no reference to it.
    new MediaPlayerReportingMonitor(this, this);
  }

    private void attachVideoPlayerToView(ViewGroup parentView) {
        // The guard keeps these three listeners from being added again on rebuilds. The touch and
        // layout listeners below run on every call; setOnTouchListener replaces rather than adds.
        if (!videoListenersAttached) {
        videoListenersAttached = true;
        mVideoView.addOnTogglePlayListener(new D3MediaPlayer.OnTogglePlayListener() {
            @Override
            public void onPlayerResume() {
                // Reports are sent only while the media controller is showing and never for
                // preroll entries. Resuming stops the core player's heartbeat updates and pausing
                // starts them.
                if (mCoreMediaPlayer.getMediaController().isShowing()) {
                    mCoreMediaPlayer.stopHeartBeatUpdate();
                    if (isPlayerVisible && !playlistController.getCurrentPlaylistItem().isPreRoll) {
                        MovieInfoReportingHelper.getInstance().reportPlaybackResumed(mCurrentRequestedPlayContent, mPlayContent, calculateTimePlayed());
                    }
                }
                // The reporting session learns about pause and resume even when no event report is
                // sent.
                if (convivaHelper != null) {
                    convivaHelper.playerPaused(false);
                }
            }

            @Override
            public void onPlayerPause() {
                if (mCoreMediaPlayer.getMediaController().isShowing()) {
                    mCoreMediaPlayer.startHeartBeatUpdate();
                    if (isPlayerVisible && !playlistController.getCurrentPlaylistItem().isPreRoll) {
                        MovieInfoReportingHelper.getInstance().reportPlaybackPaused(mCurrentRequestedPlayContent, mPlayContent, calculateTimePlayed());
                    }
                }
                if (convivaHelper != null) {
                    convivaHelper.playerPaused(true);
                }
            }
        });

        mVideoView.addOnBufferingListener(new D3MediaPlayer.OnBufferingListener() {

            @Override
            public void onStartBuffering() {
                AppLogger.d(TAG, "On Start Buffering");
                int currentPos = getCurrentPosition();
                // We assume when we start playing from 0th sec that we have to start buffering. Hence we start counting after there is atleast one frame that has been played.
                // Also buffering at the resume point is not counted.
                int resumePoint = 0;
                // Example: with a resume point of 120,000 ms, buffering at 120,000 is not counted,
                // while buffering later at 130,500 is counted and reported.
                if (playlistController.getCurrentPlaylistItem() != null) {
                    resumePoint = playlistController.getCurrentPlaylistItem().lastPlayTimeOffsetMillis;
                }
                if (!ignoreBuffering && currentPos > 0 && currentPos != resumePoint) {
                    bufferingCount++;
                    PlaylistEntry entry = playlistController.getCurrentPlaylistItem();
                    // Preroll buffering is reported under the preroll's name from its endpoint
                    // instead of as feature buffering.
                    if (entry != null && entry.isPreRoll) {
                        int timePlayed = calculateTimePlayed();
                        MovieInfoReportingHelper.getInstance().reportPreRollBuffer(mCurrentRequestedPlayContent, preRollManager.getPreRollNameFromEndpoint(entry.playbackURL), timePlayed);
                    } else {
                        MovieInfoReportingHelper.getInstance().reportPlaybackBuffering(mCurrentRequestedPlayContent, mPlayContent);
                    }
                    AppLogger.d(TAG, "Reporting Buffering event : " + bufferingCount);

                }
            }

            @Override
            public void onEndBuffering() {

            }
        });

        mVideoView.addOnSeekListener(new D3MediaPlayer.OnSeekListener() {

            @Override
            public void onSeekStarted(int mSec) {
                // Buffering caused by the seek itself is not counted.
                ignoreBuffering = true;
            }

            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // Removing pending callbacks restarts the window: a seek completing at 2 s holds
                // until 12 s, and a second seek completing at 5 s moves the end to 15 s.
                ignoreBuffHandler.removeCallbacksAndMessages(null);
                ignoreBuffHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.d(TAG, "Release Buffering Hold ");
                        ignoreBuffering = false;
                    }
                }, 10000);
            }
        });
        }

        // This is to capture the event when a user taps on the mediaplayer
        // and we send the appropriate display events if need be
        mVideoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // A tap shows the caption and route buttons for five seconds. A minimized player
                // grows to full screen; a full-screen one passes the tap to the video view.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    displayCCButton();
                    if (!isFullScreen()) {
                        resizeVideoPlayer(1);
                    } else {
                        mVideoView.onTouchEvent(event);
                    }
                }

                return true;
            }
        });
        mCoreMediaPlayer.mMediaController.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The media controller lies over the caption toggle, so the tap is hit-tested
                // against the toggle here and toggled by hand when it is shown.
                boolean isCCClicked = isWithinBounds((int) event.getX(), (int) event.getY(), ccToggleButton);
                if (event.getAction() == MotionEvent.ACTION_DOWN && isCCClicked && ccToggleButton.isShown()) {
                    AppLogger.d(TAG, "Perform toggle");
                    ccToggleButton.toggle();
                }
                // A tap on the controller of a minimized player also grows it to full screen.
                if (event.getAction() == MotionEvent.ACTION_DOWN && playerSize == MINIMIZED_PLAYER) {
                    resizeVideoPlayer(1);
                }
                return false; // return false so that the event is not consumed
            }
        });

        floatingPlayer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Taps on the overlay go to the video view so its controller appears.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    displayCCButton();
                    mVideoView.onTouchEvent(event);
                }

                return true;
            }
        });

        // Layouts without playerBox have no box to follow, so no layout listener is added.
        if (findViewById(R.id.playerBox) != null) {
            viewTreeObserver = findViewById(R.id.playerBox).getViewTreeObserver();
            globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    View playerBox = findViewById(R.id.playerBox);
                    if (playerBox != null) {
                        int[] xy = new int[2];
                        playerBox.getLocationOnScreen(xy);
                        // The Rect holds x, y, width and height rather than edges; it serves only
                        // to detect a change.
                        Rect playaRect = new Rect(xy[0], xy[1], playerBox.getWidth(), playerBox.getHeight());
                        // When the box moves or resizes, the overlay is shown or hidden again and
                        // placed on the box. An unchanged layout pass only dismisses the loading
                        // dialog.
                        if (!playaRect.equals(playerBoxDim)) {
                            AppLogger.d(TAG, "Player Box is " + playaRect.toShortString());
                            playerBoxDim = playaRect;
                            showVideoPlayer(isPlayerVisible);
                            if (isPlayerVisible)
                                resizeVideoPlayer(playerSize);
                        } else {
                            dismissLoadingDialog();
                        }
                    }
                }
            };
            // onDestroy removes the listener stored in globalLayoutListener from the observer
            // stored here.
            viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
        }

    }

    private boolean isWithinBounds(int x, int y, View view) {
        int xy[] = new int[2];

        // Gets the location of the view in window coords.
        view.getLocationInWindow(xy);

        Rect hitRectPortrait = new Rect();

        // Builds a Rect for the Hit-Zone in window coordinates.
        hitRectPortrait.set(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
        // Example: a view at window (100, 50) sized 40 by 30 gives the zone [100, 50, 140, 80],
        // which contains (120, 60).
        return hitRectPortrait.contains(x, y);
    }

    // Delegates to startVideoPlaybackMain, which runs the checks before playing back.
    private void startVideoPlayback(PlayContent aPlayableContent, int aPlayerSize) {
        startVideoPlaybackMain(aPlayableContent, aPlayerSize);
    }

    private void reportVideoPlayInitiated(PlayContent aPlayableContent) {
        // A cast session id is attached to the report only while a second screen is connected.
        String chromecastSessionId = null;

        if (secondScreenController != null && secondScreenController.isConnected()) {
            chromecastSessionId = secondScreenController.getSessionId();
        }

        // The page name passed in the intent wins; a fixed detail page name is used only when
        // pageNm is null.
        String pageNm = pageName;
        // Outside collections the report depends on the title type and provider. Episodes are
        // reported only when the platform feedback type is "handset", and when no branch matches,
        // nothing is reported.
        if (!isCollection) {
            if (mPlayContent != null) {
                if (mPlayContent.getContentTypeEnum() == PlayContent.ContentType.MOVIE) {
                    if (pageNm == null) {
                        pageNm = ReportingEventHelper.ReportingEventPageName.moviedetail.getValue();
                    }
                    MovieInfoReportingHelper.getInstance().reportPlayInitiated(aPlayableContent, mPlayContent, pageNm, chromecastSessionId);
                } else if (mPlayContent.getContentTypeEnum() == PlayContent.ContentType.EPISODE && Platform.getTypeForFeedback(appContext).equalsIgnoreCase("handset")) {
                    if (pageNm == null) {
                        pageNm = ReportingEventHelper.ReportingEventPageName.episodedetail.getValue();
                    }
                    MovieInfoReportingHelper.getInstance().reportPlayInitiated(aPlayableContent, mPlayContent, pageNm, chromecastSessionId);
                } else if (Providers.isStarz() || Providers.isMovieplex()) {
                    if (pageNm == null) {
                        pageNm = ReportingEventHelper.ReportingEventPageName.originalsdetail.getValue();
                    }
                    MovieInfoReportingHelper.getInstance().reportPlayInitiated(aPlayableContent, mPlayContent, pageNm, chromecastSessionId);
                } else if (Providers.isEncore()) {
                    if (pageNm == null) {
                        pageNm = ReportingEventHelper.ReportingEventPageName.seriesdetail.getValue();
                    }
                    MovieInfoReportingHelper.getInstance().reportPlayInitiated(aPlayableContent, mPlayContent, pageNm, chromecastSessionId);
                }
            }
        } else {
            if (pageNm == null) {
                pageNm = ReportingEventHelper.ReportingEventPageName.collection.getValue();
            }
            MovieInfoReportingHelper.getInstance().reportPlayInitiated(aPlayableContent, mPlayContent, pageNm, chromecastSessionId);
        }
    }

    private void startVideoPlaybackMain(PlayContent aPlayableContent, int aPlayerSize) {
        AppLogger.i(TAG, "aPlayableContent " + aPlayableContent);

        // Any current session and playback are stopped first so that their stop reports are sent
        // before the new play is reported.
        stopConvivaSession();
        stopPlayback();

        // Logged-in users go through the full checks at the requested size.
        if (((ApplicationHelper) getApplication()).isLogin()) {
            reportVideoPlayInitiated(aPlayableContent);
            AppLogger.i(TAG, " start Video Playback ");
            startVideoPlayback(aPlayableContent, aPlayerSize, true);
        } else if (!aPlayableContent.isFree() && aPlayableContent.getContentTypeEnum() != PlayContent.ContentType.PREVIEW) {
            reportVideoPlayInitiated(aPlayableContent);
            fullScreen = true;
            Intent intent = new Intent(MovieInfoActivity.this, WizardActivity.class);
            intent.putExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), aPlayableContent.getContentId());
            MovieInfoActivity.this.startActivityForResult(intent, REQUEST_NO_LOGIN_PLAY);
        } else {
            // Free content and previews play for logged-out users at the size suggested for their
            // type, ignoring aPlayerSize.
            reportVideoPlayInitiated(aPlayableContent);
            startVideoPlayback(aPlayableContent, getSuggestedPlayerSize(aPlayableContent), true);
        }

    }

    private                 ApplicationHelper.AuthorizationCheckCallBack createAuthorizationCallback(
            final PlayContent aPlayableContent, final int aPlayerSize) {
        return new ApplicationHelper.AuthorizationCheckCallBack() {
            @Override
            public void authorizationStatus(boolean result, String errorDescription) {

                // A successful authorization goes straight to playMedia, skipping the parental
                // check made in the non-update path.
                if (result) {
                    playMedia(aPlayableContent, aPlayerSize);
                } else {
                    AppLogger.println(TAG + " in authorizationStatus");

                    // A failure without a description shows nothing.
                    if (errorDescription != null) {
                        // show dialog
                        if (ApplicationHelper.NOT_AUTHENTICATED.equals(errorDescription)) {
                            Intent intent = new Intent(MovieInfoActivity.this, WizardActivity.class);
                            intent.putExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), aPlayableContent.getContentId());
                            MovieInfoActivity.this.startActivityForResult(intent, 300);
                        } else {

                            MovieInfoReportingHelper.getInstance().reportAuthZfailure(errorDescription);

                            String title = com.lormevio.d3.android.common.util.TextUtils.getString(getApplicationContext(), R.string.adobe_pass_error_msg_authorization_failure_header);
                            // this is a hack to display the link in the
                            // errorDescription message if present.
                            Pattern p = Pattern.compile("(http)(s*)(\\S*)(\\s*)");
                            // The first match is a link starting with "http" together with the
                            // whitespace after it. replaceAll strips every such match from the
                            // text, and the More Info button opens the home screen and then the
                            // first link in a browser.
                            Matcher m = p.matcher(errorDescription);
                            if (m.find()) {
                                final String link = m.group();
                                String s = m.replaceAll("");

                                showMessage(title, s, com.lormevio.d3.android.common.util.TextUtils.getString(getApplicationContext(), R.string.btn_close), null, com.lormevio.d3.android.common.util.TextUtils.getString(getApplicationContext(), R.string.moreInfo), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        AppLogger.d(TAG, "http link in the error message from mvpd is " + link);
                                        Intent intent = new Intent(MovieInfoActivity.this, HomeActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                        startActivity(browserIntent);

                                    }
                                }, false);
                            } else {
                                // Without a link, the raw description is shown with the shutdown
                                // button label.
                                showMessage(title, errorDescription, com.lormevio.d3.android.common.util.TextUtils.getString(getApplicationContext(), R.string.shutdownButton), null);
                            }
                        }
                    }
                }
            }
        };
    }

    private void startVideoPlayback(final PlayContent aPlayableContent, final int aPlayerSize, boolean checkNetworkPrefs) {
        try {
            // Network state is read fresh for every attempt.
            obtainNetworkState();
            AppLogger.d(TAG, "mWifi " + mWifi);
            AppLogger.d(TAG, "mMobile " + mMobile);
            // Playback may start on Wi-Fi, on a connected mobile network, or when the device
            // reports no mobile network info at all.
            if (mWifi.isConnected() || mMobile == null || mMobile.isConnected()) {
                if (checkNetworkPrefs) {
                    int networkPreference = ((ApplicationHelper) getApplication()).getNetworkPreference();
                    boolean warnIfCellular = ((ApplicationHelper) getApplication()).showCellularWarning();
                    // Preference 1 requires Wi-Fi and stops with a dialog. Preference 0 with the
                    // cellular warning enabled asks first, and that dialog's OK calls back here
                    // with checkNetworkPrefs false so that it is not asked twice.
                    if (networkPreference == 1 && !mWifi.isConnected()) {
                        showNoWifiDialog();
                        return;
                    }
                    if (networkPreference == 0 && !mWifi.isConnected() && warnIfCellular) {
                        showCellularPlaybackDialog(aPlayableContent, aPlayerSize);
                        return;
                    }
                }
                boolean isContentEnabled = false;
                if (((ApplicationHelper) getApplication()).isLogin()) {
                    // When authorization must be refreshed, the check runs asynchronously and the
                    // callback continues playback, so this path returns without the parental
                    // check.
                    if (((ApplicationHelper) getApplication()).isAuthZUpdateNeeded()) {
                        AppLogger.i(TAG, "((ApplicationHelper) getApplication()).isAuthZUpdateNeeded() " + ((ApplicationHelper) getApplication()).isAuthZUpdateNeeded());

                        // The rating is mapped through RatingsUtil's table; an unmapped rating
                        // becomes "" and is logged. A mapped rating starting with "TV-" marks the
                        // request as an episode.
                        String mediaRating = RatingsUtil.xfinityRatingsMap.get(aPlayableContent.getMpaaRating());
                        if (mediaRating == null) {
                            AppLogger.e(TAG, "Found a rating for Xfinity that was not defined in the list." + aPlayableContent.getMpaaRating());
                            mediaRating = "";
                        }
                        String title = aPlayableContent.getTitle();
                        String altContentID = String.valueOf(aPlayableContent.getScheduledItemId());
                        boolean isEpisode = mediaRating.startsWith("TV-");
                        ApplicationHelper.AuthorizationCheckCallBack callback = createAuthorizationCallback(aPlayableContent, aPlayerSize);
                        authorizationCheckTask = ((ApplicationHelper) getApplication()).isAuthorized(this, mediaRating, title, altContentID, isEpisode, callback);
                        return;
                    } else {
                        // The parental check may block until the latest controls arrive from the
                        // server.
                        isContentEnabled = checkParentalControl(aPlayableContent.getMpaaRating());
                    }
                } else if (isAgeRestrictedContent(aPlayableContent.getMpaaRating())) {
                    AppLogger.i(TAG, "Attempting to access Age Restricted Content. Rating : (" + RatingsUtil.getFormattedRating(aPlayableContent.getMpaaRating()) + ")");

                    View.OnClickListener okListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            playMedia(aPlayableContent, aPlayerSize);
                        }
                    };
                    showRatingAgeDialog(this, okListener);
                    return;
                } else {
                    isContentEnabled = true;
                }
                AppLogger.d(TAG, "Is content enabled " + isContentEnabled);
                if (isContentEnabled) {
                    playMedia(aPlayableContent, aPlayerSize);
                } else {
                    AppLogger.d(TAG, "CODE PIN DIALOG");
                    // Stored so that reopening the PIN dialog from the reminder dialog keeps the
                    // size.
                    mPlayerSize = aPlayerSize;
                    showPinDialog(aPlayableContent, aPlayerSize);
                }
            } else {
                showNoConnectionDialog();
            }
        } catch (Exception exception) {
            // Any exception in these checks shows a generic playback error carrying scenario code
            // 0x2008 and the exception text.
            AppLogger.d(TAG, "Exception in startVideoPlayback " + exception);
            exception.printStackTrace();
            String errorMsg = getTxtStr(R.string.playback_start_error) + ". Scenario code : 0x2008" + "   " + exception;
            showPlaybackError(getTxtStr(R.string.playback_error_title), errorMsg, getTxtStr(R.string.playback_error));
        }
    }

    private void playMedia(PlayContent aPlayableContent, int aPlayerSize) {

        // With a connected second screen, the play goes to the cast device, and a request within
        // 1.5 s of the previous one is dropped.
        if (secondScreenController != null && secondScreenController.isConnected()) {

            if (!isFrequentPlayDetected())
                startPlaybackOnSecondScreen(aPlayableContent, mPlayContent);

        }

        else  {

            // Small or normal screens play in a separate landscape activity; the embedded player
            // stays hidden and the result arrives with REQUEST_HANDSET_PLAY_LANDSCAPE.
            if (isNormalOrSmallScreen) {
                isPlayerVisible = false;

                dismissLoadingDialog();

                mCurrentRequestedPlayContent = aPlayableContent;
                Intent intent = new Intent(this, LandscapeMediaPlayerActivity.class);
                LandscapeMediaPlayerActivity.insideApp = true;
                intent.putExtra(LandscapeMediaPlayerActivity.EXTRAS.PAGENAME.name(), pageName);
                intent.putExtra(LandscapeMediaPlayerActivity.EXTRAS.PLAYBACK_URL.name(), aPlayableContent.getMediaId());
                intent.putExtra(LandscapeMediaPlayerActivity.EXTRAS.DRM_SCHEME.name(), DrmManager.DRMScheme.Widevine.name());
                intent.putExtra(LandscapeMediaPlayerActivity.EXTRAS.CONTENT_TYPE.name(), aPlayableContent.getContentType());
                intent.putExtra(LandscapeMediaPlayerActivity.EXTRAS.SHORT_NAME.name(), (aPlayableContent.getTitleBrief()));
                intent.putExtra(LandscapeMediaPlayerActivity.EXTRAS.SERIES_NAME.name(), (aPlayableContent.getSeriesName()));

                intent.putExtra(LandscapeMediaPlayerActivity.EXTRAS.ALT_ID.name(), String.valueOf(aPlayableContent.getScheduledItemId()));
                intent.putExtra(LandscapeMediaPlayerActivity.EXTRAS.PLAY_CONTENT.name(), aPlayableContent.getContentId());
                intent.putExtra(LandscapeMediaPlayerActivity.EXTRAS.PARENT_PLAY_CONTENT.name(), mPlayContent.getContentId());
                // Only a positive override is passed, and it is cleared so that a later launch
                // does not reuse it.
                if (overrideResumePoint > 0) {
                    intent.putExtra(LandscapeMediaPlayerActivity.EXTRAS.RESUME_POINT.name(), overrideResumePoint);
                    overrideResumePoint = 0;
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, REQUEST_HANDSET_PLAY_LANDSCAPE);
            }

            else {

                AppLogger.i(TAG, "Show video Player");

                // Display video player to start playback.
                if (!isPlayerVisible) {
                    showVideoPlayer(true);
                }

                // The size is recorded before playback so that onPrepared and the layout listener
                // can apply it.
                playerSize = aPlayerSize;

                AppLogger.i(TAG, "Show loading");
                // Display loading.
                showLoadingDialog();

                // If video media player is in progress, then stop and reset in order to set-up a new episode.
                if (playlistController.isPlaying()) {
                    try {
                        percent = calculatePercentPlayed();
                    } catch (Exception e) {
                        percent = "0";
                    }

                    if (mVideoView != null && mVideoView.isPrepared()) {
                        int timePlayed = calculateTimePlayed();
                        //Set time to video duration if timePlayed == 0 and percentage == 100%
                        if(timePlayed == 0 && "100".equals(percent)) {
                            timePlayed = duration / 1000;
                        }
                        MovieInfoReportingHelper.getInstance().reportPlaybackStopped(mCurrentRequestedPlayContent, mPlayContent, percent, timePlayed, bufferingCount);
                    }

                    bufferingCount = 0;
                }
                // Stop ConvivaHelper session.
                stopConvivaSession();

                // Stop playback.
                playlistController.stopPlayback();

                // Turn off captions.
                resetCaptions();
                // Captions are turned off for the new item, then the toggle is restored from the
                // saved state, which may start captioning again through its listener.
                ccToggleButton.setChecked(getCCState());

                // Get the credentials.
                UserSecurity userSecurity = ((ApplicationHelper) getApplication()).getCachedUserSecurity();
                AppLogger.i(TAG, " userSecurity  " + userSecurity);

                // Retrieve the playback URL to initiate playback.
                String playbackURL = aPlayableContent.getMediaId();
                if (playbackURL != null) {
                    mPlaybackHttpRequest = getDLPlaybackHttpRequest(userSecurity, playbackURL, aPlayableContent.getContentTypeEnum(), aPlayableContent.getScheduledItemId());
                    AppLogger.i(TAG, " mPlaybackHttpRequest  " + mPlaybackHttpRequest);
                    String portalKey = Toolkit.getInstance().getPortalKey();
                    // Devices without OS-level DRM support for this portal key always request SBR.
                    boolean forceSBRMode = !DrmManagerFactory.deviceSupportsOSDrm(this, portalKey);
                    // Each new request allows one fresh SBR retry.
                    retryModeUsingSBR = false;

                    // Start playback.
                    startPlayback(aPlayableContent, forceSBRMode);
                }
            }
        }
    }

    /**
     *  Prevents frequent calls to play(): returns true when the previous call was less than 1.5 seconds ago.
     */
    private boolean isFrequentPlayDetected(){
        boolean frequentPlayDetected = false;
        long currentTimestamp = System.currentTimeMillis();
        // The timestamp is updated on every call, even a rejected one. For example, calls at 0,
        // 1000 and 2600 ms: the second is rejected (1000 < 1500) and the third is allowed (1600
        // apart). The first call compares against 0 and is allowed.
        if (Math.abs((currentTimestamp - mSecondScreenPlayTimeStamp ) ) < FREQUENT_PLAY_INTERVAL)
            frequentPlayDetected = true;
        mSecondScreenPlayTimeStamp = currentTimestamp;
        return frequentPlayDetected;
    }

    private String getLicenseMessage(String licenseToken) {
        String drmServerURL =
                ResourceManager.getResourceString(this, "drmServerURL");
        // The configured DRM server URL has "widevine" replaced with "playready" for the receiver.
        String replacedURL = drmServerURL.replaceAll("widevine", "playready");
        try {
            // The token is URL-encoded; UTF-8 is always supported on the platform, so the catch is
            // not expected to run.
            licenseToken = URLEncoder.encode(licenseToken, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The message has the form {"type":"license","value":"<url>?token=<encoded token>"}.
        JsonObject message = new JsonObject();
        message.addProperty("type", "license");
        message.addProperty("value", replacedURL + "?token=" + licenseToken);

        // The token is left out of the log.
        AppLogger.e("GCAST " + TAG, "license message for " + replacedURL);
        return message.toString();
    }

    private String getKeepAliveMessage(PlayContent aPlayableContent, String sessionId) {

        D3ApiHttpRequest.D3ApiHttpRequestProvider requestProvider = D3ApiHttpRequest.getProvider(Providers.getProvider());
        UserSecurity userSecurity = ((ApplicationHelper) getApplication()).getCachedUserSecurity();
        DLPlaybackHttpRequest keepAliveRequest = new DLPlaybackHttpRequest(userSecurity, requestProvider, null, null);

        String url = keepAliveRequest.getKeepAliveUrl(sessionId);
        // String.replace changes every "/v1" in the keep-alive URL to "/v2".
        url = url.replace("/v1", "/v2");
        String credentials = "";

        // Credentials are HTTP Basic of userId:shortLivedPassword. For example, "u1" and "p"
        // encode "u1:p" as "dTE6cA==". Without user security they stay empty.
        if (userSecurity != null) {
            String base64encoded = Base64.encodeToString((userSecurity.getUserID() + ":" + userSecurity.getShortLivedPassword()).getBytes(), Base64.NO_WRAP);
            credentials = "Basic " + base64encoded;
        }
        JsonObject valueObj = new JsonObject();
        valueObj.addProperty("MediaId", aPlayableContent.getMediaId());
        valueObj.addProperty("Credentials", credentials);
        valueObj.addProperty("Url", url);

        JsonObject message = new JsonObject();
        message.addProperty("type", "keepalive");
        // The receiver is told keep-alive is required when credentials exist or the content is
        // free.
        boolean required = (userSecurity != null) || aPlayableContent.isFree();
        message.addProperty("required", required);
        message.add("value", valueObj);

        // The credentials are left out of the log.
        AppLogger.e("GCAST " + TAG, "keepalive message for " + aPlayableContent.getMediaId() + " required " + required);
        return message.toString();
    }

    private MediaInfo getMediaInfo(PlayContent playContent, PlayContent aTopPlayContent, DLPlaybackHttpRequest.DLPlayback dlPlayback, JSONObject analytics) {

        String smallImage = ImageHelper.getSecondScreenReceiverImage(playContent.getContentId());
        String largeImage = ImageHelper.getExpandedControlsURL(playContent.getContentId());
        String largeLandscape = ImageHelper.getExpandedControlsLandscapeURL(playContent.getContentId());
        String title = getTitleForSecondScreen(playContent, aTopPlayContent);
        // A preview is identified by its top title's id, so the receiver treats trailers as
        // belonging to that title.
        int mediaId = (playContent.getContentTypeEnum() == PlayContent.ContentType.PREVIEW) ? aTopPlayContent.getContentId() : playContent.getContentId();
        int type;
        // The media type comes from the top title: series types map to TV show, a movie to movie,
        // and everything else to generic.
        switch (aTopPlayContent.getContentTypeEnum()) {
            case SERIES:
            case SERIES_WITH_SEASON:
                type = MediaMetadata.MEDIA_TYPE_TV_SHOW;
                break;
            case MOVIE:
                type = MediaMetadata.MEDIA_TYPE_MOVIE;
                break;
            default:
                type = MediaMetadata.MEDIA_TYPE_GENERIC;
                break;
        }

        MediaMetadata mediaMetadata = new MediaMetadata(type);
        mediaMetadata.addImage(new WebImage(Uri.parse(smallImage)));
        mediaMetadata.addImage(new WebImage(Uri.parse(largeImage)));
        mediaMetadata.addImage(new WebImage(Uri.parse(largeLandscape)));
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, title);
        mediaMetadata.putString("starzContentId", String.valueOf(mediaId));
        mediaMetadata.putString("type", String.valueOf(type));
        // Season and episode numbers are added only when nonzero, and the episode number only for
        // episodes.
        if (playContent.getSeasonNumber() != 0)
            mediaMetadata.putInt(MediaMetadata.KEY_SEASON_NUMBER, playContent.getSeasonNumber());
        if (playContent.getContentTypeEnum() == PlayContent.ContentType.EPISODE)
            if (playContent.getOrder() != 0)
                mediaMetadata.putInt(MediaMetadata.KEY_EPISODE_NUMBER, playContent.getOrder());
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
        // Only the DFXP captions URL is sent; it is empty when the response has no such captions.
        mediaMetadata.putString("captionsUrl", getCaptionsURL(dlPlayback.captions, "DFXP"));
        mediaMetadata.putString(MediaMetadata.KEY_STUDIO, mPlayContent.getStudio() != null? mPlayContent.getStudio():"");

        String url = dlPlayback.playbackURL;
        // The runtime is multiplied by 1000 for the stream duration; for example, a runtime of
        // 5400 gives 5,400,000.
        MediaInfo mediaInfo = new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(mediaMetadata)
                .setContentType("text/xml")
                .setStreamDuration(playContent.getRuntime() * 1000)
                .setCustomData(analytics)
                .build();
        AppLogger.d("GCAST " + TAG, "Media Meta Data 'analytics' " + mediaMetadata.getString("analytics"));
        AppLogger.i("GCAST " + TAG, "Media Duration  " + mediaInfo.getStreamDuration());

        AppLogger.e("GCAST " + TAG, " " + playContent.getRuntime());
        AppLogger.e("GCAST " + TAG, " " + mediaInfo.getCustomData());
        return mediaInfo;
    }

    /**
     * Returns the closed caption URL for the given captions type, or an empty string if that type is not found.
     *
     * @param captions The captions found in the DLPlayback.
     * @param captionsType The captions type to search for.
     * @return The captions URL.
     */
    private String getCaptionsURL(DLPlaybackHttpRequest.DLPlayback.Captions[] captions, String captionsType) {
        if (captions != null && captions.length > 0 && captionsType != null) {
            for (DLPlaybackHttpRequest.DLPlayback.Captions caption : captions) {
                // The first caption of the matching type wins, and the type comparison ignores
                // case.
                if (captionsType.equalsIgnoreCase(caption.type)) {
                    return caption.captionUrl;
                }
            }
        }
        return "";
    }

    private String getTitleForSecondScreen(PlayContent playContent, PlayContent aTopPlayContent) {
        String releaseTitle = playContent.getTitle();
        // Bonus items and previews of a series are prefixed with the series title. For example,
        // "Show" with season 2 and "Trailer" gives "Show S2: Trailer", and season 0 gives "Show
        // Trailer". Other items keep their own title.
        if ((aTopPlayContent.getContentTypeEnum() == PlayContent.ContentType.SERIES || aTopPlayContent.getContentTypeEnum() == PlayContent.ContentType.SERIES_WITH_SEASON) && (playContent.getContentTypeEnum() == PlayContent.ContentType.BONUS || playContent.getContentTypeEnum() == PlayContent.ContentType.PREVIEW)) {
            if (playContent.getSeasonNumber() != 0)
                releaseTitle = aTopPlayContent.getTitle() + " S" + playContent.getSeasonNumber() + ": " + playContent.getTitle();
            else
                releaseTitle = aTopPlayContent.getTitle() + " " + playContent.getTitle();
        }
        return releaseTitle;
    }

    private void startPlaybackOnSecondScreen(final PlayContent aPlayableContent, final PlayContent aTopPlayContent) {

        D3ApiHttpRequest.D3ApiHttpRequestProvider requestProvider = D3ApiHttpRequest.getProvider(Providers.getProvider());
        UserSecurity userSecurity = ((ApplicationHelper) getApplication()).getCachedUserSecurity();

        final DLPlaybackHttpRequest request = new DLPlaybackHttpRequest(userSecurity, requestProvider,null, new DLPlaybackCallback() {

            @Override
            public void onRequestSuccess(DLPlaybackHttpRequest.DLPlayback dlPlayback) {
                // On success the receiver gets the license message, then the keep-alive message,
                // then the media, starting at the resume point converted to milliseconds.
                AppLogger.e("GCAST " + TAG, "DlPlayback " + dlPlayback.playbackURL);
                EA_STARTED_FROM_MIA = true;
                String licenseMessage = getLicenseMessage(dlPlayback.licenseToken);
                String keepAliveMessage = getKeepAliveMessage(aPlayableContent, dlPlayback.sessionId);
                // To fetch saved session id and play on remote media
                String castSessionId = secondScreenController.getSessionId();
                JSONObject analytics = MixpanelHelper.getHelperInstance().preparePropertiesForReceiver(aPlayableContent, mPlayContent, castSessionId, dlPlayback.resumePointSeconds);
                MediaInfo mediaInfo = getMediaInfo(aPlayableContent, aTopPlayContent, dlPlayback, analytics);
                try {
                    SecondScreenController.getInstance().sendMessage(licenseMessage);
                    SecondScreenController.getInstance().sendMessage(keepAliveMessage);
                    SecondScreenController.getInstance().startCastControllerActivity(mediaInfo, true, dlPlayback.resumePointSeconds * 1000, analytics);
                    convivaHelper.sendChromeCastInitiateEvent(aPlayableContent, aTopPlayContent);
                } catch (TransientConnectionException e) {
                    MixpanelHelper.getHelperInstance().sendMessage(MixpanelReporting.Event.error, e.getMessage(), "Cast Connection", true);
                    e.printStackTrace();
                }catch (ConnectionException e) {
                    MixpanelHelper.getHelperInstance().sendMessage(MixpanelReporting.Event.error, e.getMessage(), "Cast Connection", true);
                    e.printStackTrace();
                }
            }

            @Override
            public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode d3ApiHttpRequestHTTPCode, D3APIError d3apiError) {
                // A failed request shows the cast error dialog with the server message.
                showChromecastPlaybackError(d3apiError.errorMessage);
            }
        });

        // Stored in playbackAPIAsyncTask so that back, destroy or a cast connection can cancel it;
        // cancelling also cancels the HTTP request.
        playbackAPIAsyncTask = new AsyncTask<Boolean, Void, Void>() {
            @Override
            protected Void doInBackground(Boolean... forceSBR) {
                // The connected device's type name is sent as the portal name.
                String portalName = secondScreenController.getConnectedDevice().getDeviceType().name();
                request.startPlayback(aPlayableContent.getMediaId(), portalName);
                return null;
            }


            @Override
            protected void onCancelled() {
                request.cancel();
                super.onCancelled();
            }
        };
        // The Boolean argument is not read by this task.
        playbackAPIAsyncTask.execute(false, null, null);
    }

    private void startPlayback(final PlayContent aPlayableContent, boolean forceSBRMode) {
        if (mCoreMediaPlayer != null) {
            // Heartbeat updates stop while a new session is requested.
            mCoreMediaPlayer.stopHeartBeatUpdate();
        }

        mCurrentRequestedPlayContent = aPlayableContent;

        playbackAPIAsyncTask = new AsyncTask<Boolean, Void, Void>() {
            @Override
            protected Void doInBackground(Boolean... forceSBR) {
                // The response arrives in the callback that getDLPlaybackHttpRequest attached, so
                // mPlaybackHttpRequest must be built before this is called. The SBR retry reuses
                // the existing request.
                mPlaybackHttpRequest.startPlayback(aPlayableContent.getMediaId(), Platform.getTypeForPlayback(getApplicationContext()), forceSBR[0]);
                return null;
            }


            @Override
            protected void onCancelled() {
                mPlaybackHttpRequest.cancel();
                super.onCancelled();
            }
        };
        AppLogger.d(TAG, "Is Forced SBR " + ((ApplicationHelper) getApplication()).isForcedSBR());
        // SBR is forced either by the device check or by the app-wide setting saved after a
        // successful SBR retry.
        playbackAPIAsyncTask.execute(forceSBRMode || ((ApplicationHelper) getApplication()).isForcedSBR(), null, null);
    }

    private boolean checkParentalControl(String rating) {
        boolean status = true;
        List<ParentalControl> mMovieControls;
        List<ParentalControl> mTvControls;
        boolean bMovie = false;

        // Fetches the latest controls first if the app marks them stale; this blocks until the
        // server answers.
        updateParentalControls();

        mMovieControls = ((ApplicationHelper) getApplicationContext()).getMovieParentalControls();
        mTvControls = ((ApplicationHelper) getApplicationContext()).getTvParentalControls();

        // A null rating is allowed. With no control lists at all, a server error dialog is shown
        // and the status stays true.
        if (null != rating) {
            if ((mMovieControls == null) && (mTvControls == null)) {
                showServerErrorDialog(com.lormevio.d3.android.common.util.TextUtils.getString(getApplicationContext(), R.string.parental_controls_error));
            } else {
                if (mMovieControls != null) {
                    for (ParentalControl parentalControl : mMovieControls) {
                        // Matching ignores case and hyphens, so "TV-MA" matches "TVMA". Movie
                        // controls are checked first, and TV controls only when no movie control
                        // matched; a rating with no match stays enabled.
                        if (parentalControl.getRating().equalsIgnoreCase(rating) || parentalControl.getRating().replaceAll("-", "").equalsIgnoreCase(rating.replaceAll("-", ""))) {
                            status = parentalControl.isContentEnabled();
                            AppLogger.d(TAG, "CODE " + status);
                            bMovie = true;
                            break;
                        }
                    }
                }
                if (!bMovie)
                    if (mTvControls != null) {
                        for (ParentalControl parentalControl : mTvControls) {
                            if (parentalControl.getRating().equalsIgnoreCase(rating) || parentalControl.getRating().replaceAll("-", "").equalsIgnoreCase(rating.replaceAll("-", ""))) {
                                status = parentalControl.isContentEnabled();
                                AppLogger.d(TAG, "CODE " + status);
                                bMovie = true;
                                break;
                            }
                        }
                    }
            }
        }
        return status;
    }

    private void showRatingAgeDialog(Context context, final View.OnClickListener onOk) {
        CustomBorderDialog.Builder ratingDialogBuilder = new CustomBorderDialog.Builder(context ) {
            @Override
            public void setupComponents(final CustomBorderDialog dialog, LinearLayout layout) {
                // btn_two is the OK button: it dismisses the dialog and then runs onOk. btn_one
                // only dismisses.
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

    /**
     * Restricted ratings, compared ignoring case: R, NC-17 (with or without the hyphen), X and
     * TV-MA (with or without the hyphen). Only logged-out playback checks this.
     */
    private boolean isAgeRestrictedContent (String rating) {
    	// MPAA
    	return "R".equalsIgnoreCase(rating) || "NC-17".equalsIgnoreCase(rating) || "NC17".equalsIgnoreCase(rating) || "X".equalsIgnoreCase(rating) ||
                //TV
               "TV-MA".equalsIgnoreCase(rating) || "TVMA".equalsIgnoreCase(rating);
    }

    private void obtainNetworkState() {
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo by type returns null for a type the device lacks; startVideoPlayback
        // allows playback when mobile info is null.
        mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        
        mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
}

    private boolean isDeviceOnline() {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // Any exception counts as offline.
            return (networkInfo != null && networkInfo.isConnected());
        } catch (Exception e) {
        }
        return false;
    }

    private void updateParentalControls() {
        // Runs only when the app marks the controls as needing an update.
        if(((ApplicationHelper) getApplicationContext()).isParentalControlsUpdateNeeded()){
            try {
                // The latch of one is counted down by both callbacks, so await returns once the
                // request finishes either way.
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
                        // Failures that the app says require logout sign the user out.
                        if (((ApplicationHelper) getApplicationContext()).isLogoutRequired(d3apiError)) {
                            ((ApplicationHelper) getApplicationContext()).logoutUser(MovieInfoActivity.this);
                        }
                    }
                });
                mParentalControlsHttpRequest.getParentalControls();
                // Blocks the calling thread until a callback counts the latch down; an
                // interruption lands in the catch and is only logged.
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
                    // On success the reminder text is filled with the user's email.
                    updateUserData(userSecurity);
                }

                @Override
                public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode d3ApiHttpRequestHTTPCode, D3APIError d3apiError) {
                    AppLogger.d(TAG, "getAccountInfo() onRequestFailed " + d3ApiHttpRequestHTTPCode.getMsg());

                    // Failures either log the user out or show the decoded server message.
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
                // The marker value "no email" leaves the text unchanged. reminderTextView is set
                // by showSendReminderDialog, which the reminder button opens right after
                // requesting account info.
                if (!userSecurity.getEmailAddress().equalsIgnoreCase("no email")) {
                    emailAddress = userSecurity.getEmailAddress();
                    String email = getTxtStr(R.string.reminder_message);
                    // Two decoding passes: the first turns "&lt;b>" into the literal characters
                    // "<b>", and the second renders the spliced message, making the email bold.
                    email = email.replace(getTxtStr(R.string.search_replace_email_address),
                            android.text.Html.fromHtml("&lt;b>" + userSecurity.getEmailAddress() + "&lt;/b>"));
                    reminderTextView.setText(android.text.Html.fromHtml(email));
                }
            }
        });
    }

    private void showServerErrorDialog(String message) {
        // Skipped while the activity is finishing.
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
        // Remembered for pinHandler, which plays at this size after a correct PIN.
        maPlayerSize = aPlayerSize;

        MovieInfoReportingHelper.getInstance().reportPinEntryViewed();

        // customBuilder is shared with the reminder dialog, so onPause dismisses whichever was
        // created last.
        customBuilder = new CustomBorderDialog.Builder(this) {
            @Override
            public void setupComponents(final CustomBorderDialog dialog, LinearLayout layout) {
                pinDialog = dialog;
                pinDialog.setCanceledOnTouchOutside(true);
                pinEditText = (EditText) pinDialog.findViewById(R.id.pin_editbox);
                pinEditText.requestFocus();
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                Button buttonSendReminder = (Button) pinDialog.findViewById(R.id.btn_send_reminder);
                // The reminder button fetches account info for the email and opens the reminder
                // dialog.
                buttonSendReminder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getAccountInfo();
                        showSendReminderDialog(aPlayableContent);
                    }

                });
                final Button buttonDone = (Button) pinDialog.findViewById(R.id.btn_done_pin);
                // Done and the Enter key both check the trimmed PIN with the server.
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
        // Same two-pass markup as updateUserData, but toString drops the styling, so the dialog
        // shows plain text.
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
                // Cancelling the reminder dialog by back or outside touch reopens the PIN dialog.
                // Done uses dismiss, which does not fire a cancel listener, so it does not reopen
                // it.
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
                        // Sends the reminder and keeps the dialog until the server confirms.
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
                // Only HTTP 202 counts as sent. Other success codes and failures show the same
                // error.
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

                    // The server returns the stored PIN and the comparison is local, ignoring
                    // case.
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
                    // Failures either sign the user out or show a server error on the PIN field.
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
                    // Posted to the UI thread because the request callback may arrive elsewhere.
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
                    // A correct PIN plays directly through playMedia, skipping the checks already
                    // passed. A wrong PIN clears the field and shows an error.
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
        // Exit finishes this screen and kills the background processes of the top task's package.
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
        // Cancel does nothing; OK restarts the checks with network preferences skipped.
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
    	
        // Wi-Fi-only users without Wi-Fi can only exit, as in the no-connection case.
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

    private void buildAndExecutePlaylist(PlaylistEntry feature, ArrayList<PlaylistEntry> prerollPlaylist) {
        // Configure playlist items
        LinkedList<PlaylistEntry> playlistItems = new LinkedList<PlaylistEntry>();

        // Prepare preroll ads
        if (prerollPlaylist != null) {
            // Prerolls play before the feature; a null list means the feature alone.
            playlistItems.addAll(prerollPlaylist);
        }

        // Main asset
        playlistItems.add(feature);

        // A deferred reporting session starts only once until stopConvivaSession clears the flag.
        if (!mIsConvivaSessionStarted) {
			convivaHelper.startDeferredSession(feature, mCurrentRequestedPlayContent, mPlayContent);
            mIsConvivaSessionStarted = true;
        }

        // When the static resume flag is set, the core player's static stop flag is set before
        // playback starts.
        if (isPlayerVisibleResume) {
            CoreMediaPlayer.aStopPlayback = true;
        }

        playlistController.startPlayback(playlistItems);

    }

    /**
     * SBR_UNSUPPORTED is shown after an SBR retry fails on a device without app DRM, or when the
     * landscape player returns that message.
     */
    private enum DeviceException {
        SBR_UNSUPPORTED, PLAYBACK_UNSUPPORTED
    }

    private DLPlaybackHttpRequest getDLPlaybackHttpRequest(final UserSecurity aUserSecurity, final String aMediaId, final PlayContent.ContentType ct, final int altId) {

        final DLPlaybackHttpRequest request = new DLPlaybackHttpRequest(aUserSecurity, D3ApiHttpRequest.getProvider(Providers.getProvider()), null, new DLPlaybackCallback() {
            @Override
            public void onRequestSuccess(final DLPlaybackHttpRequest.DLPlayback dl) {

                // A response for an older request has a different UUID and is ignored.
                if (dl.uuid.equalsIgnoreCase(mPlaybackHttpRequest.getUUID())) {
                    // parsed playable playback object

                    AppLogger.d(TAG, "playbackAPIAsyncTask task Succeded  " );

                    // A cancelled task means the user left or asked for something else, so the
                    // response is dropped.
                    if (playbackAPIAsyncTask.isCancelled()) {
                        AppLogger.d(TAG,"playbackAPIAsyncTask task cancelled  ");

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Without an override, the server's seconds become milliseconds,
                                // so 95 s gives 95,000. An override such as 30,000 ms wins and is
                                // cleared after one use.
                                if (overrideResumePoint == 0) {

                                    lastPlayTimeOffsetMillis = dl.resumePointSeconds * 1000;
                                } else {
                                    lastPlayTimeOffsetMillis = overrideResumePoint;
                                    overrideResumePoint = 0;
                                }


                                // call to play content

                                final PlaylistEntry feature = new PlaylistEntry(aMediaId, dl.licenseToken, dl.playbackURL, DrmManager.DRMScheme.Widevine, dl.sessionId, lastPlayTimeOffsetMillis, dl.keepAliveSeconds, false);

                                // Stored for finishPlayback, which closes this session later.
                                playbackURL = dl.playbackURL;
                                sessionId = dl.sessionId;

                                preRollManager.clearPreRolls();
                                AppLogger.d(TAG, "Get content item " );

                                boolean isTrailer = ct == PlayContent.ContentType.PREVIEW;
                                boolean isPrerollSupported = ((ApplicationHelper) getApplication()).deviceSupportsPreroll(Platform.getModelNameForPlayback());

                                AppLogger.d(TAG,"Preroll on "+isPrerollSupported);

                                // Prerolls are skipped when resuming past 4 s, for trailers,
                                // during an SBR retry, or when the device model does not support
                                // them. For example, a resume point of 3 s fetches prerolls and 5
                                // s does not.
                                if (dl.resumePointSeconds > 4 || isTrailer || retryModeUsingSBR || !isPrerollSupported) {
                                    buildAndExecutePlaylist(feature, null);
                                } else {
                                    // The preroll catalog is looked up by the scheduled item id;
                                    // the feature starts after the prerolls are retrieved.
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
            private void stopPlayback(final DLPlaybackHttpRequest.DLPlayback dl) {

                // Returns the stream's session to the server on a background task, passing the
                // response's resume point in seconds.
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

                    if (playbackAPIAsyncTask != null && playbackAPIAsyncTask.isCancelled()) {
                        AppLogger.d(TAG, "async task was cancelled  ");

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The scenario code 8300 is shown with the server message, through
                                // the D3APIError branch of showPlaybackError.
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
            // Clearing the flag lets the next playlist start a new deferred session.
            mIsConvivaSessionStarted = false;
            convivaHelper.stopSession();
        }
    }

    /**
     * Stops any content that is currently playing
     */
    private void stopPlayback() {

        // Heartbeat updates stop even when nothing is playing.
        if (mCoreMediaPlayer != null)
            mCoreMediaPlayer.stopHeartBeatUpdate();

        // only if content is playing
        if (playlistController != null && playlistController.isPlaying()) {

            stopConvivaSession();
            int timePlayed = 0;
            try {
                percent = calculatePercentPlayed();
            }catch (Exception e){
                percent = "0";
            }

            if (mVideoView != null && mVideoView.isPrepared()) {

                timePlayed = calculateTimePlayed();

                // A zero play time at 100% falls back to the feature duration, so 5,400,000 ms
                // reports 5400 s.
                if (timePlayed == 0 && "100".equals(percent))
                    timePlayed = duration/1000;

                // reporting playback stopped
                MovieInfoReportingHelper.getInstance().reportPlaybackStopped(mCurrentRequestedPlayContent, mPlayContent, percent, timePlayed, bufferingCount);
            }
            bufferingCount = 0;
            playlistController.stopPlayback();
        }
    }

    public void stopPlaybackAndResetUI() {
        stopPlayback();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Phones go back to portrait. UI changes are posted because callers may run off
                // the UI thread.
                if (isNormalOrSmallScreen) {
                    MovieInfoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                resizeVideoPlayer(MINIMIZED_PLAYER);
                showVideoPlayer(false);
                dismissLoadingDialog();
            }
        });
    }

    private void showPlaybackError(final Exception e) {

        dismissLoadingDialog();

        if (e instanceof WidevineDRMException) {
            WidevineDRMException wde = (WidevineDRMException) e;


            // Nonzero scenario codes are appended, for example ". Scenario code : 8300".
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
            // Example: message "Denied" with scenario code 8300 gives "Denied. Scenario Code
            // 8300".
            String scenarioCdMessage = (er.errorMessage + (er.scenarioCode != 0 ? ". Scenario Code " + er.scenarioCode : ""));


            // The server's overload message gets its own title and an OK button. HTTP errors and
            // raw XML bodies get the generic text, and anything else shows the server message as
            // is.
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


            // The log text carries fixed scenario code 0x1F40, the error code and the player's
            // what and extra values.
            String scenarioCdMessage = getTxtStr(R.string.playback_error) + ". Scenario code : 0x1F40, Error Code : " + playbackException.getErrorCode() + ",  playerError (what, extra) is (" + playbackException.getWhat() + "," + playbackException.getExtra() + ")";

            // -3004 shows the no-internet message, -3001 the invalid stream message, and any other
            // code the generic message.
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

    private boolean checkXmlError(String errMsg){
        // A message containing an XML declaration is a raw server body and is not shown to the
        // user.
        return errMsg != null && errMsg.contains("<?xml");
    }

    private void showUnsupportedDeviceException(DeviceException e) {
        // The player is hidden and a notice report is sent before the warning.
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

    private void showPlaybackError(int title, int logErrorMessage, String scenarioCodeMsg, int userMessage) {
        // Resolves the string ids; the log message is the text with the scenario suffix.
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

        // The dialog heading is the error-title resource and the body the error-message resource,
        // with built-in fallbacks when either resolves empty. The overload message swaps in the
        // user-facing overload texts.
        String message = getTxtStr(R.string.cast_catalog_manager_error_title);
        String title =  getTxtStr(R.string.cast_catalog_manager_error_message);
        if (TextUtils.isEmpty(message)) {
            message = "Error";
        }

        if (TextUtils.isEmpty(title)) {
            title = "Unable to fetch title details for casting";
        }

        if(getTxtStr(R.string.playback_error_srvmsg).equals(errorMessage)){
            title = getTxtStr(R.string.playback_error_usrmsg);
            message = getTxtStr(R.string.stream_overload_title);
        }

        showMessage(message, title, getTxtStr(R.string.ok), null);
    }

    private void doShowPlaybackError(final String title, final String logErrorMessage, final String originalErrorMessage, final String buttonText) {
        AppLogger.d(TAG, "String " + logErrorMessage + "  , String " + originalErrorMessage);

        String text = originalErrorMessage;

        // The server's overload text is replaced with the user-facing version.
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

            // A play time of 0 or above 18,000 s is replaced with the duration; for example,
            // 20,000 s reports the duration.
            if (timePlayed == 0 || timePlayed > 5 * 60 * 60)
                timePlayed = duration/1000;

            // reporting playback stopped
            MovieInfoReportingHelper.getInstance().reportPlaybackStoppedOnError(mCurrentRequestedPlayContent, mPlayContent, percent, timePlayed, bufferingCount, sentEvent);

        }
        bufferingCount = 0;
        // Playback stops and the player hides before the dialog appears.
        playlistController.stopPlayback();
        showVideoPlayer(false);
        showPlaybackErrorDialog(title, logErrorMessage, text, buttonText);
        // Error and notice events are sent either way; the last argument tells whether a second
        // screen is connected.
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

        // License failures were already reported by reportLicenseError, so only other errors are
        // reported here.
        boolean isLicensingError = getTxtStr(R.string.drm_license_failed).equals(logErrorMessage);
        if (!isLicensingError) {
            MovieInfoReportingHelper.getInstance().reportPlaybackError(mCurrentRequestedPlayContent,mPlayContent, logErrorMessage);
        }
        sentEvent = true;

        // The player is already hidden, so the onBackPressed call leaves the screen.
        View.OnClickListener listener =  new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLoadingDialog();
                sentEvent = false;
                onBackPressed();
            }
        };

        showMessage(title, errorMessage, buttonText, listener);

    }

	@Override
	public void onPreparePlayitem(PlaylistEntry playlistEntry) {
		AppLogger.d(TAG, "On Prepared Play " + playlistEntry.playbackURL);

		// For the feature: post the start event, end preroll tracking, attach the session to the
		// video view and report the start. Prerolls get preroll tracking and a report by name
		// instead.
		if (!playlistEntry.isPreRoll) {
			ReportingManagerFactory.getInstance().tryPostStartEvent();				
			convivaHelper.stopPreroll();
			convivaHelper.attachSession(mVideoView);			

			MovieInfoReportingHelper.getInstance().reportStarted(mCurrentRequestedPlayContent,
					mPlayContent);
		} else {
			convivaHelper.startPreroll();
			
			MovieInfoReportingHelper.getInstance().reportPreRollStarted(mPlayContent, 
					preRollManager.getPreRollNameFromEndpoint(playlistEntry.playbackURL));
		}

		// Loading shows until onStartedPlayitem dismisses it.
		showLoadingDialog();
	}

	@Override
	public void onRetryPlayItem(PlaylistEntry playlistEntry) {
		showLoadingDialog();
	}

	@Override
	public void onStartedPlayitem(PlaylistEntry playlistEntry) {
		AppLogger.d(TAG, "On Started Play " + playlistEntry.playbackURL);
		dismissLoadingDialog();

		/**
		 * Resetting the duration to the actual feature content duration
		 */
		if (!playlistEntry.isPreRoll) {
			// The duration is taken from the feature only, since prerolls have their own duration.
			if (mVideoView != null) {
				duration = mVideoView.getDuration();
			}
			ReportingManagerFactory.getInstance().tryPostStartEvent();
		}

		// An SBR retry that reaches playback saves forced SBR app-wide, so later requests ask for
		// SBR directly.
		if (!playlistEntry.isPreRoll && retryModeUsingSBR && !((ApplicationHelper) this.getApplication()).isForcedSBR()) {
			AppLogger.d(TAG, "Setting Forced SBR");
			((ApplicationHelper) this.getApplication()).setForcedSBR(true);
		}
	}

	@Override
	public void onCompletePlayitem(PlaylistEntry playlistEntry) {
		AppLogger.d(TAG, "On Completed Play " + playlistEntry.playbackURL);

		// Only the feature ends the reporting session; a finished preroll continues into the next
		// entry.
		if (!playlistEntry.isPreRoll)
			stopConvivaSession();
	}

	/**
	 * All Play items have completed.
	 */
	@Override
	public void onPlaylistComplete() {
		// Everything resets to the details view once all entries finish.
		if (isNormalOrSmallScreen)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		resizeVideoPlayer(MINIMIZED_PLAYER);
		showVideoPlayer(false);

		int timePlayed = calculateTimePlayed();
		// HOUR_IN_MILLIS / 1000 * 5 is 18,000 s; a time of 0 or above it is replaced with the
		// duration. The percent is reported as 100.
		if (timePlayed == 0 || timePlayed > DateUtils.HOUR_IN_MILLIS / 1000L * 5)
			timePlayed = duration / 1000;
		MovieInfoReportingHelper.getInstance().reportPlaybackStopped(mCurrentRequestedPlayContent, mPlayContent,
				timePlayed, Integer.toString(100), bufferingCount);
		dismissLoadingDialog();
	}

	@Override
	public void onPlayItemError(final PlaylistEntry playlistEntry, final Exception plException) { 
		AppLogger.d(TAG, "Obtained Error playing "+playlistEntry.playbackURL+ "    "+"playlistEntry.sessionId - "+playlistEntry.sessionId);

		dismissLoadingDialog();

		// A failed preroll is replaced by the default preroll when there is one.
		if(playlistEntry.isPreRoll) {
			PlaylistEntry preRollObj = preRollManager.getDefaultPreRoll();
			if(preRollObj != null)
				playlistController.playNext(preRollObj);
		} else if (isABRUnsupportedException(plException) && !retryModeUsingSBR) {
			// If HLS stream fails on a Widevine device, attempt playback by forcing SBR.
			//
			showLoadingDialog();
			AppLogger.d(TAG, "Native Widevine playback failed... attempt to play by forcing SBR");
			// The flag allows only one SBR retry. The retry reuses mPlaybackHttpRequest and the
			// requested content, and it skips prerolls.
			retryModeUsingSBR = true;

            runOnUiThread(new Runnable() {
                public void run() {
                    stopConvivaSession();
                }
            });
            startPlayback(mCurrentRequestedPlayContent, true);
		} else {
			boolean preventWidevinePlayback = false;
			// Error 2028 on a device without app DRM marks playback as not allowed app-wide.
			if (isABRUnsupportedException(plException) && !DrmManagerFactory.deviceSupportsAppDrm(this))
				preventWidevinePlayback = true;
			
			((ApplicationHelper) getApplication()).setPlaybackAllowed(!preventWidevinePlayback);

            runOnUiThread(new Runnable() {
                public void run() {
                    if (convivaHelper != null) 
                        convivaHelper.sendError(plException.getMessage());
                    
                    stopConvivaSession();
                }
            });
            
            AppLogger.i(TAG, "deviceSupportsAppDrm " + DrmManagerFactory.deviceSupportsAppDrm(this));
            runOnUiThread(new Runnable() {
                public void run() {
                    // After a failed SBR retry on a device without app DRM, the unsupported-device
                    // warning is shown; otherwise the error is mapped by type.
                    if (retryModeUsingSBR && !DrmManagerFactory.deviceSupportsAppDrm(MovieInfoActivity.this)) {
                        showUnsupportedDeviceException(DeviceException.SBR_UNSUPPORTED);                  
                    } else {
                        showPlaybackError(plException);
                    }
                }
            });
		}
	}

	private boolean isABRUnsupportedException(Exception plException) {
		// Error code 2028 marks a failure that the SBR retry in onPlayItemError handles.
		return plException instanceof WidevineDRMException
				&& ((WidevineDRMException) plException).getErrorCode() == 2028;
	}

	private void showVideoPlayer(boolean showPlayer) {
		AppLogger.i(TAG, "showVideo Player " + showPlayer);
		// The static flag is written here, so other instances and later lifecycle calls see it.
		MovieInfoActivity.isPlayerVisible = showPlayer;

		// On phones the player box lives in the list header. Otherwise the box and the studio art
		// swap visibility.
		if (episodeListHeader != null) 
			setVisibility(episodeListHeader.findViewById(R.id.playerBox), showPlayer ? View.VISIBLE : View.GONE);
		else {			
			setVisibility(findViewById(R.id.playerBox), showPlayer ? View.VISIBLE : View.GONE);
			setVisibility(findViewById(R.id.studioArtBox), showPlayer ? View.GONE : View.VISIBLE);
		}

		View titleBar = findViewById(R.id.titleBar);
		if (titleBar != null) {
			ViewGroup.LayoutParams params = titleBar.getLayoutParams();
			if (params instanceof RelativeLayout.LayoutParams) {
				RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) params;
			}
			titleBar.setLayoutParams(params);
		}
		// The overlay is shown and raised above the content. Full screen hides the action bar, and
		// the bar returns whenever the player hides.
		floatingPlayer.setVisibility(showPlayer ? View.VISIBLE : View.GONE);
		if (showPlayer) {
			rootView.bringChildToFront(floatingPlayer);
			if (isFullScreen())
				getSupportActionBar().hide();
			else
				getSupportActionBar().show();
		} else {
			dismissLoadingDialog();
			getSupportActionBar().show();
		}
	}

	@Override
	public void restartActivity() {
		Intent intent = getIntent();
		// The autoplay id and size are stored as Strings. Bundle.getInt returns the default for a
		// value of the wrong type, so the new instance reads id 0 and size 1, with autoplay off.
		intent.putExtra(EXTRAS.AUTOPLAY_CONTENT_ID.name(), "");
		intent.putExtra(EXTRAS.AUTOPLAY_FLAG.name(), false);
		intent.putExtra(EXTRAS.AUTOPLAY_SIZE.name(), "");
		finish();
		startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		AppLogger.d(TAG, "onConfigurationChanged isPlayerVisible::" + isPlayerVisible + " " + newConfig);
		// The UI is rebuilt for the new configuration after saving the caption state.
		super.onConfigurationChanged(newConfig);
		saveCCState(ccToggleButton);

		if (mPlayContent == null) {
			AppLogger
					.d(TAG,
							"onConfigurationChanged called while operation obtaining playContent started in onStart is still in progress, after which createUI will be called");
		} else {
			// createUI rebuilds the layout, and initializePlaylistControl rebuilds it again from
			// the cached item.
			createUI();
			initializePlaylistControl();
		}
	}

	private void showWebFacebookDialog(String title, String description) {
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		FaceTweetDialog faceTweetDialog = new FaceTweetDialog();
		faceTweetDialog.setDescription(description);
		faceTweetDialog.setTitle(title);

		faceTweetDialog.setPlayContent(mPlayContent);

		faceTweetDialog.setType(FaceTweetDialog.TYPE_FACEBOOK);
		ft.add(faceTweetDialog, FaceTweetDialog.FACE_TWEET_DIALOG);
		// commitAllowingStateLoss lets the dialog be added even after the state was saved, at the
		// cost of losing it on restore.
		ft.commitAllowingStateLoss();
	}

	private void showWebTweetDialog(String message, String title, String contentLink) {
		
		// MovieUtil builds the tweet text from the message, title and link.
		String tweet = MovieUtil.getTwitterMessageWithProperLength(message, title, contentLink);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		FaceTweetDialog tweetDialog = new FaceTweetDialog();
		tweetDialog.setType(FaceTweetDialog.TYPE_TWITTER);
		tweetDialog.setTweet(tweet);

		ft.add(tweetDialog, FaceTweetDialog.FACE_TWEET_DIALOG);
		ft.commitAllowingStateLoss();
	}

	private PlayContent fetchPlayableContent(PlayContent aPlayContent, int contentId) {
		// This local shadows the field; the field is not changed here.
		PlayContent mPlayContent = null;

		// Depth-first search: the item itself, then previews, bonus material and children, each
		// searched recursively. For example, an episode inside a season of a series is found
		// through two levels of children. It returns null when absent.
		if (isPlayContentMatch(aPlayContent, contentId)) {
			mPlayContent = aPlayContent;
		} else if (aPlayContent != null) {
			// Check previews
			mPlayContent = fetchPlayableContent(aPlayContent.getPreviewsList(), contentId);
			if (mPlayContent != null)
				return mPlayContent;

			// Check bonus material
			mPlayContent = fetchPlayableContent(aPlayContent.getBonusMaterialsList(), contentId);
			if (mPlayContent != null)
				return mPlayContent;

			// Check children
			mPlayContent = fetchPlayableContent(aPlayContent.getChildContentList(), contentId);
			if (mPlayContent != null)
				return mPlayContent;
		}
		return mPlayContent;
	}

	private PlayContent fetchPlayableContent(List<PlayContent> aPlayContentList, int contentId) {
		PlayContent mPlayContent;
		if (aPlayContentList != null) {
			for (PlayContent pc : aPlayContentList) {
				mPlayContent = fetchPlayableContent(pc, contentId);
				if (mPlayContent != null)
					return mPlayContent;
			}
		}
		return null;
	}

	private boolean isPlayContentMatch(PlayContent aPlayContent, int contentId) {
		return aPlayContent != null && aPlayContent.getContentId() == contentId;
	}

	public void setupSpinner() {
		// Each createUI builds a new adapter, which populateSeasonsFilter fills.
		ArrayAdapter<NameValue> seasonAdapter = new ArrayAdapter<NameValue>(this, R.layout.spinner_item);
		seasonAdapter.setDropDownViewResource(R.layout.dropdown_item);
		mSeasonFilter.setAdapter(seasonAdapter);
		mSeasonFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the position for saving and the value for filtering, then refills the
				// episode list.
				selectedSeasonFilterPosition = position;
				selectedSeasonFilter = ((NameValue) parent.getItemAtPosition(position)).value;
				filterEpisodes();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	private void filterEpisodes() {
		// The filter uses the stored value, so a spinner that was never touched filters by "All".
		episodeListContainer = filterEpisodes(selectedSeasonFilter);
		populateEpisodes(episodeListContainer.episodeList, episodeListContainer.newSections);
	}

	public void setupListener() {
		ImageView btnTweet;
		// Phones keep the share buttons in the list header, while other layouts keep them in the
		// window.
		if (episodeListHeader != null)
			btnTweet = (ImageView) episodeListHeader.findViewById(R.id.btnTwitter);
		else
			btnTweet = (ImageView) findViewById(R.id.btnTwitter);

		AppLogger.e(TAG, "Tweet " + btnTweet);
		btnTweet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MovieInfoReportingHelper.getInstance().reportTwitterShareButton(mPlayContent);

				// The title replaces the placeholder in the share text, and the link comes from
				// the app's short URL and the title.
				String results = getTxtStr(R.string.twitter_share);
				results = results.replace(getTxtStr(R.string.search_replace_title), mPlayContent.getTitle());
				String linkUrl = MovieUtil.getFacebookLinkUrl(SocialMediaProps.getShortUrl(MovieInfoActivity.this),
						mPlayContent);

				showWebTweetDialog(results, mPlayContent.getTitle(), linkUrl);
			}
		});

		ImageView btnFacebook;
		if (episodeListHeader != null)
			btnFacebook = (ImageView) episodeListHeader.findViewById(R.id.btnFacebook);
		else
			btnFacebook = (ImageView) findViewById(R.id.btnFacebook);

		btnFacebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MovieInfoReportingHelper.getInstance().reportFacebookShareButtonClick(mPlayContent);
				// Html.fromHtml(...).toString() keeps only the anchor text, so the dialog title is
				// the title followed by a space.
				showWebFacebookDialog(
						Html.fromHtml(
								"<a href=\"" + SocialMediaProps.getShortUrl(MovieInfoActivity.this) + "\">"
										+ mPlayContent.getTitle() + "</a> ").toString(),
						mPlayContent.getLogLine());
			}
		});
		
		// Only some layouts have the alternate play button; it takes the same play path.
		if (newView.findViewById(R.id.btnAltPlay) != null) {
			newView.findViewById(R.id.btnAltPlay).setOnClickListener(new View.OnClickListener() {
				public void onClick(View aView) {
					tryPlayMedia();
				}
			});
		}
		
		// The collection button uses the first stunt category. Without categories it is INVISIBLE,
		// which keeps its space.
		if (mPlayContent.getStuntCategories() != null && !mPlayContent.getStuntCategories().isEmpty() && findViewById(R.id.btnCollection) != null) {
			final Button btnCollection = (Button) findViewById(R.id.btnCollection);
			if (btnCollection != null) {
				setVisibility(R.id.btnCollection, View.VISIBLE);
				btnCollection.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The first category opens its collection and passes this title's id.
						Iterator<Category> stuntCategories = mPlayContent.getStuntCategories().iterator();
						Category stuntCategory = stuntCategories.next();

						if (stuntCategory != null) {
							Intent intent = new Intent(MovieInfoActivity.this, CollectionsActivity.class);
							intent.putExtra(CollectionsActivity.EXTRAS.COLLECTION_CODE.name(), stuntCategory.getCode());
							intent.putExtra(CollectionsActivity.EXTRAS.COLLECTION_NAME.name(), stuntCategory.getName());
							intent.putExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), mPlayContent.getContentId());
							startActivity(intent);
						}
					}
				});
			}
		} else {
			setVisibility(R.id.btnCollection, View.INVISIBLE);
		}

		// On phones the collection text view links to the same first category.
		if (mPlayContent.getStuntCategories() != null && !mPlayContent.getStuntCategories().isEmpty() && findViewById(R.id.collection) != null) {
			setVisibility(R.id.collections, View.VISIBLE);
			EllipsizedFontAwareTextView collection = (EllipsizedFontAwareTextView) findViewById(R.id.collection);
			if (collection != null) {
				collection.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Iterator<Category> stuntCategories = mPlayContent.getStuntCategories().iterator();
						Category stuntCategory = stuntCategories.next();
						if (stuntCategory != null) {
							MovieInfoReportingHelper.getInstance().reportTitleInspected(mPlayContent);

							Intent intent = new Intent(MovieInfoActivity.this, CollectionsActivity.class);
							intent.putExtra(CollectionsActivity.EXTRAS.COLLECTION_CODE.name(), stuntCategory.getCode());
							intent.putExtra(CollectionsActivity.EXTRAS.COLLECTION_NAME.name(), stuntCategory.getName());
							intent.putExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), mPlayContent.getContentId());
							startActivity(intent);
						}
					}
				});
			}
		} else {
			setVisibility(R.id.collection, View.INVISIBLE);
		}

		if (ccToggleButton != null) {
			// Set Listener for the Toggle button
			ccToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					displayCCButton();
					if (isChecked) {
						MovieInfoReportingHelper.getInstance().reportCaptionsEnabled(mCurrentRequestedPlayContent,
								mPlayContent);
						// Turning captions on reports the change and starts captioning; turning
						// them off also clears the caption text.
						mCoreMediaPlayer.startCaptioning();
					} else {
						mCoreMediaPlayer.stopCaptioning();
						setCaptionText("");
					}
				}
			});

			ccToggleButton.setChecked(getCCState());
		}
		
		// The route button joins the shared cast controller. It is visible only at full screen,
		// and INVISIBLE there when no device is available.
		if (playerMediaRouteButton != null && SecondScreenController.isInstantiated()) {
			SecondScreenController.getInstance().addMediaRouteButton(playerMediaRouteButton, CastMediaDialogFactory.class);
			((CastMediaDialogFactory) playerMediaRouteButton.getDialogFactory()).setListener(this);
			if (!isFullScreen()) 
				playerMediaRouteButton.setVisibility(View.GONE);
			else
				playerMediaRouteButton.setVisibility(SecondScreenController.getInstance().isSecondScreenAvailable() ? View.VISIBLE : View.INVISIBLE);
		} else {
			playerMediaRouteButton.setVisibility(View.GONE);
		}
	}

    private void populateUI()
    {
        // An episode screen has its own fill method; all other screens share the rest.
        if (mEpisodeId != 0)
        {
            populateEpisodeDetails();
        }
        else
        {
            // grab config
            int orientation = getResources().getConfiguration().orientation;
            numColumns = getResources().getInteger(R.integer.extras_grid_numcolumns);
            if (episodeListHeader != null)
            {
                if (isNormalOrSmallScreen)
                {
                    final EllipsizedFontAwareTextView fontAwareTextView =
                            (EllipsizedFontAwareTextView) episodeListHeader
                            .findViewById(R.id.txtTitleName);
                    // Phones allow two lines for the title.
                    fontAwareTextView.setMaxLines(2);
                }
                setText(episodeListHeader.findViewById(R.id.txtTitleName), mPlayContent.getTitle(),
                    false, false);
                setStudioArtImage(episodeListHeader.findViewById(R.id.imgStudioArt), orientation);
            }
            else
            {
                if (isNormalOrSmallScreen)
                {
                    final EllipsizedFontAwareTextView fontAwareTextView =
                            (EllipsizedFontAwareTextView) findViewById(R.id.txtTitleName);
                    fontAwareTextView.setMaxLines(2);
                }
                // Under one provider check the title is set upper-case through the hard caps flag.
                if (Providers.isMovieplex())
                {
                    setText(findViewById(R.id.txtTitleName), mPlayContent.getTitle(), true, false);
                }
                else
                {
                    setText(findViewById(R.id.txtTitleName), mPlayContent.getTitle(), false, false);
                }
                setStudioArtImage(findViewById(R.id.imgStudioArt), orientation);
            }
            // Key art appears only on large screens.
            if (!isNormalOrSmallScreen)
            {
                setKeyArtImage(R.id.imgBoxart, orientation);
            }
            setPosterProgress();
            // Two no-break spaces after the year and the rating separate them from the next field.
            if (!isNullOrEmpty(mPlayContent.getReleaseYear()))
            {
                setText(R.id.txtReleaseYear, mPlayContent.getReleaseYear() + "\u00A0\u00A0", false,
                    false);
            }

            if (!isNullOrEmpty(mPlayContent.getMpaaRating()))
            {
                setText(R.id.txtRatingCaption,
                    RatingsUtil.getFormattedRating(mPlayContent.getMpaaRating()) + "\u00A0\u00A0",
                    true, false);
            }
            if (mPlayContent.getRuntime() != 0)
            {
                setText(R.id.txtRuntime,
                    FormatUtil.getFormattedRunTime(mPlayContent.getRuntime()), false, false);
            }

            // For non-movies, HD clears the format text and captions show the separator and the
            // caption flag.
            if (mPlayContent.getContentTypeEnum() != PlayContent.ContentType.MOVIE)
            {

                if (mPlayContent.isHd())
                {
                    setText(R.id.txtTitleFormat, "", false, false);
                }

                if (mPlayContent.isClosedCaption())
                {
                    setVisibility(R.id.txtSeparator, View.VISIBLE);
                    setText(R.id.txtClosedCaptionFlag,
                        getTxtStr(R.string.closedCaptionIndicator), false, false);
                }

            }

            if (episodeListHeader != null)
            {
                setText(episodeListHeader.findViewById(R.id.txtTitleSynopsis),
                    mPlayContent.getLogLine(), false, true);
            }
            else
            {
                setText(findViewById(R.id.txtTitleSynopsis), mPlayContent.getLogLine(), false, true);
            }

            // populate cast and crew
            ArrayList<Person> actorsList = new ArrayList<Person>();
            // Null actor and director collections become empty lists.
            Collection<Person> actors = mPlayContent.getActors();
            if (actors != null)
            {
                actorsList.addAll(actors);
            }

            ArrayList<Person> directorsList = new ArrayList<Person>();
            Collection<Person> directors = mPlayContent.getDirectors();
            if (directors != null)
            {
                directorsList.addAll(directors);
            }
            // Directors come first without the skip-divider flag and actors second with it, so the
            // phone cast rows form one list with a rounded top and bottom.
            setContributors(R.id.txtTitleDirectedBy, directorsList);
            setContributors(R.id.txtTitleStarring, actorsList, true);

            if (episodeListHeader != null)
            {
                setText(episodeListHeader.findViewById(R.id.txtTitleCopyright),
                    getCopyright(mPlayContent), false, false);
            }
            else
            {
                setText(findViewById(R.id.txtTitleCopyright), getCopyright(mPlayContent), false,
                    false);
            }

            // populate collections
            if (mPlayContent.getStuntCategories() != null
                    && !mPlayContent.getStuntCategories().isEmpty())
            {
                Iterator<Category> stuntCategories =
                        mPlayContent.getStuntCategories().iterator();
                // Only the first category is shown, with " Collection" appended unless already
                // present, ignoring case: "Summer" becomes "Summer Collection" and "Summer
                // collection" is unchanged.
                Category collectionCategory = stuntCategories.next();
                String collectionCategoryName = collectionCategory.getName();
                if (!collectionCategoryName.toLowerCase().trim()
                        .endsWith(" Collection".toLowerCase().trim()))
                {
                    collectionCategoryName = collectionCategoryName + " Collection";
                }
                SpannableString collectionName = new SpannableString(collectionCategoryName);
                // Under one provider check the collection name is underlined.
                if (Providers.isEncore())
                {
                    collectionName.setSpan(new UnderlineSpan(), 0, collectionName.length(), 0);
                }

                // Large screens show it on the collection button, and phones in the collection
                // text view.
                if (!isNormalOrSmallScreen)
                {
                    setButtonText(R.id.btnCollection, collectionName);
                }
                else
                {
                    setText(R.id.collection, collectionName, false, false);
                }
            }

            if (isSeries())
            {
                populateSeasonsFilter();
            }

            if (isSeries())
            {
                String filter = "All";
                // The spinner's selected value filters when the spinner has entries; otherwise all
                // seasons show.
                if (mSeasonFilter != null && mSeasonFilter.getCount() > 0)
                {
                    filter = ((NameValue) mSeasonFilter.getSelectedItem()).value;
                }
                episodeListContainer = filterEpisodes(filter);
                populateEpisodes(episodeListContainer.episodeList, episodeListContainer.newSections);
            }

            // populate Extras
            TableLayout tableLayout = (TableLayout) findViewById(R.id.extrasTable);
            if (tableLayout != null)
            {
                populateExtras(tableLayout,
                    mPlayContent.getPreviewsList(), mPlayContent.getBonusMaterialsList());
                // With no previews or bonus material the whole extras section is hidden.
                hideExtrasSection(tableLayout.getChildCount() == 0);
            }
        }

    }

    private EpisodeListContainer filterEpisodes(String filter)
    {
        if (episodeListContainer == null)
        {
            episodeListContainer = new EpisodeListContainer();
        }

        List<PlayContent> seasonsList = mPlayContent.getChildContentList();
        List<PlayContent> episodeList = new ArrayList<PlayContent>();
        List<Integer> newSection = new ArrayList<Integer>();

        boolean noFilter;
        // Null or "All" means every season; any other value must equal a season's order as text,
        // such as "2".
        if (filter == null || "All".equals(filter))
        {
            noFilter = true;
        }
        else
        {
            noFilter = false;
        }

        if (seasonsList != null && !seasonsList.isEmpty())
        {
            if (seasonsList.get(0).getContentTypeEnum() == PlayContent.ContentType.SEASON)
            {
                // Sorted with the reverse comparator and then read from last to first.
                // Collections.sort reorders the content's own list in place.
                Collections.sort(seasonsList, reverseOrderComparator);
                for (int i = seasonsList.size() - 1; i >= 0; i--)
                {
                    PlayContent season = seasonsList.get(i);
                    if (noFilter || filter.equals(String.valueOf(season.getOrder())))
                    {
                        addEpisodeContent(episodeList, newSection, season);
                    }
                }
            }
            else
            {
                // Children that are not seasons are sorted in place and used as the list directly,
                // with no section markers.
                Collections.sort(seasonsList, episodicComparator);
                episodeList = seasonsList;
            }
        }
        // The shared container is reused and both lists are replaced; populateEpisodes copies them
        // into the adapter right away.
        episodeListContainer.episodeList = episodeList;
        episodeListContainer.newSections = newSection;
        return episodeListContainer;
    }

    private List<PlayContent> addEpisodeContent(List<PlayContent> episodeList,
            List<Integer> newSection, PlayContent season)
    {
        // content id of the first item of the new season
        int newSeasonIndex = 0;
        // add episodes in order
        List<PlayContent> episodesInSeason = season.getChildContentList();
        // Example: episodes 101 and 102 with bonus 150 add 101, 102, 150 and mark section 101. A
        // season with only bonus 150 marks 150, and an empty season marks 0.
        if (episodesInSeason != null && !episodesInSeason.isEmpty())
        {
            Collections.sort(episodesInSeason, episodicComparator);
            episodeList.addAll(episodesInSeason);
            newSeasonIndex = episodesInSeason.get(0).getContentId();
        }
        // add bonus materials next
        List<PlayContent> bonusInSeason = season.getBonusMaterialsList();
        if (bonusInSeason != null && !bonusInSeason.isEmpty())
        {
            Collections.sort(bonusInSeason, episodicComparator);
            episodeList.addAll(bonusInSeason);
            if (newSeasonIndex == 0)
            {
                newSeasonIndex = bonusInSeason.get(0).getContentId();
            }
        }
        newSection.add(newSeasonIndex);
        return episodeList;
    }

    private String getFilteredEpisodeTitle(PlayContent playContent)
    {
        String title;
        if (playContent.getTitle() == null)
        {
            title = "";
        }
        else
        {
            title = playContent.getTitle();
        }
        String seriesName = playContent.getSeriesName();
        // Example: series "Show" with title "Show: Pilot" gives "Pilot", and "Show Pilot" gives
        // "Pilot". A title not starting with the series name is unchanged, and a null title gives
        // "".
        if (seriesName != null && title.startsWith(seriesName))
        {
            int seriesNameLen = seriesName.length();
            int indexOfDelim = title.indexOf(":", seriesNameLen);
            if (indexOfDelim != -1)
            {
                title = title.substring(indexOfDelim + 1).trim();
            }
            else
            {
                title = title.substring(seriesNameLen).trim();
            }
        }
        return title;
    }

    private void populateEpisodeDetails()
    {
        setText(R.id.txtEpisodeTitle, getFilteredEpisodeTitle(mPlayContent), false,
            false);
        // The season label appears only for positive season numbers and is hidden otherwise.
        if (mPlayContent.getSeasonNumber() > 0)
        {
            setText(R.id.txtSeasonTitle,
                getTxtStr(R.string.seriesInfoSeasonLbl) + " " + mPlayContent.getSeasonNumber(),
                false, false);
        }
        else
        {
            setVisibility(R.id.txtSeasonTitle, View.GONE);
        }
        setText(R.id.txtEpisodeNumber, String.valueOf(mPlayContent.getOrder()), false, false);
        setText(R.id.txtYear, mPlayContent.getReleaseYear(), false, false);
        setText(R.id.txtRuntime, FormatUtil.getFormattedRunTime(mPlayContent.getRuntime()),
            false, false);
        if (episodeListHeader != null)
        {
            setText(episodeListHeader.findViewById(R.id.txtTitleName),
                mPlayContent.getSeriesName(), false, false);
            setText(episodeListHeader.findViewById(R.id.txtTitleSynopsis),
                mPlayContent.getLogLine(), false, true);
            // Synopsis cleanup: text after the first "' " is kept, then text after the last "- "
            // if "Ep" appears. For example, "'Show' Ep 3 - The Return" becomes "Ep 3 - The Return"
            // and then "The Return".
            if (((TextView) findViewById(R.id.txtTitleSynopsis)).getText().toString()
                    .indexOf("\' ") != -1)
            {
                setText(
                    episodeListHeader.findViewById(R.id.txtTitleSynopsis),
                    mPlayContent
                            .getLogLine()
                            .substring(
                                mPlayContent.getLogLine().indexOf("\' ") + 2,
                                mPlayContent.getLogLine().length()).trim(), false, true);
                if (((TextView) findViewById(R.id.txtTitleSynopsis)).getText().toString()
                        .indexOf("Ep") != -1
                        && ((TextView) findViewById(R.id.txtTitleSynopsis)).getText()
                                .toString().lastIndexOf("- ") != -1)
                {
                    setText(
                        findViewById(R.id.txtTitleSynopsis),
                        ((TextView) findViewById(R.id.txtTitleSynopsis))
                                .getText()
                                .toString()
                                .substring(
                                    ((TextView) findViewById(R.id.txtTitleSynopsis)).getText()
                                            .toString().lastIndexOf("- ") + 2,
                                    ((TextView) findViewById(R.id.txtTitleSynopsis)).getText()
                                            .toString().length()), false, true);
                }
            }
            else
            {
                setText(episodeListHeader.findViewById(R.id.txtTitleSynopsis),
                    mPlayContent.getLogLine(), false, true);
            }
            setText(episodeListHeader.findViewById(R.id.txtTitleCopyright),
                mPlayContent.getStudio(), false, false);
        }
        else
        {
            setText(findViewById(R.id.txtTitleName), mPlayContent.getSeriesName(), false,
                false);
            setText(findViewById(R.id.txtTitleSynopsis), mPlayContent.getLogLine(), false,
                true);
            if (((TextView) findViewById(R.id.txtTitleSynopsis)).getText().toString()
                    .indexOf("\' ") != -1)
            {
                setText(
                    findViewById(R.id.txtTitleSynopsis),
                    mPlayContent
                            .getLogLine()
                            .substring(
                                mPlayContent.getLogLine().indexOf("\' ") + 2,
                                mPlayContent.getLogLine().length()).trim(), false, true);
                if (((TextView) findViewById(R.id.txtTitleSynopsis)).getText().toString()
                        .indexOf("Ep") != -1
                        && ((TextView) findViewById(R.id.txtTitleSynopsis)).getText()
                                .toString().lastIndexOf("- ") != -1)
                {
                    setText(
                        findViewById(R.id.txtTitleSynopsis),
                        ((TextView) findViewById(R.id.txtTitleSynopsis))
                                .getText()
                                .toString()
                                .substring(
                                    ((TextView) findViewById(R.id.txtTitleSynopsis)).getText()
                                            .toString().lastIndexOf("- ") + 2,
                                    ((TextView) findViewById(R.id.txtTitleSynopsis)).getText()
                                            .toString().length()), false, true);
                }
            }
            else
            {
                setText(findViewById(R.id.txtTitleSynopsis), mPlayContent.getLogLine(),
                    false, true);
            }
            setText(findViewById(R.id.txtTitleCopyright), getCopyright(mPlayContent), false,
                false);
        }
        setText(R.id.txtRatingCaption,
            RatingsUtil.getFormattedRating(mPlayContent.getMpaaRating()), true, false);
        setText(R.id.txtEpisodeRating,
            RatingsUtil.getFormattedRating(mPlayContent.getMpaaRating()), true, false);
        Collection<Person> actorsList = mPlayContent.getActors();
        Collection<Person> directorsList = mPlayContent.getDirectors();
        // The id -1 finds no text view, so only the phone cast rows are built.
        setContributors(-1, directorsList, false);
        setContributors(-1, actorsList, true);
        trySetMainImageSash(false);
    }

    private void trySetMainImageSash(boolean isForcedLogout)
    {
        // A forced logout counts as logged out even before the app state changes.
        boolean loggedIn = isForcedLogout ? false :
            ((ApplicationHelper) getApplication()).isLogin();

        if (mPlayContent != null)
        {
            boolean isFreeContent = mPlayContent.isFree();
            try
            {
                ImageView sash = (ImageView) findViewById(R.id.freeSash);
                if (sash != null)
                {
                    // Logged-in users never see the sash. Logged-out users see it for free content
                    // unless banners are disabled, and it is sized square at half the key art
                    // height, so 300 px gives 150 by 150. Paid content leaves the sash as it was.
                    if (loggedIn)
                    {
                        sash.setVisibility(View.GONE);
                    }
                    else if (isFreeContent &&
                            !AppConfig.getInstance().isDisableBanners())
                    {
                        sash.setVisibility(View.VISIBLE);
                        int sashHeight = (int) getResources()
                                .getDimension(R.dimen.movie_key_art_height);
                        sashHeight = sashHeight / 2;
                        MovieInfoActivity.setImageViewSize(sash, sashHeight, sashHeight);
                    }
                }
            }
            catch (Exception ignored)
            {
            }
        }
    }

    private void populateExtras(final TableLayout viewParent,
            Collection<PlayContent> previews, Collection<PlayContent> bonusMaterials)
    {
        if (previews != null && !previews.isEmpty())
        {
            // Previews never show the free sash.
            for (PlayContent preview : previews)
            {
                ExtrasView extrasView = new ExtrasView(this);
                extrasView.setDetails(preview);
                extrasView.setListener(this);
                extrasView.showFreeSash(false);
                addCell(viewParent, extrasView);
            }
        }

        if (bonusMaterials != null && !bonusMaterials.isEmpty())
        {
            for (PlayContent bonusMaterial : bonusMaterials)
            {
                ExtrasView extrasView = new ExtrasView(this);
                extrasView.setDetails(bonusMaterial);
                extrasView.setListener(this);
                // Bonus material shows the sash only for logged-out users, with banners enabled,
                // on free items.
                extrasView.showFreeSash(
                    !((ApplicationHelper) getApplication()).isLogin() &&
                            !AppConfig.getInstance().isDisableBanners() &&
                            bonusMaterial.isFree());
                addCell(viewParent, extrasView);
            }
        }
    }

    private EpisodeAdapter getEpisodeAdapter()
    {
        if (episodeList != null)
        {
            // A ListView with headers or footers wraps its adapter in a HeaderViewListAdapter, so
            // the real adapter is unwrapped.
            return episodeList.getHeaderViewsCount() > 0
                    || episodeList.getFooterViewsCount() > 0
                    ? (EpisodeAdapter) ((HeaderViewListAdapter) episodeList.getAdapter())
                            .getWrappedAdapter()
                    : (EpisodeAdapter) episodeList.getAdapter();
        }
        else
        {
            return null;
        }
    }

    private void populateEpisodes(List<PlayContent> episodes, List<Integer> newSections)
    {
        EpisodeAdapter episodeAdapter = getEpisodeAdapter();
        if (episodeAdapter != null)
        {
            // Sections are set before the items so that bindView marks headers correctly.
            episodeAdapter.setNewSection(newSections);
            episodeAdapter.clear();
            for (PlayContent episode : episodes)
            {
                episodeAdapter.add(episode);
            }
            episodeAdapter.notifyDataSetChanged();
        }
    }

    private void addCell(final TableLayout table, final View extrasView)
    {
        // The last row is reused until it holds numColumns cells. For example, 3 columns and 7
        // extras give rows of 3, 3 and 1.
        TableRow tableRow = (TableRow) table.getChildAt(table.getChildCount() - 1);
        if (tableRow == null || tableRow.getChildCount() == numColumns)
        {
            tableRow = new TableRow(this);
            table.addView(tableRow);
        }

        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each row gets a 5 dp bottom margin.
        layoutParams.setMargins(0, 0, 0, getDipInPixels(5));

        tableRow.setLayoutParams(layoutParams);
        tableRow.addView(extrasView);
    }

    private void hideExtrasSection(boolean hidden)
    {
        setVisibility(R.id.divider, hidden ? View.GONE : View.VISIBLE);
        setVisibility(R.id.lblExtra, hidden ? View.GONE : View.VISIBLE);
        setVisibility(R.id.extrasTable, !hidden ? View.VISIBLE : View.GONE);
    }

    private int getDipInPixels(final int dip)
    {
        // Example: 5 dp at density 2.0 gives 10 px.
        return (int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dip,
            getResources().getDisplayMetrics());
    }

    private boolean isNullOrEmpty(final String string)
    {
        return ((string == null) || ("".equals(string)));
    }

    @SuppressLint("NewApi")
    private int getSoftbuttonsbarHeight()
    {
        // difference between the real and the usable display height
        if (Build.VERSION.SDK_INT >= 16)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int usableHeight = metrics.heightPixels;
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            // The difference between real and usable height, for example 1920 minus 1776 gives
            // 144; 0 when there is no difference or on older versions.
            if (realHeight > usableHeight)
            {
                return realHeight - usableHeight;
            }
            else
            {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Resize the video player for the displayed video
     */
    private void resizeVideoPlayer(int requestedScreenSize) {
        // Only large screens place the embedded player; phones play in the landscape activity.
        if (isPlayerVisible && !isNormalOrSmallScreen) {
            playerSize = requestedScreenSize;

            int x = 0, y = 0, w = 0, h = 0;
            if (isFullScreen()) {
                getSupportActionBar().hide();
                // Set the player view overlaying the action bar
                Display display = getWindowManager().getDefaultDisplay();
                // Full screen covers the whole display, plus the soft button bar height once the
                // navigation bar is hidden.
                int bottomOffset = getSoftbuttonsbarHeight();
                if (bottomOffset > 0) {
                    hideNavbar();
                }

                w = display.getWidth();
                h = display.getHeight() + bottomOffset;

                ccToggleButton.setBackgroundResource(R.drawable.cc_icon_small);
                mCaptionText.setTextSize(25);

            } else {
                getSupportActionBar().show();
                View rect = null;
                int playerPos[] = new int[2];
                int displayRect[] = new int[2];
                // In the phone header the player aligns with the detail container, or with the
                // player box while the container has no width. Otherwise the player box is used,
                // falling back to the container when the box is missing or has zero width.
                if (episodeListHeader != null) {
                    rect = episodeListHeader.findViewById(R.id.movie_detail_container);
                    if (rect.getWidth() == 0) {
                        rect = episodeListHeader.findViewById(R.id.playerBox);
                    }
                    rect.getLocationInWindow(playerPos);
                    rect.getLocationInWindow(displayRect);
                } else {
                    rect = findViewById(R.id.playerBox);
                    if (rect == null) {
                        rect = findViewById(R.id.movie_detail_container);
                        if (rect != null) {
                            rect.getLocationInWindow(playerPos);
                            rect.getLocationInWindow(displayRect);
                        }
                    } else if (rect.getWidth() == 0) {
                        if (findViewById(R.id.movie_detail_container) != null) {
                            rect = findViewById(R.id.movie_detail_container);
                            rect.getLocationInWindow(playerPos);
                            rect.getLocationInWindow(displayRect);
                        }
                    } else {
                        rect.getLocationInWindow(playerPos);
                        rect.getLocationInWindow(displayRect);
                    }
                }

                // Subtracting movie_info1's window y converts window coordinates to its
                // coordinates; for example, a box at y 420 under a container at y 120 gets top
                // margin 300.
                int offset = getTopOffset();
                AppLogger.d(TAG, "Top offset  " + offset);

                x = playerPos[0];
                y = (playerPos[1]) - offset;
                w = rect == null ? 0 : rect.getWidth();
                h = rect == null ? 0 : rect.getHeight();


                ccToggleButton.setBackgroundResource(R.drawable.cc_icon_small);
                mCaptionText.setTextSize(20);
            }

            // The Rect holds x, y, width and height and is only logged.
            Rect f = new Rect(x, y, w, h);
            AppLogger.d(TAG, "Player  " + f.toShortString());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);

            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;

            floatingPlayer.setLayoutParams(layoutParams);

            if (isSeries() && episodeList != null) {
                if (mVideoView != null && !mVideoView.isPlaying()) { // only scroll to the clicked episode while the player is not playing
                    AppLogger.d(TAG, "Smooth scroll to pos");
                    episodeList.smoothScrollToPosition(clickedEpisodePos);
                }
            }
            // Shows the caption button and restarts its five second timer.
            displayCCButton();
        }

    }

    private int getTopOffset() {
        int offset = 0;
        View view = findViewById(R.id.movie_info1);
        if (view != null) {
            int[] pos = new int[2];
            view.getLocationInWindow(pos);
            offset = pos[1];
        }

        return offset;
    }

    private boolean isFullScreen() {
        // Only size 1 counts as full screen.
        return (playerSize == 1);
    }

    private void setText(int txtViewId, String str, boolean isHardCaps, boolean isRegularCase) {
        // A null string leaves the view unchanged.
        if (str != null) {
            SpannableString text = new SpannableString(str);
            setText(txtViewId, text, isHardCaps, isRegularCase);
        }
    }

    private void setText(int txtViewId, SpannableString text, boolean isHardCaps, boolean isRegularCase) {
        View txtView = findViewById(txtViewId);
        setText(txtView, text, isHardCaps, isRegularCase);
    }

    private void setText(View txtView, String str, boolean isHardCaps, boolean isRegularCase) {
        if (str != null && txtView != null) {
            SpannableString text = new SpannableString(str);
            setText(txtView, text, isHardCaps, isRegularCase);
        }
    }

    private void setText(View txtView, SpannableString text, boolean isHardCaps, boolean isRegularCase) {
        if (txtView != null) {
            // The view must be an EllipsizedFontAwareTextView. Hard caps upper-cases the text, one
            // provider check lower-cases text that is not hard caps, and another provider check
            // keeps regular case when asked.
            EllipsizedFontAwareTextView txt = (EllipsizedFontAwareTextView) txtView;

            if (isHardCaps) {
                txt.makeUpperCase(true);
            }

            if (Providers.isMovieplex() && !isHardCaps) {
                txt.makeLowerCase(true);
            }

            if (isRegularCase && Providers.isEncore()) {
                txt.makeRegularCase(true);
            }

            txt.setText((text == null) ? "" : text);
        }
    }

    private void setButtonText(int btnViewId, SpannableString text) {
        View btnView = findViewById(btnViewId);
        setButtonText(btnView, text);
    }

    private void setButtonText(View btnView, SpannableString text) {
        if (btnView != null) {
            Button btn = (Button) btnView;
            btn.setText((text == null) ? "" : text);
        }
    }

    private void setKeyArtImage(int imgViewId, int height) {

        ImageView img = (ImageView) findViewById(imgViewId);
        // Series get no key art, and the image loads only while online.
        if (img != null && !isSeries()) {
            String url = ImageHelper.getMoviesDetailKeyArt(mPlayContent.getContentId());
            if (!TextUtils.isEmpty(url)) {

                if (D3Utils.isConnectedToInternet(this)) {
                    Picasso.with(this).load(url).into(img);
                } else {
                    ReportingUtil.leaveBreadcrumb(TAG, "setKeyArtImage - ConnectionLost");
                    tryShowConnectionLostMessage();
                }
            }
        }
    }

    private void setPosterProgress() {
        ProgressBar posterProgress = (ProgressBar) findViewById(R.id.progress_poster);
        this.progressBar = posterProgress;
        if (posterProgress != null) {
            // Logged out with a resume point: INVISIBLE. Logged in with one: VISIBLE. No resume
            // point: GONE. For example, runtime 6000 with resume 1500 fills a quarter.
            if (!isUserLoggedIn) {
                posterProgress.setVisibility(View.INVISIBLE);
            }
            if (isUserLoggedIn && mPlayContent.getResumeSeconds() > 0) {
                posterProgress.setVisibility(View.VISIBLE);
            } else {
                if(mPlayContent.getResumeSeconds() <= 0)
                posterProgress.setVisibility(View.GONE);
            }
            posterProgress.setMax(mPlayContent.getRuntime());
            posterProgress.setProgress(mPlayContent.getResumeSeconds());
            posterProgress.setSecondaryProgress(mPlayContent.getResumeSeconds());
        }
    }

    private String setFacebookArtImage(int imgViewId, int height) {

        ImageView img = (ImageView) findViewById(imgViewId);
        String url = "";
        // Returns the key art URL when the view exists, otherwise an empty string; nothing is
        // loaded.
        if (img != null) {
            url = ImageHelper.getMoviesDetailKeyArt(mPlayContent.getContentId());
        }
        return url;
    }

    private void setStudioArtImage(View img, int height) {
        if (img != null) {
            String url;
            // Series use the series detail image and movies the main detail image; both load only
            // while online.
            if (isSeries()) {
                url = ImageHelper.getSeriesDetailURL(mPlayContent.getContentId());
                AppLogger.i(TAG, " Series Image URL " + url);
                if (!TextUtils.isEmpty(url)) {
                    if (D3Utils.isConnectedToInternet(this)) {
                        Picasso.with(this).load(url).into((ImageView) img);
                    } else {
                        ReportingUtil.leaveBreadcrumb(TAG, "setStudioArtImage 1 - ConnectionLost");
                        tryShowConnectionLostMessage();
                    }
                }
            } else {
                url = ImageHelper.getMoviesDetailMain(mPlayContent.getContentId());
                AppLogger.i(TAG, "Image URL " + url);
                if (!TextUtils.isEmpty(url)) {
                    if (D3Utils.isConnectedToInternet(this)) {
                        Picasso.with(this).load(url).into((ImageView) img);
                    } else {
                        ReportingUtil.leaveBreadcrumb(TAG, "setStudioArtImage 2 - ConnectionLost");
                        tryShowConnectionLostMessage();
                    }
                }
            }
        }
    }

    private void setVisibility(int viewId, int visibility) {
        View v = findViewById(viewId);
        setVisibility(v, visibility);
    }

    private void setVisibility(View v, int visibility) {
        // Missing views are ignored, so layouts without a given view need no checks.
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    @Override
    public void showLoadingDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AppLogger.i(TAG, "LoadingDialogFragment Wait for the LOCK");
                // A non-null field means a dialog is showing, so only one is created;
                // dismissLoadingDialog clears the field.
                synchronized (LOCK) {
                    try {
                        AppLogger.i(TAG, "LoadingDialogFragment show = " + loadingDialogFragment);
                        if (loadingDialogFragment == null) {
                            loadingDialogFragment = LoadingDialogFragment.newInstance();
                            if (loadingDialogFragment != null && !loadingDialogFragment.isVisible()) {
                                loadingDialogFragment.show(getSupportFragmentManager(), "Loading");
                                AppLogger.i(TAG, "created New LoadingDialogFragment " + loadingDialogFragment);
                            }
                        }
                    } catch (Exception ex) {
                        // Showing can fail, for example after the state is saved; the failure is
                        // only logged.
                        AppLogger.i(TAG, "LoadingDialogFragment Error in showing loadingDialogFragment " + ex);

                    }
                    AppLogger.i(TAG, "LoadingDialogFragment Release the LOCK");
                }
            }
        });


    }

    private void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialogFragment != null) {
                    try {
                        // The field is cleared only after a successful dismiss; if dismiss throws,
                        // showLoadingDialog creates no new dialog until a later dismiss succeeds.
                        loadingDialogFragment.dismiss();
                        loadingDialogFragment = null;
                    } catch (Exception e) {
                        AppLogger.i(TAG, "LoadingDialogFragment Error in dismisisng loadingDialogFragment");
                    }
                }

            }
        });

    }

    private void setContributors(int txtViewId, Collection<Person> contributors) {
        // Contributors without the skip-divider flag keep every row's divider.
        setContributors(txtViewId, contributors, false);
    }

    /**
     * Hyperlinks go into the text view when it exists. On normal or small screens a row is also
     * inflated for each contributor into R.id.cast when the contributors collection is not
     * null.
     */
    private void setContributors(int txtViewId, Collection<Person> contributors, boolean skipDivider) {
        final TextView txtView = (TextView) findViewById(txtViewId);
        if (txtView != null) {
            createContributorHyperlinks(txtView, contributors);
        }
        // Rows are built only on phones and only for a non-null collection; each row opens the
        // contributor's collection.
        if (isNormalOrSmallScreen && contributors != null) {
            final LinearLayout castLayout = (LinearLayout) findViewById(R.id.cast);
            final LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup castListItem = null;

            for (Iterator<Person> it = contributors.iterator(); it.hasNext(); /* Empty Body */) {
                final Person contributor = it.next();

                castListItem = (ViewGroup) vi.inflate(R.layout.cast_list_item, null);
                TextView castNameView = (TextView) castListItem.findViewById(R.id.cast_name);
                castNameView.setText(contributor.getFullName());
                castNameView.setHorizontallyScrolling(true);
                castNameView.setMaxLines(1);
                TextUtils.TruncateAt mTruncate = TextUtils.TruncateAt.END;
                castNameView.setEllipsize(mTruncate);

                castListItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (contributor == null || mPlayContent == null) {
                            AppLogger.w(TAG, "No Contributor: " + contributor.getFullName());
                        } else {
                            showContributorCollection(contributor.getId(), contributor.getFullName());
                        }
                    }
                });
                // The last row of a skip-divider list loses its divider and rounds its bottom. The
                // first row in an empty layout rounds its top, and that overrides the bottom when
                // a single row is both.
                if (skipDivider && !it.hasNext()) {
                    View line = castListItem.findViewById(R.id.horizonLine);
                    castListItem.removeView(line);
                    castListItem.setBackgroundResource(R.drawable.bot_rounded_rect);
                }

                if (castLayout != null) {
                    if (castLayout.getChildCount() == 0) {
                        castListItem.setBackgroundResource(R.drawable.top_rounded_rect);
                    }
                    castLayout.addView(castListItem);
                }
            }
        }
    }

    private void showContributorCollection(int contributorId, String contributorName) {
        // Opens the contributor's collection, passing this title's id when loaded.
        final Intent intent = new Intent(this, ContributorCollectionActivity.class);
        intent.putExtra(ContributorCollectionActivity.EXTRAS.CAST_ID.name(), contributorId);
        intent.putExtra(ContributorCollectionActivity.EXTRAS.CAST_NAME.name(), contributorName);
        if (mPlayContent != null) {
            intent.putExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), mPlayContent.getContentId());
        }
        startActivity(intent);
    }

    private int getSuggestedPlayerSize(PlayContent aPlayContent) {
        PlayContent.ContentType contentType = aPlayContent.getContentTypeEnum();
        // Movies and episodes open at full screen; previews, bonus items and others start
        // minimized.
        if (contentType == PlayContent.ContentType.MOVIE || contentType == PlayContent.ContentType.EPISODE) {
            return 1;
        }
        return MINIMIZED_PLAYER;
    }

    @Override
    public void onExtrasPlayClicked(PlayContent aPlayableContent) {

        ApplicationHelper mApplicationHelper = (ApplicationHelper) getApplication();
        boolean loggedIn = mApplicationHelper.isLogin();

        // Paid items other than previews need login: the play is reported by page and the wizard's
        // result returns with the extras request code.
        if (!loggedIn && !aPlayableContent.isFree() && aPlayableContent.getContentTypeEnum() != PlayContent.ContentType.PREVIEW) {
            // Report play initiated when playable content is unlocked.
            PlayContent contentItem = mPlayContent;
            if (!isCollection) {
                if (contentItem.getContentTypeEnum() == PlayContent.ContentType.MOVIE) {
                    MovieInfoReportingHelper.getInstance().reportPlayInitiated(aPlayableContent, mPlayContent, ReportingEventHelper.ReportingEventPageName.moviedetail.getValue(), null);
                } else if (Providers.isStarz() || Providers.isMovieplex()) {
                    MovieInfoReportingHelper.getInstance().reportPlayInitiated(aPlayableContent, mPlayContent, ReportingEventHelper.ReportingEventPageName.originalsdetail.getValue(), null);
                } else if (Providers.isEncore()) {
                    MovieInfoReportingHelper.getInstance().reportPlayInitiated(aPlayableContent, mPlayContent, ReportingEventHelper.ReportingEventPageName.seriesdetail.getValue(), null);
                }
            } else {
                MovieInfoReportingHelper.getInstance().reportPlayInitiated(aPlayableContent, mPlayContent, ReportingEventHelper.ReportingEventPageName.collection.getValue(), null);
            }

            Intent intent = new Intent(this, WizardActivity.class);
            intent.putExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), aPlayableContent.getContentId());
            startActivityForResult(intent, REQUEST_NO_LOGIN_EXTRAS_PLAY);
        } else {
            // Extras play at full screen after a login wizard was started from the main play, and
            // minimized otherwise.
            startVideoPlayback(aPlayableContent, (fullScreen) ? 1 : MINIMIZED_PLAYER);
        }
    }

    @Override
    public void onEpisodePlayClicked(EpisodeViewInterface episodeView) {
        ApplicationHelper mApplicationHelper = ((ApplicationHelper) getApplication());
        boolean loggedIn = mApplicationHelper.isLogin();
        AppLogger.i(TAG, "On Episode Play clicked : isLogin = " + loggedIn);
        PlayContent aPlayableContent = episodeView.getDetails();
        // The list position is stored so resizeVideoPlayer can scroll back to this row.
        clickedEpisodePos = episodeList.getPositionForView((View) episodeView);
        AppLogger.i(TAG, "On Episode Play clicked : isfree = " + aPlayableContent.isFree());
        // The same login gate as extras, with the episode request code.
        if (!loggedIn && !aPlayableContent.isFree() && aPlayableContent.getContentTypeEnum() != PlayContent.ContentType.PREVIEW) {
            // Report play initiated when playable content is unlocked.
            if (!isCollection) {
                if (mPlayContent.getContentTypeEnum() == PlayContent.ContentType.MOVIE) {
                    MovieInfoReportingHelper.getInstance().reportPlayInitiated(aPlayableContent, mPlayContent, ReportingEventHelper.ReportingEventPageName.moviedetail.getValue(), null);
                } else if (Providers.isStarz() || Providers.isMovieplex()) {
                    MovieInfoReportingHelper.getInstance().reportPlayInitiated(aPlayableContent, mPlayContent, ReportingEventHelper.ReportingEventPageName.originalsdetail.getValue(), null);
                } else if (Providers.isEncore()) {
                    MovieInfoReportingHelper.getInstance().reportPlayInitiated(aPlayableContent, mPlayContent, ReportingEventHelper.ReportingEventPageName.seriesdetail.getValue(), null);
                }
            } else {
                MovieInfoReportingHelper.getInstance().reportPlayInitiated(aPlayableContent, mPlayContent, ReportingEventHelper.ReportingEventPageName.collection.getValue(), null);
            }

            Intent intent = new Intent(this, WizardActivity.class);
            intent.putExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), aPlayableContent.getContentId());
            startActivityForResult(intent, REQUEST_NO_LOGIN_EPISODE_PLAY);
        } else {
            this.startVideoPlayback(aPlayableContent, getSuggestedPlayerSize(aPlayableContent));
        }

    }

    private void reportPageViewed(PlayContent aPlayableContent) {
        if (aPlayableContent != null) {
            // The page name follows the title type, then the provider; with no match the name
            // stays null.
            String pageName = null;
            if (mPlayContent.getContentTypeEnum() == PlayContent.ContentType.MOVIE) {
                pageName = ReportingEventHelper.ReportingEventPageName.moviedetail.getValue();
            } else if (mPlayContent.getContentTypeEnum() == PlayContent.ContentType.EPISODE) {
                pageName = ReportingEventHelper.ReportingEventPageName.episodedetail.getValue();
            } else if (Providers.isStarz() || Providers.isMovieplex()) {
                pageName = ReportingEventHelper.ReportingEventPageName.originalsdetail.getValue();
            } else if (Providers.isEncore()) {
                pageName = ReportingEventHelper.ReportingEventPageName.seriesdetail.getValue();
            }
            MovieInfoReportingHelper.getInstance().reportPageViewed1(pageName, aPlayableContent);
        }
    }

    private void createContributorHyperlinks(TextView textView, final Collection<Person> contributors) {
        // Convert contributor list to comma separated string
        String content = contributorsToString(contributors, ", ");

        // Create a spannable containing the full string of contributors in
        // correct order
        SpannableString spannable = new SpannableString(content);

        // Create clickable elements for each contributor, overriding contributor
        // names in the previous spannable
        int startIndex = 0;

        // Each name is located with indexOf starting at the previous match. For example, "Ann,
        // Bob" puts Ann at 0 to 3 and Bob at 5 to 8.
        if (contributors != null) {
            for (Person contributor : contributors) {
                // Grab contributor ID and name
                final int id = contributor.getId();
                final String name = contributor.getFullName();

                // Calculate position of name in the string
                startIndex = content.indexOf(name, startIndex);
                int endIndex = startIndex + name.length();

                // Highlight the contributor name
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View widget) {
                        showContributorCollection(id, name);
                    }
                }, startIndex, endIndex, 0);
            }
        }

        // Put the spannable into the TextView
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // LinkMovementMethod lets the clickable spans receive taps.
        textView.setText(spannable, TextView.BufferType.SPANNABLE);
        textView.setTypeface(FontFactory.getDefaultFont(this, "regular"));
    }

    private String contributorsToString(Collection<Person> contributors, String separator) {
        StringBuilder contributorStr = new StringBuilder();

        String delimiter = "";
        if (contributors != null) {
            for (Person contributor : contributors) {
                // Example: Ann and Bob with ", " give "Ann, Bob"; null or empty gives "".
                contributorStr.append(delimiter).append(contributor.getFullName());
                delimiter = separator;
            }
        }

        return contributorStr.toString();
    }

    private String getCopyright(PlayContent contentItem) {
        String copyRight = "";
        String studio = contentItem.getStudio();
        String releaseYear = contentItem.getReleaseYear();

        // A missing year is taken from the children. For example, studio "Studio" with 2014 gives
        // "© 2014 Studio", without a year "© Studio", and without a studio "".
        if (TextUtils.isEmpty(releaseYear)) {
            releaseYear = getReleaseYearFromChildren();
        }

        if (!TextUtils.isEmpty(studio)) {
            if (!TextUtils.isEmpty(releaseYear)) {
                copyRight = "\u00A9 " + releaseYear + " " + studio;
            } else {
                copyRight = "\u00A9 " + studio;
            }
        }
        return copyRight;
    }

    /**
     * Returns the earliest release year among the children, or null if none has one. When the
     * first child is a SEASON, the list is sorted with ReverseOrderComparator and only the first
     * season's children are scanned. Example: that season's episodes from 2015, 2013 and 2014 give
     * "2013". Years that are empty or not numeric are skipped. A parsed year
     * of 0 counts as unset.
     */
    private String getReleaseYearFromChildren() {
        String releaseYear = null;
        List<PlayContent> seasonsList = mPlayContent.getChildContentList();
        List<PlayContent> contentList = seasonsList;

        if (seasonsList != null && !seasonsList.isEmpty()) {
            // Check if children list has season
            if (seasonsList.get(0).getContentTypeEnum() == PlayContent.ContentType.SEASON) {
                // Sort recent season first
                Collections.sort(seasonsList, new PlayContent.ReverseOrderComparator());
                contentList = seasonsList.get(0).getChildContentList();
            }
        }

        int curReleaseYear = 0;
        if (contentList != null) {
            for (PlayContent content : contentList) {
                if (content.getReleaseYear() != null) {
                    int tempReleaseYear;
                    try {
                        tempReleaseYear = Integer.parseInt(content.getReleaseYear());
                    } catch (NumberFormatException e) {
                        continue;
                    }

                    if (curReleaseYear == 0) {
                        // No release year set, set it to this
                        curReleaseYear = tempReleaseYear;
                    } else {
                        if (tempReleaseYear < curReleaseYear) {
                            // Compare earlier release year
                            curReleaseYear = tempReleaseYear;
                        }
                    }
                }
            }
        }

        if (curReleaseYear != 0) {
            releaseYear = String.valueOf(curReleaseYear);
        }

        return releaseYear;
    }

    @Override
    public void onFacebookClicked(EpisodeViewInterface episodeView, boolean isExpanded) {
        // The anchor markup is reduced to plain text, so the dialog title is the episode title
        // followed by a space.
        MovieInfoReportingHelper.getInstance().reportFacebookShare(episodeView.getDetails());
        // Show the Web Facebook dialog
        showWebFacebookDialog(Html.fromHtml("<a href=\"" + SocialMediaProps.getShortUrl(this) + "\">"
                + episodeView.getDetails().getTitle() + "</a> ").toString(), episodeView.getDetails().getLogLine());
    }

    @Override
    public void onTwitterClicked(EpisodeViewInterface episodeView, boolean isExpanded) {
        MovieInfoReportingHelper.getInstance().reportTwitterShare(episodeView.getDetails());
        String results = getTxtStr(R.string.twitter_share);
        // The episode title replaces the placeholder, and the link comes from the short URL and
        // the episode.
        results = results.replace(getTxtStr(R.string.search_replace_title), episodeView.getDetails().getTitle());
        String linkUrl = MovieUtil.getFacebookLinkUrl(SocialMediaProps.getShortUrl(this), episodeView.getDetails());
        // Show the Web Twitter dialog
        showWebTweetDialog(results, episodeView.getDetails().getTitle(), linkUrl);
    }

    @Override
    public void onEpisodeDetailClicked(EpisodeViewInterface episodeView) {
        // Opens a new screen for the episode's top title; on tablets onCreate drops the episode id
        // and shows the top title.
        Intent intent = new Intent(getApplicationContext(), MovieInfoActivity.class);
        intent.putExtra(EXTRAS.CONTENT_ID.name(), episodeView.getDetails().getTopContentId());
        intent.putExtra(EXTRAS.EPISODE_ID.name(), episodeView.getContentId());
        startActivity(intent);
    }

    @Override
    public void onHandleClicked(EpisodeViewInterface episodeView, boolean isExpanded) {
        // Expansion is stored by content id so bindView restores it after rows are recycled;
        // requestLayout re-measures the list.
        if (isExpanded) {
            episodeView.collapse();
            expandedItems.put(episodeView.getContentId(), false);
        } else {
            MovieInfoReportingHelper.getInstance().reportEpisodeInspected(episodeView.getDetails());
            episodeView.expand();
            episodeList.setTag(episodeView);
            expandedItems.put(episodeView.getContentId(), true);
            episodeList.requestLayout();
        }
    }

    @Override
    public void onDestroy() {

        // Unregister resume point receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resumePointReceiver);

        // Unregister Global layout listener
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            // The layout listener is removed only while the observer is still alive.
            viewTreeObserver.removeGlobalOnLayoutListener(globalLayoutListener);
        }
        globalLayoutListener = null;
        viewTreeObserver = null;

        // Stop any asynchronous task in progress
        if (playbackAPIAsyncTask != null) {
            // Cancels any pending playback request so its callbacks do nothing.
            playbackAPIAsyncTask.cancel(true);
        }

        // Clear media player references
        if (mCoreMediaPlayer != null) {
            mCoreMediaPlayer.clearMemoryleaks();
        }

        if (playlistController != null) {
            playlistController.setPlaylistListener(null);
        }

        if (playbackAPIAsyncTask != null) {
            playbackAPIAsyncTask = null;
        }

        // Video view
        if (mVideoView != null) {
            mVideoView.setOnTouchListener(null);
            mVideoView.removeOnBufferingListener(null);
            mVideoView.removeOnSeekListener(null);
            mVideoView.removeOnTogglePlayListener(null);
        }

        // Toggle button
        if (ccToggleButton != null) {
            ccToggleButton.setOnCheckedChangeListener(null);
        }

        // Floating player
        if (floatingPlayer != null) {
            floatingPlayer.setOnTouchListener(null);
        }

        // Episode list
        if (episodeList != null) {
            episodeList.setAdapter(null);
        }

        // Both timers own threads, so they are cancelled. Clearing the handler stops a pending
        // cast dialog.
        if (timer != null) {
            timer.cancel();
        }
        if (toggleAuxButtonsTimer != null) {
            toggleAuxButtonsTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);

        mCoreMediaPlayer = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updatePlaylistReceiver);
        // The controller is a shared singleton, so this activity's listener is removed from it.
        SecondScreenController.getInstance().removeSSConnectionListener(secondScreenListener);
        SecondScreenController.getInstance().removeSSApplicationListener(secondScreenListener);
        SecondScreenController.getInstance().removeSSCErrorListener(secondScreenListener);
        super.onDestroy();
    }

    private void killAllActivities() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Kills background processes of the package running in the top task.
        ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;
        am.killBackgroundProcesses(componentInfo.getPackageName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.println(TAG + " in onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the landscape player clears the deep link and refreshes resume data
        // through the content service.
        if (requestCode == REQUEST_HANDSET_PLAY_LANDSCAPE) {
            // Returning from the full screen player
            deepLinkDTO = null;
            updateResumeProgress();
            if (resultCode == LandscapeMediaPlayerActivity.PLAYBACK_FAILED) {
                // The player finished with an error
                Serializable exception = data.getSerializableExtra("Exception");
                if (exception != null) {
                    if (exception instanceof Exception
                            && "SBR_UNSUPPORTED".equals(((Exception) exception).getMessage())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUnsupportedDeviceException(DeviceException.SBR_UNSUPPORTED);
                            }
                        });
                    } else {
                        showPlaybackError((Exception) exception);
                    }
                }
            } else if (startSecondScreen) {
                // Continue the requested content on the second screen
                startSecondScreen = false;
                AppLogger.i("GCAST " + TAG,
                        "Landscape Media Player Playback Switch SS player content is " + mCurrentRequestedPlayContent);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        playMedia(mCurrentRequestedPlayContent, 1);
                    }
                });
                showVideoPlayer(false);
            } else {
                AppLogger.i("GCAST " + TAG, "Landscape Media Player SVCCESS ");
                showVideoPlayer(false);
            }
            mCurrentRequestedPlayContent = null;
        } else if (resultCode == WizardActivity.RESULT_LOGIN_SUCCESS) {
            invalidateOptionsMenu();
            // The wizard returns the content id that needed login.
            int contentId = data.getIntExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), 0);
            PlayContent aPlayableContent = AppConfig.getInstance().getPlayContent(contentId);
            // Play and alternate play requests also start the main title through tryPlayMedia.
            if (requestCode != REQUEST_NO_LOGIN_EPISODE_PLAY && requestCode != REQUEST_NO_LOGIN_EXTRAS_PLAY) {
                tryPlayMedia();
            }
            if (aPlayableContent != null) {
                switch (requestCode) {
                    // Episode and extras requests replay the chosen item through the login-gated
                    // path.
                    case REQUEST_NO_LOGIN_EPISODE_PLAY:
                    case REQUEST_NO_LOGIN_EXTRAS_PLAY:
                        AppLogger.d(TAG, "Caling Episode Plauy");
                        startVideoPlaybackMain(aPlayableContent, getSuggestedPlayerSize(aPlayableContent));
                        break;
                    case REQUEST_NO_LOGIN_PLAY:
                    case REQUEST_NO_LOGIN_ALT_PLAY:
                        AppLogger.println(TAG + " in onActivityResult REQUEST_NO_LOGIN_PLAY");
                        // After a deep link login, the route chooser opens instead of local
                        // playback.
                        if (deepLinkDTO != null) {
                            showChromecastDialog();
                        } else {
                            startVideoPlaybackMain(aPlayableContent, getSuggestedPlayerSize(aPlayableContent));
                        }
                        break;
                    default:
                        break;
                }
            } else if (deepLinkDTO != null) {
                if (deepLinkDTO.getDeepLinkValue().equalsIgnoreCase("chromecast")) {
                    showChromecastDialog();
                }
            } else if (!((ApplicationHelper) getApplication()).isLogin()) {
                showMessage("MIA onActivityResultError", "Unable to play the title");
            }
        } else if (resultCode == WizardActivity.RESULT_CANCEL_FROM_DEEP_LINK) {
            AppLogger.println(TAG + "  and in resultCode == WizardActivity.RESULT_CANCEL_FROM_DEEP_LINK");
            // The flag records that the wizard was cancelled from a deep link.
            closeWizardUnathenticated = true;
        }
    }

    @Override
    public void onCaptionUpdated(String text) {
        AppLogger.d(TAG, "onCap " + text);
        // Caption text may hold HTML and is rendered on the UI thread.
        setCaptionText(text);
    }

    private void setCaptionText(final String text) {
        if (mCaptionText != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCaptionText.setText(Html.fromHtml(text));
                }
            });
        }
    }

    private void toggleAuxButtons(final boolean toggleOn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toggleOn) {
                    auxButtons.setVisibility(View.VISIBLE);
                } else {
                    // Hide the navigation bar together with the buttons
                    View decorView = getWindow().getDecorView();
                    // SYSTEM_UI_FLAG_HIDE_NAVIGATION hides the navigation bar along with the
                    // buttons; the system shows it again on the next user interaction.
                    int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    decorView.setSystemUiVisibility(uiOptions);
                    auxButtons.setVisibility(View.GONE);
                }
            }
        });
    }

    private void displayCCButton() {
        // Runs only while playing. The caption button shows when captions are available, and the
        // route button follows the full-screen rules.
        if (mCoreMediaPlayer.isPlaying()) {
            setVisibility(R.id.ccSwitch, mCoreMediaPlayer.isClosedCaptioningAvailable() ? View.VISIBLE : View.GONE);
            if (playerMediaRouteButton != null && SecondScreenController.isInstantiated()) {
                if (!isFullScreen()) {
                    playerMediaRouteButton.setVisibility(View.GONE);
                } else {
                    playerMediaRouteButton.setVisibility(!SecondScreenController.getInstance().isSecondScreenAvailable()
                            ? View.INVISIBLE : View.VISIBLE);
                }
            }
            // Show the buttons and hide them again after five seconds
            if (toggleAuxButtonsTimer != null) {
                // Each call cancels the previous timer, shows the buttons and schedules hiding
                // five seconds later, so repeated taps extend the time.
                toggleAuxButtonsTimer.cancel();
            }
            toggleAuxButtons(true);
            toggleAuxButtonsTimer = new Timer();
            toggleAuxButtonsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    toggleAuxButtons(false);
                }
            }, 5000L);
        }
    }

    private void resetCaptions() {
        // Turns the toggle off first, which may fire its listener.
        ccToggleButton.setChecked(false);
        setCaptionText(" ");
    }

    @Override
    protected void afterUpgradeCheck() {
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (mVideoView != null) {
            // The duration is known only once the player is prepared.
            duration = mVideoView.getDuration();
        }
        AppLogger.d(TAG, "Video W,H " + mediaPlayer.getVideoWidth() + ", " + mediaPlayer.getVideoHeight());
        // Applies the last requested size now that the video is ready.
        resizeVideoPlayer(playerSize);
        dismissLoadingDialog();
    }

    public int getCurrentPosition() {
        int resumePoint = 0;
        try {
            // Position in milliseconds; an exception, such as a missing view, gives 0.
            resumePoint = mVideoView.getCurrentPosition();
        } catch (Exception ex) {
            AppLogger.d(TAG, "Failed to get resume point in onStartBuffer " + ex);
        }
        return resumePoint;
    }

    private void tryPlayMedia() {

        PlayContent playableContent = null;
        // The title's own media is played when it has a media id, else its first preview. For
        // example, a series without media plays its first trailer. Without either, an error is
        // shown.
        if (mPlayContent.getMediaId() != null) {
            playableContent = mPlayContent;
        } else {
            List<PlayContent> previews = mPlayContent.getPreviewsList();
            if (previews != null && !previews.isEmpty()) {
                Iterator<PlayContent> previewIter = previews.iterator();
                playableContent = previewIter.next();
            } else {
                showMessage("Error", "Unable to find the content");
                return;
            }
        }
        startVideoPlayback(playableContent, getSuggestedPlayerSize(playableContent));
    }

    public static void setImageViewSize(ImageView imageView, int width, int height) {
        // The view must already have layout params.
        if (imageView != null) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            imageView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onLogout() {
        // 4 is View.INVISIBLE, which keeps the logo's space.
        if (affiliateImageView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    affiliateImageView.setVisibility(4);
                    refreshAffiliateLogo();
                }
            });
        }
        // The screen restarts with autoplay cleared.
        restartActivity();
        tryRefreshDataForSashUpdate(true);
        invalidateOptionsMenu();

    }

    @Override
    public void onLogin() {
        // Login refreshes sashes and episode rows, the logo and the menu.
        tryRefreshDataForSashUpdate(true);
        refreshAffiliateLogo();
        invalidateOptionsMenu();
    }

    private void refreshAffiliateLogo() {
        final MvpdAffiliate affiliate = ((ApplicationHelper) getApplication()).restoreAffiliate();

        // Logged in with a logo URL: the logo is shown and linked. Logged out: it is hidden on the
        // UI thread.
        if (((ApplicationHelper) getApplication()).isLogin()) {
            if (affiliate != null && affiliateImageView != null && !TextUtils.isEmpty(affiliate.getLogoUrl())) {
                // 0 is View.VISIBLE.
                affiliateImageView.setVisibility(0);
                affiliateImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (affiliate != null && affiliate.getMvpdWebSiteUrl() != null) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(affiliate
                                    .getMvpdWebSiteUrl()));
                            List<ResolveInfo> activities = getPackageManager().queryIntentActivities(browserIntent, 0);
                            // The browser opens only if some activity can handle the website link.
                            if (activities.size() > 0) {
                                startActivity(browserIntent);
                            }
                        }

                    }

                });

                if (D3Utils.isConnectedToInternet(this)) {
                    Picasso.with(this).load(affiliate.getLogoUrl()).into(affiliateImageView);
                } else {
                    ReportingUtil.leaveBreadcrumb(TAG, "refreshAffiliateLogo - ConnectionLost");
                    tryShowConnectionLostMessage();
                }

            }

        } else if (affiliateImageView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    affiliateImageView.setVisibility(4);
                }
            });
        }

        invalidateOptionsMenu();
    }

    private String getTxtStr(int ttextID) {
        String text = "";
        try {
            // Returns an empty string when the resource cannot be read.
            text = com.lormevio.d3.android.common.util.TextUtils.getString(getApplicationContext(), ttextID);
        } catch (Exception e) {
        }

        return text;
    }

    @Override
    public PlayContent getCurrentPlayContent() {
        return mPlayContent;
    }

    @Override
    public void onCastDialogShow() {
        // From API 19 a playing video is paused and hidden while the cast dialog is open, and the
        // pause is remembered.
        if (Build.VERSION.SDK_INT >= 19 && mVideoView != null && mVideoView.isPlaying()) {
            mCoreMediaPlayer.pause();
            isVideoViewPaused = true;
            mVideoView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCastDialogClose(boolean isCancelled) {
        if (Build.VERSION.SDK_INT >= 19 && mVideoView != null && isVideoViewPaused) {
            // Cancelling resumes the paused video; choosing a device leaves it paused for the
            // connection callbacks.
            if (isCancelled) {
                mCoreMediaPlayer.resume();
                showLoadingDialog();
                isVideoViewPaused = false;
            }
            mVideoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Listens to the shared cast controller; onDestroy removes it.
     */
    private class SecondScreenListener implements SSConnectionListener, SSApplicationListener, SSErrorListener {

        @Override
        public void onSecondScreenAvailabilityChanged(boolean availabilityStatus) {
            // Posted to the route button's thread. The button fills its parent and is visible only
            // in full screen, INVISIBLE when no device is available.
            playerMediaRouteButton.post(new Runnable() {
                @Override
                public void run() {
                    if (ccToggleButton != null) {
                        ViewGroup.LayoutParams layoutParams = playerMediaRouteButton.getLayoutParams();
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        playerMediaRouteButton.setLayoutParams(layoutParams);
                    }
                    if (!isFullScreen()) {
                        playerMediaRouteButton.setVisibility(View.GONE);
                    } else {
                        playerMediaRouteButton.setVisibility(availabilityStatus ? View.VISIBLE : View.INVISIBLE);
                    }
                }
            });
        }

        @Override
        public void onFailed(int resourceId, int statusCode) {
            if (mVideoView != null) {
                // A failed connection resumes a video that this class paused and clears the busy
                // state.
                if (mVideoView.isPlaying() || mVideoView.isPaused() ) {
                    if (isVideoViewPaused) {
                        mCoreMediaPlayer.resume();
                        isVideoViewPaused = false;
                    }
                    displayBusy(false);
                }
            }

        }

        @Override
        public void onConnected(SecondScreen selectedSecondScreen) {
            if (mVideoView != null) {
                // A new connection pauses local playback and shows busy until the receiver
                // application connects.
                if (mVideoView.isPlaying() || mVideoView.isPaused()) {
                    mVideoView.pause();
                    displayBusy(true);
                }
            }
        }

        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
            if (mVideoView != null) {
                // Once the receiver application connects, local playback stops and the same
                // requested content is sent to the cast device.
                if (mVideoView.isPlaying() || mVideoView.isPaused()) {
                    stopConvivaSession();
                    displayBusy(false);
                    playbackAPIAsyncTask.cancel(true);
                    playlistController.stopPlayback();
                    startPlaybackOnSecondScreen(mCurrentRequestedPlayContent, mPlayContent);
                }
            }
        }

        @Override
        public void onApplicationConnectionFailed(int errorCode) {

        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {

        }

        @Override
        public void onConnectionSuspended(int cause) {

        }

        @Override
        public void onApplicationStatusChanged(String appStatus) {
        }

        @Override
        public void onConnectivityRecovered() {

        }

        @Override
        public void onDisconnected() {

        }

        @Override
        public void onVolumeChanged(double value, boolean isMute) {

        }

        /**
         * called to deliver messages sent from the receiver application
         */
        @Override
        public void onDataMessageReceived(String message) {

        }

        @Override
        public void onSecondScreenDeviceDetected(SecondScreen secondScreen) {
        }

        @Override
        public void onApplicationDisconnected(int statusCode) {
        }

        @Override
        public void onApplicationStopFailed(int errorCode) {
        }

        @Override
        public void onRemovedNamespace() {
        }

        @Override
        public void onDataMessageSendFailed(int errorCode) {
        }

        @Override
        public void onRemoteMediaPlayerMetadataUpdated() {

        }

        @Override
        public void onRemoteMediaPlayerStatusUpdated() {

        }

        @Override
        public void onCastDeviceDetected(SecondScreen secondScreen) {
            AppLogger.println(TAG + " onCastDeviceDetected()");
        }

    }

    class ExtrasMedia {
        String media;
        String image;
        boolean isFree;

        public ExtrasMedia(String aExtras, String aThumbnailMedia, boolean aIsFree) {
            media = aExtras;
            image = aThumbnailMedia;
            isFree = aIsFree;
        }
    }

    /**
     * Episode list adapter. Rows are EpisodeViewEncore views with a season header on each section
     * start, and expansion state restored by content id.
     */
    class EpisodeAdapter extends ArrayAdapter<PlayContent> {

        private int firstElement;
        private List<Integer> newSection;
        /**
         * Caches the season count on first use; createUI builds a new adapter each time.
         */
        private int seasonCount = -1;

        public EpisodeAdapter(final Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        public void setNewSection(final List<Integer> aNewSection) {
            newSection = aNewSection;
            // The first section id marks the list's first row, and an empty list gives 0.
            firstElement = newSection == null || newSection.isEmpty() ? 0 : newSection.get(0);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Recycled rows are rebound rather than recreated.
            if (convertView == null) {
                convertView = createView();
            }
            bindView(convertView, getItem(position));
            return convertView;
        }

        public View createView() {
            EpisodeViewInterface episode_view = new EpisodeViewEncore(getContext());
            episode_view.setListener(MovieInfoActivity.this);
            if (isNormalOrSmallScreen) {
                episode_view.setListener(MovieInfoActivity.this, true);
            }
            return (View) episode_view;
        }

        public void bindView(final View view, final PlayContent pContent) {
            // Headers appear on section starts only with more than one season, and separators on
            // every row except the first and section starts. For example, sections [101, 201] put
            // headers on 101 and 201.
            boolean isFirstElement = firstElement == pContent.getContentId();
            boolean isNewSection = newSection != null && newSection.contains(pContent.getContentId());
            EpisodeViewInterface episode_view = (EpisodeViewInterface) (EpisodeViewInterface) view;
            episode_view.setShowThumbnail(pContent.isOriginal());
            episode_view.setShowHeader(hasMultipleSeasons() ? isNewSection : false);
            episode_view.setShowEpisodeSeparator(isFirstElement || isNewSection ? false : true);
            populateEpisodeView(episode_view, pContent);

            // Rows never expanded default to collapsed.
            Boolean currentExpanded = expandedItems.get(episode_view.getContentId());
            if (currentExpanded == null) {
                currentExpanded = false;
            }
            if (currentExpanded) {
                episode_view.expand();
            } else {
                episode_view.collapse();
            }
        }

        private void populateEpisodeView(EpisodeViewInterface episodeRow, PlayContent cursorContentItem) {
            episodeRow.setDetails(cursorContentItem);
            // Starring links are built only on large screens.
            if (!isNormalOrSmallScreen) {
                createContributorHyperlinks(episodeRow.getStarringTextView(), cursorContentItem.getActors());
            }
        }

        private boolean hasMultipleSeasons() {
            if (seasonCount == -1) {
                List<PlayContent> lPlayContentList = mPlayContent.getChildContentList();
                if (lPlayContentList != null && !lPlayContentList.isEmpty()
                        && lPlayContentList.get(0).getContentTypeEnum() == PlayContent.ContentType.SEASON) {
                    // Counts seasons only when the children are seasons; otherwise the count is 0.
                    seasonCount = lPlayContentList.size();
                } else {
                    seasonCount = 0;
                }
            }
            return seasonCount > 1;
        }
    }

    /**
     * Holds the activity weakly, so pending replies do not keep a destroyed screen alive.
     */
    private static class MsgHandler extends WeakReferenceHandler<MovieInfoActivity> {

        public MsgHandler(MovieInfoActivity reference) {
            super(reference);
        }

        @Override
        protected void handleMessage(MovieInfoActivity reference, Message msg) {
            switch (msg.what) {
                case ServiceConstants.CONTENT_DETAILS_COMPLETED:
                    ContentDetailsResponse lCDResponse = (ContentDetailsResponse) msg.obj;

                    PlayContentArray pca = lCDResponse.getPlayContentArray();

                    if (pca != null) {
                        List<PlayContent> pContentList = pca.getPlayContents();

                        // Only a reply with exactly one item replaces the title, then
                        // persistPlayContent caches it and refills the UI. Other sizes are
                        // ignored.
                        if (pContentList != null && pContentList.size() == 1) {
                            reference.mPlayContent = pContentList.get(0);

                            reference.persistPlayContent(reference.mPlayContent);
                        }
                    }
                    break;
                case ServiceConstants.CONTENT_DETAILS_ERROR:
                    AppLogger.log(reference.TAG, "CONTENT_DETAILS_REQUEST_ERROR", Log.INFO);
                    break;
                // Playlist replies are only logged, because the local list already changed when
                // the click was handled.
                case ServiceConstants.ADD_TO_PLAYLIST_COMPLETE:
                    AppLogger.println(reference.TAG + " ServiceConstants.ADD_TO_PLAYLIST_COMPLETE");
                    break;
                case ServiceConstants.ADD_TO_PLAYLIST_ERROR:
                    AppLogger.println(reference.TAG + " ServiceConstants.ADD_TO_PLAYLIST_ERROR");
                    break;
                case ServiceConstants.DELETE_FROM_PLAYLIST_COMPLETE:
                    AppLogger.println(reference.TAG + " ServiceConstants.DELETE_FROM_PLAYLIST_COMPLETE");
                    break;
                case ServiceConstants.DELETE_FROM_PLAYLIST_ERROR:
                    AppLogger.println(reference.TAG + " ServiceConstants.DELETE_FROM_PLAYLIST_ERROR");
                    break;
            }
        }
    }

}
