package com.lormevio.d3.android.common.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import com.lormevio.d3.android.common.components.CastMediaDialogFactory;
import com.lormevio.d3.android.common.components.EpisodeViewListener;
import com.lormevio.d3.android.common.components.ExtrasView;
import com.lormevio.d3.android.common.components.LoginStateListener;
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
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.PreRollManager;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.RatingsUtil;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.alroto.android.control.PlayListAddRemoveControl;
import com.alroto.android.control.PlayListControl;
import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppLogger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MovieInfoActivity extends BaseActionBarActivity implements PlaylistListener, ExtrasView.ExtrasViewListener, EpisodeViewListener, ClosedCaptionListener, MediaPlayer.OnPreparedListener, MediaPlayerReportingMonitor.MediaPlayerReportingMonitorDataSource, LoginStateListener, CastMediaDialogFactory.DialogListener, PlayListAddRemoveControl.OnPlayListAddRemoveListener, PlayListControl.OnControlClickedListener {


    public enum EXTRAS {
        CONTENT_ID,
        EPISODE_ID,
        AUTOPLAY_CONTENT_ID,
        AUTOPLAY_FLAG,
        AUTOPLAY_SIZE,
        PAGENAME,
        IS_COLLECTION,
        RESUME_POINT
    };

    /**
     * Holds the most recently started authorization task.
     */
    public static ApplicationHelper.AuthorizationAsyncTask authorizationCheckTask;

    protected boolean fullScreen;
    private VideoPlayerView mVideoView;

    private RelativeLayout floatingPlayer;
    private CoreMediaPlayer mCoreMediaPlayer;

    private PlaylistController playlistController;
    private String playbackURL;

    private ConvivaHelper convivaHelper;

    private int mPlayerSize;

    private PlayContent mPlayContent;

    private NetworkInfo mWifi;
    private NetworkInfo mMobile;

    private ViewTreeObserver viewTreeObserver;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    private int bufferingCount = 0;
    private boolean ignoreBuffering = false;

    private Handler ignoreBuffHandler;

    private PreRollManager preRollManager;

    private boolean isCollection;

    public static int MINIMIZED_PLAYER = 0;
    private static int playerSize;
    private PlayContent mCurrentRequestedPlayContent;
    public static boolean isPlayerVisible = false;
    private String pageName = "";
    private Rect playerBoxDim = new Rect();
    private ToggleButton ccToggleButton;

    private int lastPlayTimeOffsetMillis;

    private Context appContext;

    private void attachVideoPlayerToView(ViewGroup parentView) {
        mVideoView.addOnTogglePlayListener(new D3MediaPlayer.OnTogglePlayListener() {
            @Override
            public void onPlayerResume() {
                // The heartbeat and the pause/resume report only run while the media controller is
                // showing. Resume stops the heartbeat and pause starts it, so they stay paired.
                // Pre-roll items and a hidden player are never reported.
                if (mCoreMediaPlayer.getMediaController().isShowing()) {
                    mCoreMediaPlayer.stopHeartBeatUpdate();
                    if (isPlayerVisible && !playlistController.getCurrentPlaylistItem().isPreRoll) {
                        MovieInfoReportingHelper.getInstance().reportPlaybackResumed(mCurrentRequestedPlayContent, mPlayContent, calculateTimePlayed());
                    }
                }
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
                if (playlistController.getCurrentPlaylistItem() != null) {
                    resumePoint = playlistController.getCurrentPlaylistItem().lastPlayTimeOffsetMillis;
                }
                // Buffering is counted only outside a seek hold, after the first frame (position
                // above 0), and away from the entry's resume point. Startup stalls and resume
                // stalls are never reported.
                if (!ignoreBuffering && currentPos > 0 && currentPos != resumePoint) {
                    bufferingCount++;
                    PlaylistEntry entry = playlistController.getCurrentPlaylistItem();
                    // A pre-roll entry reports a pre-roll buffer with its name and time played.
                    // Any other entry, including a null one, reports a content buffering event.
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
                // This suppresses buffering reports from the seek until the delayed release in
                // onSeekComplete runs.
                ignoreBuffering = true;
            }

            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // Every seek restarts a 10000 ms hold before buffering is counted again. Clearing
                // all pending callbacks first means back-to-back seeks leave only the latest
                // release. This also drops anything else posted to ignoreBuffHandler.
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

        // This is to capture the event when a user taps on the mediaplayer
        // and we send the appropriate display events if need be
        mVideoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {


                // Only ACTION_DOWN acts. In windowed mode the tap resizes the player instead of
                // reaching the video view. Returning true consumes every event.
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
                // The CC button sits under the media controller, so the tap is hit-tested here and
                // toggled manually. Returning false lets the controller still handle the event.
                boolean isCCClicked = isWithinBounds((int) event.getX(), (int) event.getY(), ccToggleButton);
                if (event.getAction() == MotionEvent.ACTION_DOWN && isCCClicked && ccToggleButton.isShown()) {
                    AppLogger.d(TAG, "Perform toggle");
                    ccToggleButton.toggle();
                }
                // A tap on a minimized player expands it to size 1.
                if (event.getAction() == MotionEvent.ACTION_DOWN && playerSize == MINIMIZED_PLAYER) {
                    resizeVideoPlayer(1);
                }
                return false; // return false so that the event is not consumed
            }
        });

        floatingPlayer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    displayCCButton();
                    mVideoView.onTouchEvent(event);
                }

                return true;
            }
        });

        if (findViewById(R.id.playerBox) != null) {
            viewTreeObserver = findViewById(R.id.playerBox).getViewTreeObserver();
            globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    View playerBox = findViewById(R.id.playerBox);
                    if (playerBox != null) {
                        int[] xy = new int[2];
                        playerBox.getLocationOnScreen(xy);
                        // This rect holds position plus width and height and is used only to
                        // detect a change against playerBoxDim. On a real change the player is
                        // re-shown and, if visible, resized. An unchanged layout only dismisses
                        // the loading dialog.
                        Rect playaRect = new Rect(xy[0], xy[1], playerBox.getWidth(), playerBox.getHeight());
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
            viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener);
        }

    }

    /**
     * Tests the point against the view's rectangle in window coordinates, right and bottom edges
     * exclusive as in Rect.contains.
     */
    private boolean isWithinBounds(int x, int y, View view) {
        int xy[] = new int[2];

        // Gets the location of the view in window coords.
        view.getLocationInWindow(xy);

        Rect hitRectPortrait = new Rect();

        // Builds a Rect for the Hit-Zone in window coordinates.
        hitRectPortrait.set(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
        return hitRectPortrait.contains(x, y);
    }

    // Delegates to startVideoPlaybackMain, which runs the checks before playing back.
    private void startVideoPlayback(PlayContent aPlayableContent, int aPlayerSize) {
        startVideoPlaybackMain(aPlayableContent, aPlayerSize);
    }

    private void reportVideoPlayInitiated(PlayContent aPlayableContent) {
        String chromecastSessionId = null;

        // A cast session id is attached only while the second-screen controller is connected,
        // otherwise null.
        if (secondScreenController != null && secondScreenController.isConnected()) {
            chromecastSessionId = secondScreenController.getSessionId();
        }

        // Fallback page names apply only when pageName is null.
        String pageNm = pageName;
        // Outside a collection, the checks run in order: movie, then episode on handset only, then
        // provider. A null mPlayContent, or content matching no branch, reports nothing.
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

    /**
     * The running Conviva session and playback are stopped before anything else, so no earlier
     * session overlaps the new one. Play-initiated is reported on all three paths, before any
     * network or authorization check.
     */
    private void startVideoPlaybackMain(PlayContent aPlayableContent, int aPlayerSize) {
        AppLogger.i(TAG, "aPlayableContent " + aPlayableContent);

        stopConvivaSession();
        stopPlayback();

        if (((ApplicationHelper) getApplication()).isLogin()) {
            reportVideoPlayInitiated(aPlayableContent);
            AppLogger.i(TAG, " start Video Playback ");
            startVideoPlayback(aPlayableContent, aPlayerSize, true);
        } else if (!aPlayableContent.isFree() && aPlayableContent.getContentTypeEnum() != PlayContent.ContentType.PREVIEW) {
            reportVideoPlayInitiated(aPlayableContent);
            fullScreen = true;
            Intent intent = new Intent(MovieInfoActivity.this, WizardActivity.class);
            intent.putExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), aPlayableContent.getContentId());
            MovieInfoActivity.this.startActivityForResult(intent, 300);
        } else {
            reportVideoPlayInitiated(aPlayableContent);
            // Free or preview content for a guest uses the suggested player size, not the one
            // requested.
            startVideoPlayback(aPlayableContent, getSuggestedPlayerSize(aPlayableContent), true);
        }

    }

    /**
     * Builds the callback for the asynchronous authorization started in startVideoPlayback. Only a
     * positive result reaches playMedia.
     */
    private                 ApplicationHelper.AuthorizationCheckCallBack createAuthorizationCallback(
            final PlayContent aPlayableContent, final int aPlayerSize) {
        return new ApplicationHelper.AuthorizationCheckCallBack() {
            @Override
            public void authorizationStatus(boolean result, String errorDescription) {

                if (result) {
                    playMedia(aPlayableContent, aPlayerSize);
                } else {
                    AppLogger.println(TAG + " in authorizationStatus");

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
                            Matcher m = p.matcher(errorDescription);
                            if (m.find()) {
                                final String link = m.group();
                                String s = m.replaceAll("");

                                showMessage(title, s, com.lormevio.d3.android.common.util.TextUtils.getString(getApplicationContext(), R.string.btn_close), null, com.lormevio.d3.android.common.util.TextUtils.getString(getApplicationContext(), R.string.moreInfo), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        AppLogger.d(TAG, "http link in the error message from mvpd is " + link);
                                        // Home is started in a new task before the browser, so the
                                        // browser opens on top of it.
                                        Intent intent = new Intent(MovieInfoActivity.this, HomeActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                        startActivity(browserIntent);

                                    }
                                }, false);
                            } else {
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
            obtainNetworkState();
            AppLogger.d(TAG, "mWifi " + mWifi);
            AppLogger.d(TAG, "mMobile " + mMobile);
            // Playback proceeds if Wi-Fi is connected, if there is no mobile network info, or if
            // mobile is connected. A null mWifi throws and lands in the catch below.
            if (mWifi.isConnected() || mMobile == null || mMobile.isConnected()) {
                // With checkNetworkPrefs false, both preference dialogs are skipped.
                if (checkNetworkPrefs) {
                    int networkPreference = ((ApplicationHelper) getApplication()).getNetworkPreference();
                    boolean warnIfCellular = ((ApplicationHelper) getApplication()).showCellularWarning();
                    // Preference 1 without Wi-Fi stops at the no-Wi-Fi dialog. Preference 0
                    // without Wi-Fi only warns when the cellular warning is enabled.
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
                    // When an AuthZ update is needed, playback continues only through the
                    // asynchronous callback. The return keeps playMedia from running here. The
                    // parental check is not run on this path.
                    if (((ApplicationHelper) getApplication()).isAuthZUpdateNeeded()) {
                        AppLogger.i(TAG, "((ApplicationHelper) getApplication()).isAuthZUpdateNeeded() " + ((ApplicationHelper) getApplication()).isAuthZUpdateNeeded());

                        String mediaRating = RatingsUtil.xfinityRatingsMap.get(aPlayableContent.getMpaaRating());
                        // An unmapped rating is logged and sent as empty, which also makes
                        // isEpisode false.
                        if (mediaRating == null) {
                            AppLogger.e(TAG, "Found a rating for Xfinity that was not defined in the list." + aPlayableContent.getMpaaRating());
                            mediaRating = "";
                        }
                        String title = aPlayableContent.getTitle();
                        String altContentID = String.valueOf(aPlayableContent.getScheduledItemId());
                        // Episode status is derived from the mapped rating's "TV-" prefix, not
                        // from the content type.
                        boolean isEpisode = mediaRating.startsWith("TV-");
                        ApplicationHelper.AuthorizationCheckCallBack callback = createAuthorizationCallback(aPlayableContent, aPlayerSize);
                        // The task is kept in a static field, so it is shared by all instances of
                        // this activity.
                        authorizationCheckTask = ((ApplicationHelper) getApplication()).isAuthorized(this, mediaRating, title, altContentID, isEpisode, callback);
                        return;
                    } else {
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
                    // The requested size is kept in mPlayerSize for the PIN dialog flow.
                    mPlayerSize = aPlayerSize;
                    showPinDialog(aPlayableContent, aPlayerSize);
                }
            } else {
                showNoConnectionDialog();
            }
        } catch (Exception exception) {
            AppLogger.d(TAG, "Exception in startVideoPlayback " + exception);
            exception.printStackTrace();
            String errorMsg = getTxtStr(R.string.playback_start_error) + ". Scenario code : 0x2008" + "   " + exception;
            showPlaybackError(getTxtStr(R.string.playback_error_title), errorMsg, getTxtStr(R.string.playback_error));
        }
    }

}
