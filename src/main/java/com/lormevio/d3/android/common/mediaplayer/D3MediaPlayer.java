package com.lormevio.d3.android.common.mediaplayer;

import android.media.MediaPlayer;

/**
 * This interface defines methods and listeners supported by
 * every D3 media player implementation.
 *
 */
public interface D3MediaPlayer {
	/**
	 * false if any of the following:
	 * 1. {@link MediaPlayer#pause()}
	 * 2. {@link MediaPlayer#stop()}
	 * 3. {@link MediaPlayer#seekTo(int)}
	 * 4. onComplete
	 *
	 * @return true if currently playing
	 */
	public boolean isPlaying();

	/**
	 * true when  {@link MediaPlayer.OnSeekCompleteListener}
	 * isn't invoked yet i.e. is in the process of seeking
	 *
	 * @return true while a seek is in progress
	 */
	public boolean isSeeking();


	/**
	 * {@link MediaPlayer#getCurrentPosition()}
	 *
	 * @return representing the current value held in {@link MediaPlayer.OnSeekCompleteListener#onSeekComplete(MediaPlayer)}
	 */
	public int getCurrentPosition();

	/**
	 * Listener for pause/play events for currently playing video
	 */
	public interface OnTogglePlayListener {

		/**
		 * In VideoPlayerView this fires on every pause(), while onPlayerResume fires from start()
		 * only after the player has been prepared.
		 */
		public void onPlayerPause();

		public void onPlayerResume();
	}

	/**
	 * Listener for seeks in the video
	 * Once the seek is complete it gives the mediaplayer object
	 * which can be used for media playback information
	 */
	public interface OnSeekListener {
		/**
		 * Fired before the seek is issued to the player, with the requested target position.
		 */
		public void onSeekStarted(int position);

		/**
		 * VideoPlayerView clears its seeking flag only after all these callbacks return, so
		 * isSeeking() is still true inside them.
		 */
		public void onSeekComplete(MediaPlayer mp);
	}

	/**
	 * This listener informs on buffering
	 */
	public interface OnBufferingListener {
		/**
		 * VideoPlayerView fires these on MEDIA_INFO_BUFFERING_START and MEDIA_INFO_BUFFERING_END.
		 */
		public void onStartBuffering();

		public void onEndBuffering();
	}

	/**
	 * Listeners for the playing of the video
	 */
	// Player actions augmented
	public void addOnBufferingListener(OnBufferingListener aToggleListener);

	/**
	 * In VideoPlayerView, passing null to any remove method clears every listener of that kind.
	 */
	public void removeOnBufferingListener(OnBufferingListener aToggleListener);

	// Player actions augmented
	public void addOnSeekListener(OnSeekListener aOnSeek);

	public void removeOnSeekListener(OnSeekListener aOnSeek);

	// augmented
	public void addOnTogglePlayListener(OnTogglePlayListener aOnTogglePlay);

	public void removeOnTogglePlayListener(OnTogglePlayListener aOnTogglePlay);
}
