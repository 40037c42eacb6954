package com.lormevio.d3.android.common.reporting;

import android.app.Activity;

import com.lormevio.d3.android.common.activity.MovieInfoActivity;
import com.lormevio.d3.android.common.mediaplayer.CoreMediaPlayer;
import com.lormevio.d3.android.common.mediaplayer.CoreMediaPlayerListener;
import com.lormevio.d3.android.common.mediaplayer.PlaylistController;
import com.lormevio.d3.android.common.mediaplayer.PlaylistEntry;
import com.lormevio.d3.android.common.util.PreRollManager;
import com.alroto.android.model.PlayContent;
import com.alroto.android.util.AppLogger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Core Media Player Reporting class.
 * This class registers itself as a listener on the CoreMediaPlayer provided by its data source. It does not
 * track playback times, however it does track scrubbing events. If a preroll is scrubbed the scrub event is reported.
 * <p>
 * Class usage:
 * <p>
 *     Step 1: Create an instance of this class, providing the host activity and a data source.
 *     <code>
 *         this.mediaPlayerReportingMonitor = new MediaPlayerReportingMonitor(this, this);
 *     </code>
 *     <p>
 *     Step 2: When a video player is going to disappear null the video player and tell this class to reset.
 */
public class MediaPlayerReportingMonitor implements CoreMediaPlayerListener {

    /**
     * Media Player Reporting Data Source
     * <p>
     * Interface used to coordinate data between the host application and this class.
     * <p>
     * Usage:
     * See class definition.
     */
    public interface MediaPlayerReportingMonitorDataSource {
        PlaylistController getPlaylistController();
        PreRollManager getPreRollManager();
        CoreMediaPlayer getCoreMediaPlayer();
        String getScreenName();
        PlayContent getCurrentPlayContent();
    }


    private static final String TAG = "MediaPlayerReportingMonitor";

    private PlaylistController playlistController;
    private PlaylistEntry currentPlaylistEntry; // used to track current playlist entry changes
    private PreRollManager preRollManager;
    private CoreMediaPlayer coreMediaPlayer;
    private String screenName;
    private Activity activity;
    protected MediaPlayerReportingMonitorDataSource dataSource;

    public MediaPlayerReportingMonitor(Activity hostActivity, MediaPlayerReportingMonitorDataSource source) {
        this.activity = hostActivity;
        this.dataSource = source;
        if (dataSource != null) {
            CoreMediaPlayer player = dataSource.getCoreMediaPlayer();
            if (player != null) {
                player.addCoreMediaPlayerListener(this);
            }
        }
    }

    /**
     * Removes the listener added in the constructor. The player is looked up again through the
     * data source at this point.
     */
    @Override
    public void finalize() {
        if (dataSource != null) {
            CoreMediaPlayer player = dataSource.getCoreMediaPlayer();
            if (player != null) {
                player.removeCoreMediaPlayerListener(this);
            }
        }
    }

    /**
     * Clears scrub state and the tracked entry. A pending scrub timer is not cancelled here.
     */
    public void reset() {
        this.startScrub = 0;
        this.endScrub = 0;
        this.isScrubbing = false;
        currentPlaylistEntry = null;
    }

    /**
     * Clears the cached references first, so nothing stale survives when dataSource is null.
     */
    private boolean updateFromDataSource() {
        playlistController = null;
        preRollManager = null;
        coreMediaPlayer = null;
        screenName = null;

        if (dataSource != null) {
            playlistController = dataSource.getPlaylistController();
            preRollManager = dataSource.getPreRollManager();
            coreMediaPlayer = dataSource.getCoreMediaPlayer();
            screenName = dataSource.getScreenName();
        }

        return false;
    }

    private boolean isTabletPlayer() {
        return activity instanceof MovieInfoActivity;
    }

    ////////////////////////////////////////////////
    // CoreMediaPlayerListener Public Methods
    ////////////////////////////////////////////////
    @Override
    public void onStart() {
        if (this.updateFromDataSource()) {
            PlaylistEntry entry = this.playlistController.getCurrentPlaylistItem();
            if (entry != null && entry.isPreRoll) {
            } else if (this.currentPlaylistEntry == null || !this.currentPlaylistEntry.uuid.equals(entry.uuid)) {
                this.currentPlaylistEntry = entry;
                if (this.currentPlaylistEntry != null && this.currentPlaylistEntry.isPreRoll) {
                }
            }
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onComplete() {
    }


    ////////////////////////////////////////////////
    // CoreMediaPlayerListener Unused Methods
    ////////////////////////////////////////////////
    @Override
    public void onPrepared() {
    }

    @Override
    public void onBufferBegin() {
    }

    @Override
    public void onBufferComplete() {
    }

    ////////////////////////////////////////////////
    // Scrub Time Updating
    ////////////////////////////////////////////////

    /**
     * Scrub timer.
     */
    private Timer scrubTimer;

    /**
     * Scrub start and end positions in milliseconds.
     */
    private int startScrub = 0;
    private int endScrub = 0;

    /**
     * Is currently scrubbing.
     */
    private boolean isScrubbing = false;

    /**
     * Fires after one second with no seek events, which ends the scrub. Runs on the Timer's
     * thread.
     */
    class ScrubTimerTask extends TimerTask {

        private final Timer timer;

        ScrubTimerTask(Timer timer) {
            this.timer = timer;
        }

        @Override
        public void run() {
            isScrubbing = false;
            // Each Timer is used for a single task, so it is stopped once the task has run.
            timer.cancel();

            // A scrub that never reaches one second (1000 ms) at either end is ignored. For
            // example, a scrub from 200 to 800 ms is not reported.
            if ((startScrub >= 1000 || endScrub >= 1000) && updateFromDataSource()) {
                PlaylistEntry entry = playlistController.getCurrentPlaylistItem();
                if (entry != null && entry.isPreRoll) {
                    reportPreRollScrub(entry);
                }
            }
        }
    }

    protected void resetScrubTimer() {
        if (this.scrubTimer != null) {
            this.scrubTimer.cancel();
        }

        this.scrubTimer = new Timer();
        // Every seek pushes the deadline back by 1000 ms, so a burst of seeks counts as one scrub.
        this.scrubTimer.schedule(new ScrubTimerTask(this.scrubTimer), 1000);
    }

    @Override
    public void onSeekBegin(int position) { // position is in milliseconds
        // Only the first seek of a burst sets the start, keeping the original position across
        // repeated drags.
        if (!this.isScrubbing) {
            this.startScrub = position;
            this.isScrubbing = true;
        }
        this.resetScrubTimer();
    }

    @Override
    public void onSeekComplete(int position) { // position is in milliseconds
        // The timer restarts before endScrub is stored, and each completion overwrites the
        // previous end. For example, seeks 0→5000 then 5000→12000 within a second give start 0 and
        // end 12000.
        this.resetScrubTimer();
        this.endScrub = position;
    }

    private void reportPreRollScrub(PlaylistEntry playlistEntry) {
        String preRollName = preRollManager.getPreRollNameFromEndpoint(playlistEntry.playbackURL);
        // Whole seconds, truncated. For example, 1999 ms becomes 1 and 12000 ms becomes 12.
        int startSecs = this.startScrub / 1000;
        int endSecs = this.endScrub / 1000;
        if (dataSource != null) {
            MovieInfoReportingHelper.getInstance().reportPreRollScrub(dataSource.getCurrentPlayContent(), preRollName, startSecs, endSecs);
            AppLogger.d(TAG, "PREROLL SCRUB: " + preRollName + " from " + startSecs + " to " + endSecs);
        }
    }


}
