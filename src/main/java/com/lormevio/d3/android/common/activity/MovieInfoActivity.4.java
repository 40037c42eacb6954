package com.lormevio.d3.android.common.activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.ToggleButton;
import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.cast.exception.ConnectionException;
import com.lormevio.d3.android.common.cast.exception.TransientConnectionException;
import com.lormevio.d3.android.common.components.CastMediaDialogFactory;
import com.lormevio.d3.android.common.components.EpisodeViewListener;
import com.lormevio.d3.android.common.components.ExtrasView;
import com.lormevio.d3.android.common.components.LoginStateListener;
import com.lormevio.d3.android.common.mediaplayer.CoreMediaPlayer;
import com.lormevio.d3.android.common.mediaplayer.PlaylistController;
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
import com.lormevio.d3.android.common.util.ImageHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.Toolkit;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.ParentalControl;
import com.lormevio.d3.coresdk.android.api.response.Platform;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.drm.DrmManager;
import com.lormevio.d3.coresdk.android.drm.DrmManagerFactory;
import com.lormevio.d3.coresdk.android.reporting.managers.MixpanelReporting;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.JsonObject;
import com.alroto.android.control.PlayListAddRemoveControl;
import com.alroto.android.control.PlayListControl;
import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppLogger;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

/**
 * Movie details screen that plays content in one of three ways: casting to a connected second
 * screen, launching a full-screen landscape player on normal or small screens, or playing in an
 * embedded player. It also reports playback and checks parental controls.
 */
public class MovieInfoActivity extends BaseActionBarActivity
        implements PlaylistListener, ExtrasView.ExtrasViewListener, EpisodeViewListener,
                   ClosedCaptionListener, MediaPlayer.OnPreparedListener, MediaPlayerReportingMonitor.MediaPlayerReportingMonitorDataSource,
                   LoginStateListener, CastMediaDialogFactory.DialogListener, PlayListAddRemoveControl.OnPlayListAddRemoveListener,
                   PlayListControl.OnControlClickedListener {

    /**
     * One-shot resume point in seconds-or-units as set by callers. Only a positive value is passed
     * to the landscape player, and it is cleared once used so a later launch does not reuse it.
     */
    static int overrideResumePoint;
    private static int playerSize;

    private boolean isNormalOrSmallScreen;
    private long mSecondScreenPlayTimeStamp;

    public static boolean isPlayerVisible;

    private PlaylistController playlistController;
    private ToggleButton ccToggleButton;
    private ConvivaHelper convivaHelper;
    private CoreMediaPlayer mCoreMediaPlayer;
    private PlayContent mCurrentRequestedPlayContent;
    private PlayContent mPlayContent;
    private DLPlaybackHttpRequest mPlaybackHttpRequest;
    private VideoPlayerView mVideoView;
    private String percent;
    private AsyncTask<Boolean, Void, Void> playbackAPIAsyncTask;
    private String playbackURL;
    private boolean retryModeUsingSBR;
    private String sessionId;

    static boolean EA_STARTED_FROM_MIA = false;
    private int bufferingCount = 0;
    private String pageName = "";
    private int duration = 0;

    /**
     * Casting takes priority over local playback whenever a second screen is connected. Only the
     * cast path is throttled against repeated taps.
     */
    private void playMedia(PlayContent aPlayableContent, int aPlayerSize) {

        if (secondScreenController != null && secondScreenController.isConnected()) {

            // A tap that is blocked here starts nothing, and no error is shown.
            if (!isFrequentPlayDetected())
                startPlaybackOnSecondScreen(aPlayableContent, mPlayContent);

        }

        else  {

            if (isNormalOrSmallScreen) {
                isPlayerVisible = false;

                dismissLoadingDialog();

                mCurrentRequestedPlayContent = aPlayableContent;
                Intent intent = new Intent(this, LandscapeMediaPlayerActivity.class);
                // Set before the activity starts so the player sees it from its first lifecycle
                // callback.
                LandscapeMediaPlayerActivity.insideApp = true;
                intent.putExtra(LandscapeMediaPlayerActivity.EXTRAS.PAGENAME.name(), pageName);
                intent.putExtra(LandscapeMediaPlayerActivity.EXTRAS.PLAYBACK_URL.name(), aPlayableContent.getMediaId());
                intent.putExtra(LandscapeMediaPlayerActivity.EXTRAS.DRM_SCHEME.name(), DrmManager.DRMScheme.Widevine.name());
                intent.putExtra(LandscapeMediaPlayerActivity.EXTRAS.CONTENT_TYPE.name(), aPlayableContent.getContentType());
                intent.putExtra(LandscapeMediaPlayerActivity.EXTRAS.SHORT_NAME.name(), (aPlayableContent.getTitleBrief()));
                intent.putExtra(LandscapeMediaPlayerActivity.EXTRAS.SERIES_NAME.name(), (aPlayableContent.getSeriesName()));

                intent.putExtra(LandscapeMediaPlayerActivity.EXTRAS.ALT_ID.name(), String.valueOf(aPlayableContent.getScheduledItemId()));
                intent.putExtra(LandscapeMediaPlayerActivity.EXTRAS.PLAY_CONTENT.name(), aPlayableContent.getContentId());
                // mPlayContent must already be loaded here, because its id is read without a null
                // check.
                intent.putExtra(LandscapeMediaPlayerActivity.EXTRAS.PARENT_PLAY_CONTENT.name(), mPlayContent.getContentId());
                // A value of 0 or less means no override, and the player is launched without
                // RESUME_POINT.
                if (overrideResumePoint > 0) {
                    intent.putExtra(LandscapeMediaPlayerActivity.EXTRAS.RESUME_POINT.name(), overrideResumePoint);
                    overrideResumePoint = 0;
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivityForResult(intent, 7000);
            }

            else {

                AppLogger.i(TAG, "Show video Player");

                // Display video player to start playback.
                if (!isPlayerVisible) {
                    showVideoPlayer(true);
                }

                playerSize = aPlayerSize;

                AppLogger.i(TAG, "Show loading");
                // Display loading.
                showLoadingDialog();

                // If video media player is in progress, then stop and reset in order to set-up a new episode.
                if (playlistController.isPlaying()) {
                    try {
                        // Any failure while computing the percentage is reported as "0" rather
                        // than skipping the report.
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

                    // Reset even when no report was sent, so the count never carries over into the
                    // next item.
                    bufferingCount = 0;
                }
                // Stop ConvivaHelper session.
                stopConvivaSession();

                // Stop playback.
                playlistController.stopPlayback();

                // Turn off captions.
                resetCaptions();
                // After the reset, the toggle is synced with the stored caption preference.
                ccToggleButton.setChecked(getCCState());

                // Get the credentials.
                UserSecurity userSecurity = ((ApplicationHelper) getApplication()).getCachedUserSecurity();
                AppLogger.i(TAG, " userSecurity  " + userSecurity);

                // Retrieve the playback URL to initiate playback.
                String playbackURL = aPlayableContent.getMediaId();
                // With no media id, no request is made and startPlayback is not called.
                if (playbackURL != null) {
                    mPlaybackHttpRequest = getDLPlaybackHttpRequest(userSecurity, playbackURL, aPlayableContent.getContentTypeEnum(), aPlayableContent.getScheduledItemId());
                    AppLogger.i(TAG, " mPlaybackHttpRequest  " + mPlaybackHttpRequest);
                    String portalKey = Toolkit.getInstance().getPortalKey();
                    // Forces SBR when the device lacks OS DRM support for this portal key.
                    boolean forceSBRMode = !DrmManagerFactory.deviceSupportsOSDrm(this, portalKey);
                    // Each new item starts without the SBR retry state of the previous one.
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
        // Returns true when the previous call was under 1.5 s ago.
        boolean frequentPlayDetected = false;
        long currentTimestamp = System.currentTimeMillis();
        // Math.abs also treats a clock that moved backwards by under 1.5 s as frequent. The first
        // call compares against 0, so it is never frequent.
        if (Math.abs((currentTimestamp - mSecondScreenPlayTimeStamp ) ) < 1500)
            frequentPlayDetected = true;
        // The stamp is updated even on blocked calls. Taps at 0, 1.0 and 2.0 s therefore block
        // both later taps, since each gap is 1.0 s.
        mSecondScreenPlayTimeStamp = currentTimestamp;
        return frequentPlayDetected;
    }

    private String getLicenseMessage(String licenseToken) {
        String drmServerURL =
                ResourceManager.getResourceString(this, "drmServerURL");
        // Every "widevine" in the configured URL is replaced with "playready".
        String replacedURL = drmServerURL.replaceAll("widevine", "playready");
        try {
            // The token is URL-encoded so characters such as '+', '/' and '=' survive in the query
            // string. UTF-8 is always supported, so the raw-token fallback is not reached in
            // practice.
            licenseToken = URLEncoder.encode(licenseToken, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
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
        // String.replace swaps every literal "/v1" in the URL for "/v2".
        url = url.replace("/v1", "/v2");
        String credentials = "";

        if (userSecurity != null) {
            // Builds a Basic auth value from "userId:password". NO_WRAP keeps it on one line, e.g.
            // "u:p" encodes to "dTpw". Without user security, the credentials stay empty.
            String base64encoded = Base64.encodeToString((userSecurity.getUserID() + ":" + userSecurity.getShortLivedPassword()).getBytes(), Base64.NO_WRAP);
            credentials = "Basic " + base64encoded;
        }
        JsonObject valueObj = new JsonObject();
        valueObj.addProperty("MediaId", aPlayableContent.getMediaId());
        valueObj.addProperty("Credentials", credentials);
        valueObj.addProperty("Url", url);

        JsonObject message = new JsonObject();
        message.addProperty("type", "keepalive");
        // Keepalive is required when the user is signed in or the item is free. It is false only
        // for a signed-out user on paid content.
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
        // A preview is identified by its parent's content id, not its own.
        int mediaId = (playContent.getContentTypeEnum() == PlayContent.ContentType.PREVIEW) ? aTopPlayContent.getContentId() : playContent.getContentId();
        int type;
        // The media type follows the top-level content, so an episode or bonus item under a series
        // is sent as a TV show.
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
        // A season or episode number of 0 is treated as absent and left out. Episode numbers are
        // set only for EPISODE items.
        if (playContent.getSeasonNumber() != 0)
            mediaMetadata.putInt(MediaMetadata.KEY_SEASON_NUMBER, playContent.getSeasonNumber());
        if (playContent.getContentTypeEnum() == PlayContent.ContentType.EPISODE)
            if (playContent.getOrder() != 0)
                mediaMetadata.putInt(MediaMetadata.KEY_EPISODE_NUMBER, playContent.getOrder());
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE, "");
        mediaMetadata.putString("captionsUrl", getCaptionsURL(dlPlayback.captions, "DFXP"));
        // The studio comes from the screen's content (mPlayContent), not from the item being cast.
        mediaMetadata.putString(MediaMetadata.KEY_STUDIO, mPlayContent.getStudio() != null? mPlayContent.getStudio():"");

        String url = dlPlayback.playbackURL;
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
        // The first caption whose type matches (ignoring case) wins. Null or empty input gives "".
        if (captions != null && captions.length > 0 && captionsType != null) {
            for (DLPlaybackHttpRequest.DLPlayback.Captions caption : captions) {
                if (captionsType.equalsIgnoreCase(caption.type)) {
                    return caption.captionUrl;
                }
            }
        }
        return "";
    }

    private String getTitleForSecondScreen(PlayContent playContent, PlayContent aTopPlayContent) {
        String releaseTitle = playContent.getTitle();
        // Only bonus or preview items under a series get a prefixed title, e.g. series "Show",
        // season 2, bonus "Trailer" gives "Show S2: Trailer". With season 0 it gives "Show
        // Trailer".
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

        // Casting happens in the callback, after the playback API returns the URL, license token
        // and session id.
        final DLPlaybackHttpRequest request = new DLPlaybackHttpRequest(userSecurity, requestProvider,null, new DLPlaybackCallback() {

            @Override
            public void onRequestSuccess(DLPlaybackHttpRequest.DLPlayback dlPlayback) {
                AppLogger.e("GCAST " + TAG, "DlPlayback " + dlPlayback.playbackURL);
                EA_STARTED_FROM_MIA = true;
                String licenseMessage = getLicenseMessage(dlPlayback.licenseToken);
                String keepAliveMessage = getKeepAliveMessage(aPlayableContent, dlPlayback.sessionId);
                // To fetch saved session id and play on remote media
                String castSessionId = secondScreenController.getSessionId();
                JSONObject analytics = MixpanelHelper.getHelperInstance().preparePropertiesForReceiver(aPlayableContent, mPlayContent, castSessionId, dlPlayback.resumePointSeconds);
                MediaInfo mediaInfo = getMediaInfo(aPlayableContent, aTopPlayContent, dlPlayback, analytics);
                try {
                    // License and keepalive messages are sent before the cast controller starts
                    // the media. If any send fails, the Conviva initiate event is skipped and the
                    // error goes to Mixpanel.
                    SecondScreenController.getInstance().sendMessage(licenseMessage);
                    SecondScreenController.getInstance().sendMessage(keepAliveMessage);
                    // The resume point is converted from seconds to ms.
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
                showChromecastPlaybackError(d3apiError.errorMessage);
            }
        });

        playbackAPIAsyncTask = new AsyncTask<Boolean, Void, Void>() {
            @Override
            protected Void doInBackground(Boolean... forceSBR) {
                // The portal name is the enum name of the connected device's type.
                String portalName = secondScreenController.getConnectedDevice().getDeviceType().name();
                request.startPlayback(aPlayableContent.getMediaId(), portalName);
                return null;
            }


            @Override
            protected void onCancelled() {
                mPlaybackHttpRequest.cancel();
                super.onCancelled();
            }
        };
        playbackAPIAsyncTask.execute(false, null, null);
    }

    private void startPlayback(final PlayContent aPlayableContent, boolean forceSBRMode) {
        if (mCoreMediaPlayer != null) {
            // Stops the heartbeat of the previous item before a new playback request starts.
            mCoreMediaPlayer.stopHeartBeatUpdate();
        }

        mCurrentRequestedPlayContent = aPlayableContent;

        playbackAPIAsyncTask = new AsyncTask<Boolean, Void, Void>() {
            @Override
            protected Void doInBackground(Boolean... forceSBR) {
                // forceSBR[0] is the first argument passed to execute below.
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
        // SBR is used if either the device lacks OS DRM support or the app has SBR forced.
        playbackAPIAsyncTask.execute(forceSBRMode || ((ApplicationHelper) getApplication()).isForcedSBR(), null, null);
    }

    /**
     * Returns true (allowed) when the rating is null, when no controls are loaded, or when no
     * control matches. Movie controls are searched first, then TV controls, and the first match
     * decides.
     */
    private boolean checkParentalControl(String rating) {
        boolean status = true;
        List<ParentalControl> mMovieControls;
        List<ParentalControl> mTvControls;
        boolean bMovie = false;

        updateParentalControls();

        mMovieControls = ((ApplicationHelper) getApplicationContext()).getMovieParentalControls();
        mTvControls = ((ApplicationHelper) getApplicationContext()).getTvParentalControls();

        if (null != rating) {
            if ((mMovieControls == null) && (mTvControls == null)) {
                // The error dialog is shown, but the result stays true.
                showServerErrorDialog(com.lormevio.d3.android.common.util.TextUtils.getString(getApplicationContext(), R.string.parental_controls_error));
            } else {
                if (mMovieControls != null) {
                    for (ParentalControl parentalControl : mMovieControls) {
                        // Matching ignores case and hyphens, so "PG-13" matches "pg13".
                        if (parentalControl.getRating().equalsIgnoreCase(rating) || parentalControl.getRating().replaceAll("-", "").equalsIgnoreCase(rating.replaceAll("-", ""))) {
                            status = parentalControl.isContentEnabled();
                            AppLogger.d(TAG, "CODE " + status);
                            bMovie = true;
                            break;
                        }
                    }
                }
                // TV controls are consulted only when no movie control matched the rating.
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
}
