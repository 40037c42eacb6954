/*
 * Checked exception with no message, cause or fields of its own.
 */
package com.lormevio.d3.android.common.mediaplayer;

public class PlaylistControllerException extends Exception {

	public PlaylistControllerException() {
		super();
	}
}
