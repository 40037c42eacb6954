package com.lormevio.d3.android.common.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.MediaRouteButton;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.components.CastMediaDialogFactory;
import com.lormevio.d3.android.common.components.EpisodeViewInterface;
import com.lormevio.d3.android.common.components.EpisodeViewListener;
import com.lormevio.d3.android.common.components.ExtrasView;
import com.lormevio.d3.android.common.components.LoginStateListener;
import com.lormevio.d3.android.common.mediaplayer.CoreMediaPlayer;
import com.lormevio.d3.android.common.mediaplayer.PlaylistController;
import com.lormevio.d3.android.common.mediaplayer.PlaylistListener;
import com.lormevio.d3.android.common.mediaplayer.VideoPlayerView;
import com.lormevio.d3.android.common.mediaplayer.closedcaption.ClosedCaptionListener;
import com.lormevio.d3.android.common.reporting.MediaPlayerReportingMonitor;
import com.lormevio.d3.android.common.reporting.MovieInfoReportingHelper;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.FontFactory;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.adobepass.MvpdAffiliate;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.squareup.picasso.Picasso;
import com.alroto.android.control.PlayListAddRemoveControl;
import com.alroto.android.control.PlayListControl;
import com.alroto.android.model.Person;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.dto.DeepLinkDTO;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;
import com.alroto.android.util.MovieUtil;
import com.alroto.android.util.SocialMediaProps;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity responsible for the movie details screen.
 */
public class MovieInfoActivity extends BaseActionBarActivity implements PlaylistListener,
        ExtrasView.ExtrasViewListener, EpisodeViewListener, ClosedCaptionListener, MediaPlayer.OnPreparedListener,
        MediaPlayerReportingMonitor.MediaPlayerReportingMonitorDataSource, LoginStateListener,
        CastMediaDialogFactory.DialogListener, PlayListAddRemoveControl.OnPlayListAddRemoveListener,
        PlayListControl.OnControlClickedListener {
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
        RESUME_POINT,
    }

    private enum DeviceException {
        SBR_UNSUPPORTED,
        PLAYBACK_UNSUPPORTED,
    }

    /**
     * Static, so the last player size is shared by every instance of this activity. It is used
     * when resizing in onPrepared.
     */
    private static int playerSize;
    /**
     * Static flag that is consumed and reset when the full screen player returns. When set, it
     * continues the requested content on the second screen.
     */
    public static boolean startSecondScreen;

    private PlayContent mPlayContent;
    private CoreMediaPlayer mCoreMediaPlayer;
    private PlayContent mCurrentRequestedPlayContent;
    private VideoPlayerView mVideoView;
    private TextView mCaptionText;
    private Timer toggleAuxButtonsTimer;
    private ViewGroup auxButtons;
    private ToggleButton ccToggleButton;
    private DeepLinkDTO deepLinkDTO;
    private ImageView affiliateImageView;
    private MediaRouteButton playerMediaRouteButton;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private ViewTreeObserver viewTreeObserver;
    private RelativeLayout floatingPlayer;
    private ListView episodeList;
    private AsyncTask<Boolean, Void, Void> playbackAPIAsyncTask;
    private PlaylistController playlistController;
    private int duration = 0;
    private boolean closeWizardUnathenticated = false;
    /**
     * True only while the cast dialog has paused playback.
     */
    private boolean isVideoViewPaused = false;

    // Rebuilds the playlist control when a resume point update is broadcast
    private BroadcastReceiver resumePointReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            initializePlaylistControl();
        }
    };

    // Remember which episodes have been expanded
    SparseBooleanArray expandedItems = new SparseBooleanArray();

    /**
     * Builds one clickable, underlined span per contributor over the comma-separated names. Each
     * span opens that contributor's collection. A null collection gives empty, unlinked text.
     */
    private void createContributorHyperlinks(TextView textView, final Collection<Person> contributors) {
        // Convert contributor list to comma separated string
        String content = contributorsToString(contributors, ", ");

        // Create a spannable containing the full string of contributors in
        // correct order
        SpannableString spannable = new SpannableString(content);

        // Create clickable elements for each contributor, overriding contributor
        // names in the previous spannable
        int startIndex = 0;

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
        textView.setText(spannable, TextView.BufferType.SPANNABLE);
        textView.setTypeface(FontFactory.getDefaultFont(this, "regular"));
    }

    /**
     * A null or empty collection gives "". The empty first delimiter avoids a leading separator,
     * for example Ann and Bob with ", " give "Ann, Bob".
     */
    private String contributorsToString(Collection<Person> contributors, String separator) {
        StringBuilder contributorStr = new StringBuilder();

        String delimiter = "";
        if (contributors != null) {
            for (Person contributor : contributors) {
                contributorStr.append(delimiter).append(contributor.getFullName());
                delimiter = separator;
            }
        }

        return contributorStr.toString();
    }

    /**
     * An empty studio always gives "", even when a year is known. With both parts present the
     * result looks like "© 2010 Studio". With only a studio it is "© Studio".
     */
    private String getCopyright(PlayContent contentItem) {
        String copyRight = "";
        String studio = contentItem.getStudio();
        String releaseYear = contentItem.getReleaseYear();

        // A missing year on the item itself falls back to the earliest year found among its
        // children.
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
     * "2013". Non-numeric years make Integer.parseInt throw NumberFormatException. A parsed year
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
                    int tempReleaseYear = Integer.parseInt(content.getReleaseYear());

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
        MovieInfoReportingHelper.getInstance().reportFacebookShare(episodeView.getDetails());
        // Show the Web Facebook dialog
        showWebFacebookDialog(Html.fromHtml("<a href=\"" + SocialMediaProps.getShortUrl(this) + "\">"
                + episodeView.getDetails().getTitle() + "</a> ").toString(), episodeView.getDetails().getLogLine());
    }

    @Override
    public void onTwitterClicked(EpisodeViewInterface episodeView, boolean isExpanded) {
        MovieInfoReportingHelper.getInstance().reportTwitterShare(episodeView.getDetails());
        String results = getTxtStr(R.string.twitter_share);
        // The title placeholder in the share text is replaced with the episode title.
        results = results.replace(getTxtStr(R.string.search_replace_title), episodeView.getDetails().getTitle());
        String linkUrl = MovieUtil.getFacebookLinkUrl(SocialMediaProps.getShortUrl(this), episodeView.getDetails());
        // Show the Web Twitter dialog
        showWebTweetDialog(results, episodeView.getDetails().getTitle(), linkUrl);
    }

    @Override
    public void onEpisodeDetailClicked(EpisodeViewInterface episodeView) {
        // Opens a new instance of this screen for the episode, using its top-level content id as
        // CONTENT_ID.
        Intent intent = new Intent(getApplicationContext(), MovieInfoActivity.class);
        intent.putExtra(EXTRAS.CONTENT_ID.name(), episodeView.getDetails().getTopContentId());
        intent.putExtra(EXTRAS.EPISODE_ID.name(), episodeView.getContentId());
        startActivity(intent);
    }

    /**
     * Expanded state is keyed by episode content id in expandedItems. The list is tagged with the
     * expanded view and re-laid out so the expanded row is measured again.
     */
    @Override
    public void onHandleClicked(EpisodeViewInterface episodeView, boolean isExpanded) {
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

    /**
     * Listeners, adapters and receivers are detached before super.onDestroy so the views and
     * player no longer hold callbacks into this activity.
     */
    @Override
    public void onDestroy() {

        // Unregister resume point receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resumePointReceiver);

        // Unregister Global layout listener
        if (viewTreeObserver != null && viewTreeObserver.isAlive()) {
            viewTreeObserver.removeGlobalOnLayoutListener(globalLayoutListener);
        }
        globalLayoutListener = null;
        viewTreeObserver = null;

        // Stop any asynchronous task in progress
        if (playbackAPIAsyncTask != null) {
            // cancel(true) also interrupts the task's thread if it is running.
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

        mCoreMediaPlayer = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updatePlaylistReceiver);
        super.onDestroy();
    }

    private void killAllActivities() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Takes the package of the top activity in the most recent task. get(0) expects at least
        // one task to be returned.
        ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;
        am.killBackgroundProcesses(componentInfo.getPackageName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLogger.println(TAG + " in onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 7000 is the return from the full screen player. On result code 7400, data
        // must carry an "Exception" extra, and data is read without a null check.
        if (requestCode == 7000) {
            // Returning from the full screen player
            deepLinkDTO = null;
            updateResumeProgress();
            if (resultCode == 7400) {
                // The player finished with an error
                Serializable exception = data.getSerializableExtra("Exception");
                if (exception != null) {
                    // The exception message is matched against the same text as the
                    // SBR_UNSUPPORTED constant name.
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
                        // onActivityResult runs on the UI thread, so runOnUiThread runs playMedia
                        // at once, before mCurrentRequestedPlayContent is cleared further down. If
                        // this call is moved to another thread, the runnable could read null.
                        playMedia(mCurrentRequestedPlayContent, 1);
                    }
                });
                showVideoPlayer(false);
            } else {
                AppLogger.i("GCAST " + TAG, "Landscape Media Player SVCCESS ");
                showVideoPlayer(false);
            }
            mCurrentRequestedPlayContent = null;
        } else if (resultCode == 200) {
            invalidateOptionsMenu();
            int contentId = data.getIntExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), 0);
            PlayContent aPlayableContent = AppConfig.getInstance().getPlayContent(contentId);
            tryPlayMedia();
            if (aPlayableContent != null) {
                // Request codes 200 and 500 always start playback. For 300 and 400, a pending deep
                // link shows the cast dialog instead.
                switch (requestCode) {
                    case 200:
                    case 500:
                        AppLogger.d(TAG, "Caling Episode Plauy");
                        startVideoPlaybackMain(aPlayableContent, getSuggestedPlayerSize(aPlayableContent));
                        break;
                    case 300:
                    case 400:
                        AppLogger.println(TAG + " in onActivityResult REQUEST_NO_LOGIN_PLAY");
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
        } else if (resultCode == 2111) {
            AppLogger.println(TAG + "  and in resultCode == WizardActivity.RESULT_CANCEL_FROM_DEEP_LINK");
            closeWizardUnathenticated = true;
        }
    }

    @Override
    public void onCaptionUpdated(String text) {
        AppLogger.d(TAG, "onCap " + text);
        setCaptionText(text);
    }

    /**
     * Text is interpreted as HTML and always set on the UI thread. A null caption view makes this
     * a no-op.
     */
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

    /**
     * Posts to the UI thread because the hide call comes from the Timer thread scheduled in
     * displayCCButton.
     */
    private void toggleAuxButtons(final boolean toggleOn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toggleOn) {
                    auxButtons.setVisibility(View.VISIBLE);
                } else {
                    // Hide the navigation bar together with the buttons
                    View decorView = getWindow().getDecorView();
                    // setSystemUiVisibility replaces all system UI flags, so any other flags set
                    // earlier are cleared here.
                    int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    decorView.setSystemUiVisibility(uiOptions);
                    auxButtons.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Does nothing unless the player is currently playing. The route button is GONE outside full
     * screen. In full screen it is INVISIBLE when no second screen is available, which keeps its
     * layout space.
     */
    private void displayCCButton() {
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
        ccToggleButton.setChecked(false);
        // A single space is used to blank the caption line.
        setCaptionText(" ");
    }

    @Override
    protected void afterUpgradeCheck() {
    }

    /**
     * Caches the duration and resizes to the stored player size before the loading dialog is
     * dismissed.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (mVideoView != null) {
            duration = mVideoView.getDuration();
        }
        AppLogger.d(TAG, "Video W,H " + mediaPlayer.getVideoWidth() + ", " + mediaPlayer.getVideoHeight());
        resizeVideoPlayer(playerSize);
        dismissLoadingDialog();
    }

    /**
     * Any failure, including a null video view, yields 0 rather than an exception.
     */
    public int getCurrentPosition() {
        int resumePoint = 0;
        try {
            resumePoint = mVideoView.getCurrentPosition();
        } catch (Exception ex) {
            AppLogger.d(TAG, "Failed to get resume point in onStartBuffer " + ex);
        }
        return resumePoint;
    }

    /**
     * The content's own media id takes priority. Otherwise the first preview is used.
     */
    private void tryPlayMedia() {

        PlayContent playableContent = null;
        if (mPlayContent.getMediaId() != null) {
            playableContent = mPlayContent;
        } else {
            List<PlayContent> previews = mPlayContent.getPreviewsList();
            if (previews != null && !previews.isEmpty()) {
                Iterator<PlayContent> previewIter = previews.iterator();
                playableContent = previewIter.next();
            } else {
                showMessage("Error", "Unable to find the content");
            }
        }
        startVideoPlayback(playableContent, getSuggestedPlayerSize(playableContent));
    }

    /**
     * A null view is ignored. The view must already have layout params, because they are modified
     * in place.
     */
    public static void setImageViewSize(ImageView imageView, int width, int height) {
        if (imageView != null) {
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            imageView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onLogout() {
        if (affiliateImageView != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 4 is View.INVISIBLE.
                    affiliateImageView.setVisibility(4);
                    refreshAffiliateLogo();
                }
            });
        }
        restartActivity();
        tryRefreshDataForSashUpdate(true);
        invalidateOptionsMenu();

    }

    @Override
    public void onLogin() {
        tryRefreshDataForSashUpdate(true);
        refreshAffiliateLogo();
        invalidateOptionsMenu();
    }

    private void refreshAffiliateLogo() {
        final MvpdAffiliate affiliate = ((ApplicationHelper) getApplication()).restoreAffiliate();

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
                            // The site is opened only when some activity can handle the intent,
                            // which avoids ActivityNotFoundException.
                            List<ResolveInfo> activities = getPackageManager().queryIntentActivities(browserIntent, 0);
                            if (activities.size() > 0) {
                                startActivity(browserIntent);
                            }
                        }

                    }

                });

                // The logo is loaded only while online. Otherwise a connection-lost message is
                // shown and the view keeps whatever image it had.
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

    /**
     * Any lookup failure yields "", so callers such as the Twitter share may receive empty text.
     */
    private String getTxtStr(int ttextID) {
        String text = "";
        try {
            text = com.lormevio.d3.android.common.util.TextUtils.getString(getApplicationContext(), ttextID);
        } catch (Exception e) {
        }

        return text;
    }

    @Override
    public PlayContent getCurrentPlayContent() {
        return mPlayContent;
    }

    /**
     * Pauses only on API 19 and above and only while the video is playing. The flag records that
     * this dialog caused the pause.
     */
    @Override
    public void onCastDialogShow() {
        if (Build.VERSION.SDK_INT >= 19 && mVideoView != null && mVideoView.isPlaying()) {
            mCoreMediaPlayer.pause();
            isVideoViewPaused = true;
            mVideoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Resumes only when the dialog was cancelled and this activity had paused playback. The video
     * view is shown again either way.
     */
    @Override
    public void onCastDialogClose(boolean isCancelled) {
        if (Build.VERSION.SDK_INT >= 19 && mVideoView != null && isVideoViewPaused) {
            if (isCancelled) {
                mCoreMediaPlayer.resume();
                showLoadingDialog();
                isVideoViewPaused = false;
            }
            mVideoView.setVisibility(View.VISIBLE);
        }
    }
}
