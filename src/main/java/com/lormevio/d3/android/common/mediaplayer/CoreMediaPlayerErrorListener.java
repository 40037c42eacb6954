package com.lormevio.d3.android.common.mediaplayer;

/**
 * This class handles the error callbacks of the video.
 * User can customize the retry of video playback after an error
 */
public interface CoreMediaPlayerErrorListener {
	/**
	 * This callback can be used to customize retry behavior.
	 * Return true from the method if we want core media player to retry the video
	 *
	 * @param ex exception.
	 * @return true if we want retry
	 */
	public boolean onCoreMediaPlayerError(Exception ex);

	/**
	 * This is invoked by core media player before invoking the retry.
	 * The retry call will contain the previous call's parameter
	 */
	public void onRetryAfterException();
}
