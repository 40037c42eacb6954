package com.lormevio.d3.android.common.activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.lormevio.d3.android.common.components.CastMediaDialogFactory;
import com.lormevio.d3.android.common.components.EllipsizedFontAwareTextView;
import com.lormevio.d3.android.common.components.EpisodeViewInterface;
import com.lormevio.d3.android.common.components.EpisodeViewListener;
import com.lormevio.d3.android.common.components.ExtrasView;
import com.lormevio.d3.android.common.components.LoginStateListener;
import com.lormevio.d3.android.common.fragment.LoadingDialogFragment;
import com.lormevio.d3.android.common.mediaplayer.PlaylistListener;
import com.lormevio.d3.android.common.mediaplayer.VideoPlayerView;
import com.lormevio.d3.android.common.mediaplayer.closedcaption.ClosedCaptionListener;
import com.lormevio.d3.android.common.reporting.MediaPlayerReportingMonitor;
import com.lormevio.d3.android.common.reporting.MovieInfoReportingHelper;
import com.lormevio.d3.android.common.reporting.ReportingEventHelper;
import com.lormevio.d3.android.common.reporting.ReportingUtil;
import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.ImageHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.squareup.picasso.Picasso;
import com.alroto.android.control.PlayListAddRemoveControl;
import com.alroto.android.control.PlayListControl;
import com.alroto.android.model.Person;
import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppLogger;
import java.util.Collection;
import java.util.Iterator;

public class MovieInfoActivity extends BaseActionBarActivity implements PlaylistListener, ExtrasView.ExtrasViewListener, EpisodeViewListener,
        ClosedCaptionListener, MediaPlayer.OnPreparedListener, MediaPlayerReportingMonitor.MediaPlayerReportingMonitorDataSource, LoginStateListener,
        CastMediaDialogFactory.DialogListener, PlayListAddRemoveControl.OnPlayListAddRemoveListener, PlayListControl.OnControlClickedListener {

    public static int MINIMIZED_PLAYER = 0;
    private static int playerSize;
    private static int clickedEpisodePos;
    protected boolean fullScreen;
    protected String url = "";
    public static boolean isPlayerVisible;
    private boolean isNormalOrSmallScreen;
    private VideoPlayerView mVideoView;
    private TextView mCaptionText;
    private ListView episodeList;
    private ViewGroup episodeListHeader;
    private PlayContent mPlayContent;
    private RelativeLayout floatingPlayer;
    private String pageName = "";
    private boolean isCollection;
    private ToggleButton ccToggleButton;
    private boolean isUserLoggedIn = false;
    private ProgressBar progressBar;
    private LoadingDialogFragment loadingDialogFragment;
    private Object LOCK = new Object();

    /**
     * Resize the video player for the displayed video
     */
    private void resizeVideoPlayer(int requestedScreenSize) {
        // Only a visible player on a screen that is not normal or small is moved. Otherwise
        // playerSize keeps its previous value and the layout is untouched.
        if (isPlayerVisible && !isNormalOrSmallScreen) {
            playerSize = requestedScreenSize;

            int x = 0, y = 0, w = 0, h = 0;
            if (isFullScreen()) {
                getSupportActionBar().hide();
                // Set the player view overlaying the action bar
                Display display = getWindowManager().getDefaultDisplay();
                // When a soft button bar has height, it is hidden and its height is added to the
                // display height so the player covers that area too. Example: display height 1200
                // and bar 96 give h = 1296.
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
                if (episodeListHeader != null) {
                    rect = episodeListHeader.findViewById(R.id.movie_detail_container);
                    // A details container with width 0 has not been laid out yet, so the player
                    // box inside the episode list header is used instead.
                    if (rect.getWidth() == 0) {
                        rect = episodeListHeader.findViewById(R.id.playerBox);
                    }
                    rect.getLocationInWindow(playerPos);
                    rect.getLocationInWindow(displayRect);
                } else {
                    // Without an episode list header, the player box is preferred, with the
                    // details container as the fallback when the box is missing or has width 0. If
                    // neither is found, the position stays at 0,0 and the size is 0 by 0.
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

                // The top margin is the window y of the player box minus the window y of
                // movie_info1, or minus 0 when that view is absent. Example: box at 400 and
                // movie_info1 at 150 give a top margin of 250.
                int offset = getTopOffset();
                AppLogger.d(TAG, "Top offset  " + offset);

                x = playerPos[0];
                y = (playerPos[1]) - offset;
                w = rect == null ? 0 : rect.getWidth();
                h = rect == null ? 0 : rect.getHeight();


                ccToggleButton.setBackgroundResource(R.drawable.cc_icon_small);
                mCaptionText.setTextSize(20);
            }

            Rect f = new Rect(x, y, w, h);
            AppLogger.d(TAG, "Player  " + f.toShortString());
            // The player is placed with margins, so floatingPlayer's parent must be a
            // RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);

            layoutParams.leftMargin = x;
            layoutParams.topMargin = y;

            floatingPlayer.setLayoutParams(layoutParams);

            if (isSeries() && episodeList != null) {
                if (mVideoView != null && !mVideoView.isPlaying()) { // only scroll to the clicked episode while the player is not playing
                    AppLogger.d(TAG, "Smooth scroll to pos");
                    // clickedEpisodePos is static and set by the last episode play click; until
                    // then it is 0.
                    episodeList.smoothScrollToPosition(clickedEpisodePos);
                }
            }
            displayCCButton();
        }

    }

    /**
     * Window y of movie_info1, or 0 when the layout has no such view.
     */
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

    /**
     * Full screen is stored as playerSize 1; any other value places the player over its box.
     * playerSize is static, so the last requested size is shared by every instance of this
     * activity.
     */
    private boolean isFullScreen() {
        return (playerSize == 1);
    }

    /**
     * A null string does nothing and leaves the current text in place, unlike the SpannableString
     * overloads, which clear it.
     */
    private void setText(int txtViewId, String str, boolean isHardCaps, boolean isRegularCase) {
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

    /**
     * The view must be an EllipsizedFontAwareTextView, or the cast throws ClassCastException. The
     * case flags are only ever turned on here, never off. Hard caps take precedence over the
     * Movieplex lowercase rule, and Encore regular case applies only when requested. Null text
     * becomes an empty string.
     */
    private void setText(View txtView, SpannableString text, boolean isHardCaps, boolean isRegularCase) {
        if (txtView != null) {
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

    /**
     * Key art is loaded for movies only. Offline, nothing is loaded and the connection-lost
     * message is shown instead.
     */
    private void setKeyArtImage(int imgViewId, int height) {

        ImageView img = (ImageView) findViewById(imgViewId);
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

    /**
     * Visibility depends on login state and resume position. Logged out with a resume position
     * above 0 gives INVISIBLE, which keeps the space. A resume position of 0 or less gives GONE
     * whether logged in or not. Logged in with a resume position above 0 gives VISIBLE. The max is
     * the runtime, and both progress values are the resume position.
     */
    private void setPosterProgress() {
        ProgressBar posterProgress = (ProgressBar) findViewById(R.id.progress_poster);
        this.progressBar = posterProgress;
        if (posterProgress != null) {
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

    /**
     * Loads nothing. Returns the key art URL when the view exists, otherwise an empty string.
     */
    private String setFacebookArtImage(int imgViewId, int height) {

        ImageView img = (ImageView) findViewById(imgViewId);
        String url = "";
        if (img != null) {
            url = ImageHelper.getMoviesDetailKeyArt(mPlayContent.getContentId());
        }
        return url;
    }

    /**
     * Series use the series detail image and everything else uses the movie main image. Offline,
     * the connection-lost message is shown instead.
     */
    private void setStudioArtImage(View img, int height) {
        if (img != null) {
            String url;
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
        if (v != null) {
            v.setVisibility(visibility);
        }
    }

    @Override
    public void showLoadingDialog() {

        // Posted to the UI thread so this can be called from any thread. A dialog is created only
        // when none is held, so repeated calls while one exists do nothing. Exceptions from
        // creating or showing it are logged and dropped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AppLogger.i(TAG, "LoadingDialogFragment Wait for the LOCK");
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
                        AppLogger.i(TAG, "LoadingDialogFragment Error in showing loadingDialogFragment " + ex);

                    }
                    AppLogger.i(TAG, "LoadingDialogFragment Release the LOCK");
                }
            }
        });


    }

    /**
     * The field is cleared only after a successful dismiss, so the next show creates a fresh
     * dialog. If dismiss throws, the old reference is kept.
     */
    private void dismissLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialogFragment != null) {
                    try {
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
        setContributors(txtViewId, contributors, false);
    }

    /**
     * Hyperlinks go into the text view when it exists. On normal or small screens a row is also
     * inflated for each contributor into R.id.cast, which requires a non-null contributors
     * collection.
     */
    private void setContributors(int txtViewId, Collection<Person> contributors, boolean skipDivider) {
        final TextView txtView = (TextView) findViewById(txtViewId);
        if (txtView != null) {
            createContributorHyperlinks(txtView, contributors);
        }
        if (isNormalOrSmallScreen) {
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
                // With skipDivider the last row loses its divider and gets the bottom rounded
                // background. A single contributor added to an empty layout ends up with the top
                // rounded background, because the check below runs after this one.
                if (skipDivider && !it.hasNext()) {
                    View line = castListItem.findViewById(R.id.horizonLine);
                    castListItem.removeView(line);
                    castListItem.setBackgroundResource(R.drawable.bot_rounded_rect);
                }

                if (castLayout != null) {
                    // The first row added to an empty cast layout gets the top rounded background.
                    if (castLayout.getChildCount() == 0) {
                        castListItem.setBackgroundResource(R.drawable.top_rounded_rect);
                    }
                    castLayout.addView(castListItem);
                }
            }
        }
    }

    private void showContributorCollection(int contributorId, String contributorName) {
        final Intent intent = new Intent(this, ContributorCollectionActivity.class);
        intent.putExtra(ContributorCollectionActivity.EXTRAS.CAST_ID.name(), contributorId);
        intent.putExtra(ContributorCollectionActivity.EXTRAS.CAST_NAME.name(), contributorName);
        if (mPlayContent != null) {
            intent.putExtra(WizardActivity.EXTRAS.PLAY_CONTENT_ID.name(), mPlayContent.getContentId());
        }
        startActivity(intent);
    }

    /**
     * MOVIE and EPISODE start full screen (1); every other type starts minimized.
     */
    private int getSuggestedPlayerSize(PlayContent aPlayContent) {
        PlayContent.ContentType contentType = aPlayContent.getContentTypeEnum();
        if (contentType == PlayContent.ContentType.MOVIE || contentType == PlayContent.ContentType.EPISODE) {
            return 1;
        }
        return MINIMIZED_PLAYER;
    }

    @Override
    public void onExtrasPlayClicked(PlayContent aPlayableContent) {

        ApplicationHelper mApplicationHelper = (ApplicationHelper) getApplication();
        boolean loggedIn = mApplicationHelper.isLogin();

        // Locked content (not logged in, not free and not a preview) opens WizardActivity with
        // request code 500 instead of playing. A play-initiated report is sent first, with the
        // page name chosen from what this screen shows. Content that is not in a collection and
        // not a movie sends no report when no provider matches.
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
            startActivityForResult(intent, 500);
        } else {
            // Extras keep the current fullScreen choice rather than the size suggested for the
            // content.
            startVideoPlayback(aPlayableContent, (fullScreen) ? 1 : MINIMIZED_PLAYER);
        }
    }

    @Override
    public void onEpisodePlayClicked(EpisodeViewInterface episodeView) {
        ApplicationHelper mApplicationHelper = ((ApplicationHelper) getApplication());
        boolean loggedIn = mApplicationHelper.isLogin();
        AppLogger.i(TAG, "On Episode Play clicked : isLogin = " + loggedIn);
        PlayContent aPlayableContent = episodeView.getDetails();
        // The episode position is recorded before the login check, so it is updated even when play
        // goes to the wizard. episodeView must be a View inside episodeList.
        clickedEpisodePos = episodeList.getPositionForView((View) episodeView);
        AppLogger.i(TAG, "On Episode Play clicked : isfree = " + aPlayableContent.isFree());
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
            // Episodes use request code 200 and extras use 500, so the two results can be told
            // apart.
            startActivityForResult(intent, 200);
        } else {
            this.startVideoPlayback(aPlayableContent, getSuggestedPlayerSize(aPlayableContent));
        }

    }

    /**
     * The page name follows the type of mPlayContent, not of the argument: movie, then episode,
     * then provider. When nothing matches, a null page name is reported. The argument only gates
     * the report and is passed along.
     */
    private void reportPageViewed(PlayContent aPlayableContent) {
        if (aPlayableContent != null) {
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

}
