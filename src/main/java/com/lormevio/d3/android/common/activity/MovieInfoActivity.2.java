package com.lormevio.d3.android.common.activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.MediaRouteButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.lormevio.d3.android.common.components.CastMediaDialogFactory;
import com.lormevio.d3.android.common.components.EpisodeViewListener;
import com.lormevio.d3.android.common.components.ExtrasView;
import com.lormevio.d3.android.common.components.LoginStateListener;
import com.lormevio.d3.android.common.dialog.CustomBorderDialog;
import com.lormevio.d3.android.common.mediaplayer.CoreMediaPlayer;
import com.lormevio.d3.android.common.mediaplayer.PlaylistController;
import com.lormevio.d3.android.common.mediaplayer.PlaylistListener;
import com.lormevio.d3.android.common.mediaplayer.VideoPlayerView;
import com.lormevio.d3.android.common.mediaplayer.closedcaption.ClosedCaptionListener;
import com.lormevio.d3.android.common.reporting.MediaPlayerReportingMonitor;
import com.lormevio.d3.android.common.reporting.MovieInfoReportingHelper;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.requests.DLPlaybackCallback;
import com.lormevio.d3.android.common.requests.DLPlaybackHttpRequest;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.PreRollManager;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.adobepass.MvpdAffiliate;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.squareup.picasso.Picasso;
import com.alroto.android.control.PlayListAddRemoveControl;
import com.alroto.android.control.PlayListControl;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.PlayContent.ContentType;
import com.alroto.android.model.dto.DeepLinkDTO;
import com.alroto.android.service.StarzContentService;
import com.alroto.android.service.listener.ContentDetailsListener;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;
import java.util.List;

public class MovieInfoActivity extends BaseActionBarActivity implements PlaylistListener,
    ExtrasView.ExtrasViewListener, EpisodeViewListener, ClosedCaptionListener, MediaPlayer.OnPreparedListener,
    MediaPlayerReportingMonitor.MediaPlayerReportingMonitorDataSource, LoginStateListener,
    CastMediaDialogFactory.DialogListener, PlayListAddRemoveControl.OnPlayListAddRemoveListener, PlayListControl.OnControlClickedListener
{

  public static ApplicationHelper.AuthorizationAsyncTask authorizationCheckTask;
  /**
   * Static, so the visible state and size are shared across instances. setupComponents uses them
   * to restore the player size.
   */
  public static boolean isPlayerVisible;
  private static int playerSize;
  public static int MINIMIZED_PLAYER = 0;
  private ImageView affiliateImageView;
  private AutoPlayController autoPlayController;
  private ViewGroup auxButtons;
  private ToggleButton ccToggleButton;
  private ViewGroup contentView;
  private CustomBorderDialog.Builder customBuilder;
  private DeepLinkDTO deepLinkDTO;
  private ListView episodeList;
  private ViewGroup episodeListFooter;
  private ViewGroup episodeListHeader;
  private Handler ignoreBuffHandler;
  private boolean isNormalOrSmallScreen;
  private int lastPlayTimeOffsetMillis;
  private boolean mAutoPlay;
  private TextView mCaptionText;
  private int mContentId;
  private CoreMediaPlayer mCoreMediaPlayer;
  private PlayContent mCurrentRequestedPlayContent;
  private int mEpisodeId;
  private PlayContent mPlayContent;
  private Spinner mSeasonFilter;
  private VideoPlayerView mVideoView;
  private ViewGroup newView;
  private String percent;
  private PlayListAddRemoveControl playListAddRemoveControl;
  private AsyncTask<Boolean, Void, Void> playbackAPIAsyncTask;
  private String playbackURL;
  private MediaRouteButton playerMediaRouteButton;
  private PlaylistController playlistController;
  private PreRollManager preRollManager;
  private ProgressBar progressBar;
  private String sessionId;
  private int bufferingCount = 0;
  private boolean isUserLoggedIn = false;
  private int selectedSeasonFilterPosition = -1;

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
      // ArrayAdapter shows toString(), so the spinner displays name. value holds the season order
      // or "All".
      return name;
    }
  }

  private class PlayContentPersister extends AsyncTask<PlayContent, Integer, Boolean>
  {

    private PlayContent content;

    @Override
    protected Boolean doInBackground(PlayContent... params)
    {
      // Content is stored only when exactly one argument is given. The task reports true either
      // way.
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
      contentView.removeView(newView);
    }
    // A nonzero episode id takes priority over the movie/series check.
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
        // On phones, the series header and the affiliate footer are inflated separately, so they
        // scroll inside the episode list.
        if (isNormalOrSmallScreen)
        {
          episodeListHeader = (ViewGroup) inflater.inflate(R.layout.enc_series_info_header, null);
          episodeListFooter = (ViewGroup) inflater.inflate(R.layout.mvpd_affiliate_logo, null);
        }
      }

    // These are looked up before newView is inflated and added, so they must come from the
    // activity's own layout.
    auxButtons = (ViewGroup) findViewById(R.id.auxButtons);
    ccToggleButton = (ToggleButton) findViewById(R.id.ccSwitch);
    playerMediaRouteButton = (MediaRouteButton) findViewById(R.id.player_media_route_button);
    newView = (ViewGroup) inflater.inflate(layout, null);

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
        if (affiliate != null && affiliate.getMvpdWebSiteUrl() != null)
        {
          affiliateImageView.setBackgroundResource(R.drawable.fragment_action_bar_btn);
          affiliateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
              final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(affiliate.getMvpdWebSiteUrl()));
              // Checking for a matching activity first avoids ActivityNotFoundException when
              // nothing can open the URL.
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

    populateMainDetailControl(mPlayContent);
    contentView.addView(newView);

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
      if (isNormalOrSmallScreen)
      {
        // Header and footer are added before setAdapter. Older ListView versions reject header
        // views added after an adapter is set.
        episodeList.addHeaderView(episodeListHeader);
        episodeList.addFooterView(episodeListFooter);
      }

      episodeList.setAdapter(new EpisodeAdapter(this));
    }
    populateUI();
    filterEpisodes();

    refreshAffiliateLogo();

    playListAddRemoveControl = (PlayListAddRemoveControl) findViewById(R.id.playlist_add_remove_control);
    View plAddRemoveContainer = findViewById(R.id.playlistBox);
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

        // Episode count and queue membership together pick one of four control states. Both
        // branches depend on isInQueue().
        if (mPlayContent.getEpisodeCount() > 0)
        {
          if (mPlayContent.isInQueue())
          {
            playListAddRemoveControl.setState(3);
          }
          else
          {
            playListAddRemoveControl.setState(2);
          }
        }
        else
          if (mPlayContent.isInQueue())
          {
            playListAddRemoveControl.setState(0);
          }
          else
          {
            playListAddRemoveControl.setState(1);
          }
      }
    }

    setupListener();
  }

  @Override
  protected void onStart() {
    // Cached content from AppConfig is preferred over mPlayContent. If it lacks details, they are
    // requested, but the cached copy is shown right away.
    PlayContent p = AppConfig.getInstance().getPlayContent(mContentId);
    if (p != null) {
      if (!p.hasDetails()) { //details required
        ContentDetailsListener contentListener = new ContentDetailsListener(new MsgHandler(this));
        contentListener.submitContentDetailsRequest(mContentId);
      }
      showPlayContentDetails(p);
    } else {
      showPlayContentDetails(mPlayContent);
    }

    addCastMiniController();

    super.onStart();
  }

  private void persistPlayContent(PlayContent content)
  {
    PlayContentPersister contentPersister = new PlayContentPersister();
    // Storing runs off the UI thread. populateUI does not wait for it to finish.
    contentPersister.execute(content);

    populateUI();
  }


  private boolean isSeries()
  {
    boolean result = false;

    if (mPlayContent != null)
    {
      final ContentType contentType = mPlayContent.getContentTypeEnum();
      // EPISODE counts as series content here. A null mPlayContent yields false.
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
    if (isPlayerVisible)
    {
      {
        resizeVideoPlayer(playerSize);
      }
    }
  }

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
    // The filter is hidden when there are no children or the first child is not a SEASON. This
    // covers a series whose children are episodes.
    if (seasonsList == null || seasonsList.isEmpty() || seasonsList.get(0).getContentTypeEnum() != ContentType.SEASON)
    {
      setVisibility(mSeasonFilter, View.GONE);
      return;
    }
    PlayContent aSeason;
    ArrayAdapter<NameValue> seasonAdapter = (ArrayAdapter<NameValue>) mSeasonFilter.getAdapter();
    seasonAdapter.clear();
    // Seasons are added in reverse list order, so the last child appears first in the spinner. The
    // "All Seasons" entry is always appended after them.
    for (int i = seasonsList.size() - 1; i >= 0; i--)
    {
      aSeason = seasonsList.get(i);
      AppLogger.i(TAG, "Setup Season  " + aSeason.getOrder());
      seasonAdapter.add(new NameValue(mPlayContent.getTitle() + " " + aSeason.getTitle(), String.valueOf(aSeason.getOrder())));
    }

    // Both entries carry the value "All". Only the shown label differs by platform level.
    if (Build.VERSION.SDK_INT < 11)
    {
      seasonAdapter.add(new NameValue("View: All Seasons   ", "All"));
    }
    else
    {
      seasonAdapter.add(new NameValue("View: All Seasons", "All"));
    }

    // -1 means no season has been picked yet. Only then is the position taken from the spinner's
    // item count, which includes the "All" entry. A saved pick survives later refills.
    if (selectedSeasonFilterPosition == -1)
    {
      selectedSeasonFilterPosition = mSeasonFilter.getCount();
    }
    mSeasonFilter.setSelection(selectedSeasonFilterPosition, false /* animated */);
    seasonAdapter.notifyDataSetChanged();
    // With only one season, the list is filled but the spinner stays hidden.
    setVisibility(mSeasonFilter, seasonsList.size() > 1 ? View.VISIBLE : View.GONE);
  }

  private void initializePlaylistControl()
  {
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
    if (deepLinkDTO.getIntentAction().contains("CAST"))
    {
      AppLogger.println(TAG + " intentAction DOES contain CAST");
      // The cast action runs only for actions containing "CAST" and only if that dialog has not
      // been shown before.
      if (!AppConfig.getInstance().isHasShownChromecastDialog())
      {
        performChromecastAction(3000L);
      }
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    AppLogger.println(TAG + " in onResume()");
    if (deepLinkDTO != null)
    {
      AppLogger.println(TAG + " in onResume() deepLinkDTO NOT NULL");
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
          // The deep link is cleared locally and in AppConfig before going to the splash screen,
          // so the next resume does not repeat this path.
          deepLinkDTO = null;
          AppConfig.getInstance().setDeepLinkDTO(null);
          Intent splashIntent = new Intent(this, SplashScreenActivity.class);
          startActivity(splashIntent);
          this.finish();
        }

      }

    }

    if (EA_STARTED_FROM_MIA)
    {
      EA_STARTED_FROM_MIA = false;
    }
    progressBar = (ProgressBar) findViewById(R.id.progress_poster);
    ((ApplicationHelper) getApplication()).setLoginStateListener(this);

    AppLogger.d(TAG, "Using Resource " + getString(R.string.resource_value));

    final ApplicationHelper helper = (ApplicationHelper) getApplication();
    // Logged in with no affiliate data means in-memory state was lost. The splash screen is
    // started to rebuild it, but this activity is not finished.
    if (helper.isLogin() && helper.isAffiliateMvpdsNull())
    {
      AppLogger.println(TAG + " Possible memory release occurred : user was logged in before but state is now lost, restoring Adobe/Log In states");
      Intent intent = new Intent(this, SplashScreenActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      startActivity(intent);
    }
    ignoreBuffHandler = new Handler();
    obtainNetworkState();
    refreshAffiliateLogo();
    trySetMainImageSash(false);
    tryRefreshDataForSashUpdate(false);

    if (mAutoPlay)
    {
      autoPlayController.reportTaskComplete();
    }

    View playlistAddRemoveContainer = findViewById(R.id.playlistBox);
    if (playlistAddRemoveContainer != null)
    {
      playlistAddRemoveContainer.setVisibility(helper.isLogin() ? View.VISIBLE : View.GONE);
      // Episodes never show the playlist box, whatever the login state.
      if (mPlayContent.getContentTypeEnum() == PlayContent.ContentType.EPISODE)
        playlistAddRemoveContainer.setVisibility(View.GONE);

    }
  }

  private void updateResumeProgress() {

    Intent serviceIntent = new Intent(getApplicationContext(), StarzContentService.class);
    getApplicationContext().startService(serviceIntent);

  }

  private void tryRefreshDataForSashUpdate(final boolean isForceUpdate)
  {
    final EpisodeAdapter episodeAdapter = getEpisodeAdapter();
    try
    {
      if (episodeAdapter != null)
      {
        // Without force, the list is refreshed only when login state changed since the last check.
        // The new state is recorded first.
        if (isForceUpdate)
        {
          if (episodeAdapter != null)
          {
            // notifyDataSetChanged() must run on the UI thread.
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
    WizardActivity.wasInWizard = false;
    if (authorizationCheckTask != null)
    {
      // The helper's own cancel and AsyncTask.cancel(true) are both called.
      authorizationCheckTask.cancelAuthorizationAsyncTask();
      authorizationCheckTask.cancel(true);
    }
    if (isPlayerVisible)
    {
      if (mVideoView != null)
      {
        // Percent and time are read before playback is stopped, while the position is still
        // current.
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
      // Reset so the next playback session starts counting from zero.
      bufferingCount = 0;
    }
    if (customBuilder != null)
    {
      // An open dialog is dismissed so its window does not leak past the pause.
      customBuilder.dismiss();
    }
    super.onPause();
  }

  private int calculateTimePlayed()
  {
    int timePlayed = 0;
    try
    {
      // Milliseconds are truncated to whole seconds, e.g. 90500 ms gives 90. Any exception while
      // reading the position reports 0.
      timePlayed = getCurrentPosition() / 1000;
    }
    catch (Exception e)
    {
    }

    return timePlayed;
  }

  private String calculatePercentPlayed()
  {

    // Percent is position over duration, scaled up by 1.05 and capped at 100. Example: 60000 of
    // 120000 ms gives 0.5 × 1.05 × 100 = 52; from about 95.3% onward it reports 100. A zero
    // duration gives NaN (cast to 0) or Infinity (cast to Integer.MAX_VALUE, then capped to 100).
    int percentPlayed = (int) ((getCurrentPosition() / (double) mVideoView.getDuration()) * 1.05 * 100);
    percentPlayed = (percentPlayed > 100) ? 100 : percentPlayed;
    String percents = String.valueOf(percentPlayed);
    return percents;
  }

  @Override
  public void onBackPressed()
  {
    AppLogger.d("TAGo", "isPlayerVisible " + isPlayerVisible + "  isFullScreen() " + isFullScreen());
    // In full screen, back shrinks a playing player, or stops and hides a paused one. Either way
    // the user stays on this screen.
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
      if (isPlayerVisible)
      {
        stopConvivaSession();
      }
      saveCCState(ccToggleButton);
      super.onBackPressed();
    }
    // If the main feature never started, the server session is still closed.
    if (mCoreMediaPlayer != null && !mCoreMediaPlayer.featurePlaybackStarted)
      finishPlayback();

    // Back from a deep-linked screen also opens the home screen.
    if (deepLinkDTO != null)
    { // opened from a deep link: back goes to the home screen
      Intent intent = new Intent(this, HomeActivity.class);
      startActivity(intent);
    }
  }

  private DLPlaybackHttpRequest mPlaybackHttpRequest;

  /**
   * Reports the stop of the playback session to the server.
   */
  private void finishPlayback()
  {
    AppLogger.e(TAG, "Calling finsi playback for session " + sessionId);
    // Nothing is sent without a session id. The stop carries the last play offset in milliseconds.
    if (sessionId != null)
    {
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
    // The player must exist before the controller that wraps it and before its listeners are set.
    mCoreMediaPlayer = new CoreMediaPlayer(this, getApplicationContext(), mVideoView, getResources().getInteger(R.integer.activity_media_player_timer), Providers.getProvider());
    mCoreMediaPlayer.setClosedCaptionListener(this);
    playlistController = new PlaylistController(mCoreMediaPlayer, ((ApplicationHelper) this.getApplication()).getCachedUserSecurity());
    playlistController.setPlaylistListener(this);
    mCoreMediaPlayer.setPreparedListener(this);
    // The monitor is not stored. It is built with this activity as its data source.
    new MediaPlayerReportingMonitor(this, this);
  }


  static boolean EA_STARTED_FROM_MIA = false;

}
