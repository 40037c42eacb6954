package com.lormevio.d3.android.common.mediaplayer;

import android.media.MediaPlayer;

import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.alroto.android.util.AppLogger;

import java.util.Queue;

/**
 * Controller for handling the play of video playback items
 *
 */
public class PlaylistController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		CoreMediaPlayerErrorListener {
	private static final String TAG = PlaylistController.class
			.getName();
	private Queue<PlaylistEntry> mPlayitems;
	private CoreMediaPlayer mCoreMediaPlayer;
	private PlaylistListener listener;
	private PlaylistEntry current;
	private boolean stoppedByUser = false;
	private UserSecurity userSecurity;


	// Playback URL of the last pre-roll item that was played
	private static String PrerollUrl;

	/**
	 * Registers this controller as the core player's completion, prepared and error listener, so
	 * queue advance and retries go through it.
	 */
	public PlaylistController(CoreMediaPlayer mediaPlayer, UserSecurity userSecurity) {
		mCoreMediaPlayer = mediaPlayer;
		this.userSecurity = userSecurity;
		mCoreMediaPlayer.setCompletionListener(this);
		mCoreMediaPlayer.setPreparedListener(this);
		mCoreMediaPlayer.setErrorListener(this);
	}

	public void setPlaylistListener(PlaylistListener controllerListener) {
		listener = controllerListener;
	}

	/**
	 * Start playing from play queue
	 *
	 * @param playitems
	 */
	public void startPlayback(Queue<PlaylistEntry> playitems) {
		// Cleared first so errors from the new playlist reach the listener again after an earlier
		// stopPlayback.
		stoppedByUser = false;
		mPlayitems = playitems;
		// An empty queue yields null and nothing plays. A null queue throws NullPointerException.
		current = mPlayitems.poll();
		mCoreMediaPlayer.resetRetryCount();

		if(current != null) {
			playVideo(current);
		}
	}

	/**
	 * @return Whether is videoView is playing
	 */
	public boolean isPlaying() {
		return (mCoreMediaPlayer != null) && mCoreMediaPlayer.isPlaying();
	}

	/**
	 * Call this to stop playback
	 */
	public void stopPlayback() {
		// Set before stopping so errors raised while stopping are not forwarded to the listener.
		stoppedByUser = true;
		mCoreMediaPlayer.stop(false);
	}

	/**
	 * {@link MediaPlayer.OnPreparedListener#onPrepared(MediaPlayer)}
	 *
	 * @param mp
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {

		if (listener != null) {
			listener.onStartedPlayitem(current);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		if (listener != null) {
			listener.onCompletePlayitem(current);
		}

		playNext();
	}

	public void playNext() {
		// Requires startPlayback to have set the queue first. It reports completion only once the
		// queue is empty.
		if (mPlayitems.isEmpty()) {
			if (listener != null) {
				listener.onPlaylistComplete();
			}
		}
		else {
			current = mPlayitems.poll();
			playVideo(current);
		}
	}

	/**
	 * Plays the given entry without taking it from the queue. When it completes, the queue
	 * continues where it left off.
	 */
	public void playNext(PlaylistEntry entry) {
		current = entry;
		playVideo(current);
	}

	/**
	 * This is help to play of video
	 *
	 * @param playItem
	 */
	private void playVideo(PlaylistEntry playItem) {
		if (listener != null) {
			listener.onPreparePlayitem(playItem);
		}

		AppLogger.d(TAG, "Requesting to play item session " + playItem.playbackURL + "   " + playItem.sessionId);
		if(playItem.isPreRoll) {
			PrerollUrl = playItem.playbackURL;
		}

		mCoreMediaPlayer.play(
				playItem.mediaId,
				playItem.licenseToken,
				playItem.playbackURL,
				playItem.drmScheme,
				playItem.lastPlayTimeOffsetMillis,
				playItem.sessionId,
				playItem.keepAliveSeconds,
				userSecurity);
	}

	/**
	 * {@link CoreMediaPlayerErrorListener}
	 */
	@Override
	public boolean onCoreMediaPlayerError(Exception ex) {
		AppLogger.e(TAG, "On Core Media Player Error " + stoppedByUser + "    " + ex);
		if (!stoppedByUser) {
			// Let the listener decide how to handle the error
			if (listener != null) {
				listener.onPlayItemError(current, ex);
			}
		}
		// Always returns true, asking the core player to retry whether or not playback was stopped
		// by the user.
		return true;
	}

	/**
	 * Before the core media player tries to re init we can modify any
	 * values there
	 */
	@Override
	public void onRetryAfterException() {

		if (listener != null) {
			listener.onRetryPlayItem(current);
		}
	}

	/**
	 * Returns the playlist item which is being played
	 *
	 * @return Item being played
	 */
	public PlaylistEntry getCurrentPlaylistItem() {
		return current;
	}

	/**
	 * The field is static, so this returns the last pre-roll URL played by any controller. It is
	 * null until a pre-roll has played.
	 */
	public static  String getPrerollUrl() {
		return PrerollUrl;
	}
}
