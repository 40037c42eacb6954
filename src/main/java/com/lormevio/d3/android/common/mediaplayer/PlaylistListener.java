package com.lormevio.d3.android.common.mediaplayer;

/**
 * PlaylistController calls these per item in this order: onPreparePlayitem, then onStartedPlayitem
 * once prepared, then onCompletePlayitem. onPlaylistComplete follows when the queue is empty.
 */
public interface PlaylistListener {
	/**
	 * Gets called when playback item prepared for video playing and cursor will be moved..
	 *
	 * @param playitem playback item
	 */
	void onStartedPlayitem(PlaylistEntry playitem);

	/**
	 * Gets called prepare to play video, where all logic related to obtaining license has place
	 *
	 * @param playitem playback item
	 */
	void onPreparePlayitem(PlaylistEntry playitem);

	/**
	 * Gets called when playback is complete
	 *
	 * @param playitem current playback item
	 */
	void onCompletePlayitem(PlaylistEntry playitem);

	/**
	 * Called when a playitem is retried
	 *
	 * @param playitem
	 */
	void onRetryPlayItem(PlaylistEntry playitem);

	// Called when there is an issue with playback
	void onPlayItemError(PlaylistEntry playitem, Exception exceptionMsg);

	/**
	 * Gets called when all items of the play list have been played
	 */
	void onPlaylistComplete();
}
