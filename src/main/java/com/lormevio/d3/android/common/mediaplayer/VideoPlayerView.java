/*
 * VideoView subclass that tracks prepared, paused and seeking state and passes pause/resume, seek
 * and buffering events to sets of D3MediaPlayer listeners. setOnPreparedListener keeps the
 * caller's listener and registers this view with VideoView instead. When the player is prepared,
 * onPrepared forwards to that listener, attaches this view as seek-complete and info listener on
 * the MediaPlayer, and starts playback. onPrepared does nothing unless a path was first recorded
 * through setVideoPath or setVideoURI. seekTo and onSeekComplete bracket the seeking flag, and
 * onInfo turns buffering start and end codes into listener calls.
 */
package com.lormevio.d3.android.common.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.alroto.android.util.AppLogger;

import java.util.HashSet;
import java.util.Set;

public class VideoPlayerView extends VideoView implements D3MediaPlayer,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener {
    private static final String TAG = VideoPlayerView.class.getSimpleName();

    /**
     * Set only in onPrepared; start() reports a resume to toggle listeners only once this is true.
     */
    private volatile boolean isPrepared = false;
    /**
     * Set by pause(), cleared by start() after preparation and by stopPlayback().
     */
    private boolean isPaused;
    private boolean isSeeking;

    /*
     * Listener supplied by callers; this view registers itself with VideoView
     * and forwards the prepared callback to it.
     */
    private MediaPlayer.OnPreparedListener mPreparedListener;

    /**
     * Last path given to setVideoPath or setVideoURI; onPrepared ignores the callback while this
     * is null or empty.
     */
    private String mVideoPath;

    /**
     * Sets, so adding the same listener twice registers it once, judged by its equals and
     * hashCode.
     */
    private Set<D3MediaPlayer.OnSeekListener> mSeekListenerList = new HashSet<D3MediaPlayer.OnSeekListener>();
    private Set<D3MediaPlayer.OnTogglePlayListener> mTogglePlayListenerList = new HashSet<D3MediaPlayer.OnTogglePlayListener>();
    // Add buffer listener list
    private Set<D3MediaPlayer.OnBufferingListener> mOnBufferListenerList = new HashSet<D3MediaPlayer.OnBufferingListener>();

    public VideoPlayerView(Context context) {
        super(context);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void pause() {
        super.pause();
        isPaused = true;
        // Listeners run after super.pause() and after isPaused is set, so isPaused() already
        // returns true inside onPlayerPause.
        for (OnTogglePlayListener togglListener : mTogglePlayListenerList) {
            togglListener.onPlayerPause();
        }
    }

    @Override
    public void start() {
        super.start();
        // Before onPrepared has run, start() changes no state here and fires no resume callback.
        if(isPrepared){
            isPaused = false;
            for (OnTogglePlayListener togglListener : mTogglePlayListenerList) {
                togglListener.onPlayerResume();
            }
        }
    }

    @Override
    public void seekTo(int msec) {
        /* Seeking listener is not available in core media player. add this listener as well */
        isSeeking = true;
        AppLogger.d(TAG, "Seeking started");

        // Listeners hear the target position before super.seekTo moves the player; isSeeking stays
        // true until onSeekComplete.
        for (OnSeekListener seekListener : mSeekListenerList) {
            seekListener.onSeekStarted(msec);
        }
        super.seekTo(msec);
    }

    @Override
    public void suspend() {
        super.suspend();
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        // Clears the paused flag so a stopped view is not reported as paused.
        isPaused = false;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mPreparedListener = listener;
        // This view takes the VideoView callback so its own setup in onPrepared runs, then it
        // forwards to mPreparedListener.
        super.setOnPreparedListener(this); // this view forwards the callback to mPreparedListener
    }

    /**
     * {@link D3MediaPlayer#addOnSeekListener(OnSeekListener)}
     *
     * @param aOnSeekListener
     */
    @Override
    public void addOnSeekListener(OnSeekListener aOnSeekListener) {
        mSeekListenerList.add(aOnSeekListener);
    }

    /**
     * {@link D3MediaPlayer#removeOnSeekListener(OnSeekListener)}
     *
     * @param aOnSeekListener
     */
    @Override
    public void removeOnSeekListener(OnSeekListener aOnSeekListener) {
        // A null argument removes every seek listener rather than one.
        if (aOnSeekListener == null) {
            // remove all listeners.
            mSeekListenerList.clear();
        } else {
            mSeekListenerList.remove(aOnSeekListener);
        }
    }

    @Override
    public void addOnTogglePlayListener(OnTogglePlayListener listener) {
        // A listener already present is skipped, so each is called once per event.
        if (mTogglePlayListenerList != null && !mTogglePlayListenerList.contains(listener)) {
            mTogglePlayListenerList.add(listener);
        }
    }

    /**
     * {@link D3MediaPlayer#removeOnTogglePlayListener(OnTogglePlayListener)}
     *
     * @param onTogglePlayListener
     */
    @Override
    public void removeOnTogglePlayListener(OnTogglePlayListener onTogglePlayListener) {
        if (onTogglePlayListener == null) {
            // remove all listeners.
            mTogglePlayListenerList.clear();
        } else {
            mTogglePlayListenerList.remove(onTogglePlayListener);
        }
    }

    /**
     * Add Buffer listener, to this list
     */
    @Override
    public void addOnBufferingListener(OnBufferingListener aOnBufferListener) {
        mOnBufferListenerList.add(aOnBufferListener);
    }

    @Override
    public void removeOnBufferingListener(OnBufferingListener aOnBufferListener) {
        if (aOnBufferListener == null) {
            // remove all listeners.
            mOnBufferListenerList.clear();
        } else {
            mOnBufferListenerList.remove(aOnBufferListener);
        }
    }

    /**
     * true when  {@link MediaPlayer.OnSeekCompleteListener}
     * isn't invoked yet i.e. is in the process of seeking
     *
     * @return true while a seek is in progress
     */
    @Override
    public boolean isSeeking() {
        return isSeeking;
    }

    /**
     * {@link MediaPlayer.OnSeekCompleteListener}
     * Once the prepare is complete we need to set seekListener on the mediaplayer,
     * it is properties for the video play Url
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // mVideoPath should point to the current video
        if (mVideoPath == null || "".equals(mVideoPath)) {
            // Returns before isPrepared is set and before the caller's listener, extra listeners
            // and start, so a prepare with no recorded path leaves the player idle.
            return;
        }
        isPrepared = true;
        // The instanceof check stops a forward to a VideoPlayerView, so this view never calls its
        // own onPrepared again and recurses.
        if (mPreparedListener != null && !(mPreparedListener instanceof VideoPlayerView)) {
            mPreparedListener.onPrepared(mp);
        }
        // Seek and info listeners are set on the MediaPlayer just prepared; mp.start() bypasses
        // this view's start(), so toggle listeners get no resume for this first start.
        mp.setOnSeekCompleteListener(this);

        AppLogger.d(TAG, "On Info called in OnPrepared " + mVideoPath);
        mp.setOnInfoListener(this);
        mp.start();

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        AppLogger.d(TAG, "Seeking complete");
        for (OnSeekListener seekListener : mSeekListenerList) {
            seekListener.onSeekComplete(mp);
        }
        // The flag is cleared after the listeners run, so isSeeking() still returns true inside
        // their onSeekComplete.
        isSeeking = false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            AppLogger.d(TAG, "On Start of Buffering");
            for (OnBufferingListener bufferListener : mOnBufferListenerList) {
                bufferListener.onStartBuffering();
            }

        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            AppLogger.d(TAG, "On End of Buffering");
            for (OnBufferingListener bufferListener : mOnBufferListenerList) {
                bufferListener.onEndBuffering();
            }
        } else if (what == 800 /* MediaPlayer#MEDIA_INFO_BAD_INTERLEAVING */) {
            // This code only logs a warning.
            AppLogger.w(TAG, "Media Info : interleaving reported... ");
        }

        // Returning false for every code means the info is not reported as handled here.
        return false;
    }

    /**
     * @return true once paused and until playback resumes or stops
     */
    public boolean isPaused() {
        return isPaused;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    @Override
    public void setVideoPath(String path) {
        // The path is recorded before super.setVideoPath so it is in place when the prepared
        // callback arrives.
        mVideoPath = path;
        super.setVideoPath(path);
    }

    @Override
    public void setVideoURI(Uri uri) {
        // A null URI is stored as an empty string, so onPrepared treats it as no path; only the
        // URI's path part is kept, not its scheme or host.
        mVideoPath = (uri == null ? "" : uri.getPath());
        super.setVideoURI(uri);
    }

}
