package com.lormevio.d3.android.common.activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Message;
import android.support.v7.app.MediaRouteButton;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.lormevio.d3.android.common.cast.SecondScreen;
import com.lormevio.d3.android.common.cast.listener.SSApplicationListener;
import com.lormevio.d3.android.common.cast.listener.SSConnectionListener;
import com.lormevio.d3.android.common.cast.listener.SSErrorListener;
import com.lormevio.d3.android.common.components.CastMediaDialogFactory;
import com.lormevio.d3.android.common.components.EpisodeViewEncore;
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
import com.lormevio.d3.android.program.R;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;
import com.alroto.android.control.PlayListAddRemoveControl;
import com.alroto.android.control.PlayListControl;
import com.alroto.android.core.WeakReferenceHandler;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.PlayContentArray;
import com.alroto.android.service.response.ContentDetailsResponse;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.AppLogger;
import java.util.List;

public class MovieInfoActivity extends BaseActionBarActivity implements PlaylistListener,
        ExtrasView.ExtrasViewListener, EpisodeViewListener,
        ClosedCaptionListener, MediaPlayer.OnPreparedListener,
        MediaPlayerReportingMonitor.MediaPlayerReportingMonitorDataSource, LoginStateListener,
        CastMediaDialogFactory.DialogListener, PlayListAddRemoveControl.OnPlayListAddRemoveListener,
        PlayListControl.OnControlClickedListener {

    public enum EXTRAS {
        CONTENT_ID, EPISODE_ID, AUTOPLAY_CONTENT_ID, AUTOPLAY_FLAG, AUTOPLAY_SIZE, PAGENAME, IS_COLLECTION, RESUME_POINT;
    }

    private enum DeviceException {
        SBR_UNSUPPORTED, PLAYBACK_UNSUPPORTED;
    }

    /**
     * Maps an episode content id to whether its row is expanded. Missing ids count as collapsed.
     */
    SparseBooleanArray expandedItems = new SparseBooleanArray();

    private PlayContent mPlayContent;
    private PlayContent mCurrentRequestedPlayContent;
    private ListView episodeList;
    private ToggleButton ccToggleButton;
    private MediaRouteButton playerMediaRouteButton;

    private VideoPlayerView mVideoView;
    private CoreMediaPlayer mCoreMediaPlayer;

    private AsyncTask<Boolean, Void, Void> playbackAPIAsyncTask;

    private boolean isNormalOrSmallScreen;

    private PlaylistController playlistController;
    private boolean mAutoPlay;
    private int mAutoPlayMediaId;
    private int mAutoPlayScreenSize = 1;

    private boolean isVideoViewPaused = false;

    private class SecondScreenListener implements SSConnectionListener, SSApplicationListener, SSErrorListener {

        @Override
        public void onSecondScreenAvailabilityChanged(boolean availabilityStatus) {
            // Posting runs the layout and visibility changes on the view's UI thread, whatever
            // thread the callback arrives on.
            playerMediaRouteButton.post(new Runnable() {
                @Override
                public void run() {
                    // The route button is stretched to fill its parent only when ccToggleButton
                    // exists.
                    if (ccToggleButton != null) {
                        ViewGroup.LayoutParams layoutParams = playerMediaRouteButton.getLayoutParams();
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        playerMediaRouteButton.setLayoutParams(layoutParams);
                    }
                    // Outside full screen the button is GONE and takes no space. In full screen it
                    // keeps its space and is INVISIBLE while no device is available.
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
                if (mVideoView.isPlaying() || mVideoView.isPaused() ) {
                    // Resumes only when isVideoViewPaused is set. The flag is cleared so a later
                    // failure does not resume again.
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
            // Local playback is paused and the busy indicator shown while the cast session is set
            // up. onApplicationConnected or onFailed ends this state.
            if (mVideoView != null) {
                if (mVideoView.isPlaying() || mVideoView.isPaused()) {
                    mVideoView.pause();
                    displayBusy(true);
                }
            }
        }

        @Override
        public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
            if (mVideoView != null) {
                if (mVideoView.isPlaying() || mVideoView.isPaused()) {
                    // Order matters here: the reporting session is stopped and the playback
                    // request task cancelled before local playback stops, and only then is the
                    // same content handed to the second screen. Nothing happens unless local video
                    // is playing or paused.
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

    class NameValue {
        public String name;
        public String value;

        public NameValue(String aName, String aValue) {
            name = aName;
            value = aValue;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    class EpisodeAdapter extends ArrayAdapter<PlayContent> {

        private int firstElement;
        private List<Integer> newSection;
        private int seasonCount = -1;

        public EpisodeAdapter(final Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        public void setNewSection(final List<Integer> aNewSection) {
            newSection = aNewSection;
            // With no sections firstElement is 0, so a separator is hidden only for section starts
            // or an item whose content id is 0.
            firstElement = newSection == null || newSection.isEmpty() ? 0 : newSection.get(0);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Rows are recycled; a new episode view is built only when none is offered.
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
            // Section starts and the first element get no separator. Headers appear only at
            // section starts, and only when there is more than one season.
            boolean isFirstElement = firstElement == pContent.getContentId();
            boolean isNewSection = newSection != null && newSection.contains(pContent.getContentId());
            EpisodeViewInterface episode_view = (EpisodeViewInterface) (EpisodeViewInterface) view;
            episode_view.setShowThumbnail(pContent.isOriginal());
            episode_view.setShowHeader(hasMultipleSeasons() ? isNewSection : false);
            episode_view.setShowEpisodeSeparator(isFirstElement || isNewSection ? false : true);
            populateEpisodeView(episode_view, pContent);

            // Expansion state is looked up by content id, so a recycled row gets the state of the
            // item it now shows.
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
            // Contributor hyperlinks are added only on screens larger than normal.
            if (!isNormalOrSmallScreen) {
                createContributorHyperlinks(episodeRow.getStarringTextView(), cursorContentItem.getActors());
            }
        }

        private boolean hasMultipleSeasons() {
            // -1 means not yet computed. The result is cached for the adapter's lifetime, so later
            // changes to mPlayContent's children are not seen. Seasons are counted only when the
            // first child is a SEASON.
            if (seasonCount == -1) {
                List<PlayContent> lPlayContentList = mPlayContent.getChildContentList();
                if (lPlayContentList != null && !lPlayContentList.isEmpty()
                        && lPlayContentList.get(0).getContentTypeEnum() == PlayContent.ContentType.SEASON) {
                    seasonCount = lPlayContentList.size();
                } else {
                    seasonCount = 0;
                }
            }
            return seasonCount > 1;
        }
    }

    /**
     * Counts outstanding tasks and starts autoplay when the count drops to exactly zero. With a
     * count of 2, the first report leaves 1 and the second fires autoplay. A report at zero goes
     * to -1 and never fires. The methods are synchronized so each completion decrements once.
     */
    private class AutoPlayController {
        private int pendingTaskCount = 0;

        public AutoPlayController(int count) {
            pendingTaskCount = count;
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
         * Runs while the reportTaskComplete lock is held, on the thread that reported. mAutoPlay
         * is cleared only after playback has been started.
         */
        private void initiateAutoPlay() {
            PlayContent lPlayableContent = fetchPlayableContent(mPlayContent, mAutoPlayMediaId);
            startVideoPlayback(lPlayableContent, mAutoPlayScreenSize);
            mAutoPlay = false; // reset the autoplay flag
        }

    }

    private static class MsgHandler extends WeakReferenceHandler<MovieInfoActivity> {

        public MsgHandler(MovieInfoActivity reference) {
            super(reference);
        }

        @Override
        protected void handleMessage(MovieInfoActivity reference, Message msg) {
            switch (msg.what) {
                case 110:
                    ContentDetailsResponse lCDResponse = (ContentDetailsResponse) msg.obj;

                    PlayContentArray pca = lCDResponse.getPlayContentArray();

                    if (pca != null) {
                        List<PlayContent> pContentList = pca.getPlayContents();

                        // mPlayContent is replaced and persisted only when exactly one item comes
                        // back. An empty or multi-item result leaves it unchanged.
                        if (pContentList != null && pContentList.size() == 1) {
                            reference.mPlayContent = pContentList.get(0);

                            reference.persistPlayContent(reference.mPlayContent);
                        }
                    }
                    break;
                // The remaining codes are only logged; any other code is ignored.
                case 111:
                    AppLogger.log(reference.TAG, "CONTENT_DETAILS_REQUEST_ERROR", 4);
                    break;
                case 122:
                    AppLogger.println(reference.TAG + " ServiceConstants.ADD_TO_PLAYLIST_COMPLETE");
                    break;
                case 123:
                    AppLogger.println(reference.TAG + " ServiceConstants.ADD_TO_PLAYLIST_ERROR");
                    break;
                case 124:
                    AppLogger.println(reference.TAG + " ServiceConstants.DELETE_FROM_PLAYLIST_COMPLETE");
                    break;
                case 125:
                    AppLogger.println(reference.TAG + " ServiceConstants.DELETE_FROM_PLAYLIST_ERROR");
                    break;
            }
        }
    }

    private class PlayContentPersister extends
            AsyncTask<PlayContent, Integer, Boolean> {
        private PlayContent content;

        @Override
        protected Boolean doInBackground(PlayContent... params) {
            // Content is stored only when exactly one item is passed. The task returns true either
            // way.
            if (params != null && params.length == 1) {
                content = params[0];
                AppConfig.getInstance().setPlayContent(content);
            }

            return true;
        }
    }

    /**
     * Holds the episode list together with the content ids that start a new section.
     */
    static class EpisodeListContainer {
        List<PlayContent> episodeList;
        List<Integer> newSections;
    }
}
