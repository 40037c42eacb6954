package com.lormevio.d3.android.common.mediaplayer;

/**
 * This call gives an idea about what kind of events which occur on video playback
 */
public interface CoreMediaPlayerListener {

	/**
	 * Called when playback of video begins. When video is already initialized and user requests to play again
	 */
	void onStart();

	/**
	 * Called when a seek begins. It pairs with onSeekComplete, which reports the millisecond the
	 * playback was reset to once the seek ends.
	 */
	void onSeekBegin(int pos);

	/**
	 * Called when seek of a video is complete and returns the millisecond to which the movie is reset
	 *
	 * @param pos
	 */
	void onSeekComplete(int pos);

	/**
	 * Called when video start buffering
	 */
	void onBufferBegin();

	/**
	 * Called when video completes buffering
	 */
	void onBufferComplete();

	/**
	 * called when the video is ready to play
	 */
	void onPrepared();

	/**
	 * Called when the complete video file has been downloaded
	 */
	void onComplete();

	/**
	 * Called when video is paused playing
	 */
	void onPause();
}
