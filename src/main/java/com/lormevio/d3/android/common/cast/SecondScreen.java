/*
 * Device-neutral interface for a remote playback screen. Callers use it to read device identity,
 * track connection state, load media either by URL and type or as a Cast MediaInfo, control
 * playback, volume and captions, and query remote position, duration and status. Most remote
 * operations declare TransientConnectionException and ConnectionException, so callers must handle
 * both kinds of connection failure. The transport and volume controls also declare
 * SecondScreenException.
 */
package com.lormevio.d3.android.common.cast;

import android.view.KeyEvent;

import com.lormevio.d3.android.common.cast.exception.ConnectionException;
import com.lormevio.d3.android.common.cast.exception.SecondScreenException;
import com.lormevio.d3.android.common.cast.exception.TransientConnectionException;
import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.player.IMediaAuthService;

import org.json.JSONObject;

public interface SecondScreen {

	/**
	 * Connection lifecycle values, stored through setState and read back with getState.
	 */
	public enum ConnectionState {
		Undefined,
		Connecting,
		Connected,
		Disconnected,
		Casting
	}
	
	public enum PlayState {
		None,
		Playing,
		Paused,
		Stopped
	}

	public abstract void connect();
	public abstract void disconnect();
	public abstract String getId();
	public abstract String getName();

	public abstract void setState(ConnectionState connected);
	public abstract ConnectionState getState();

	/**
	 * URL-based load. Unlike the MediaInfo overload, it declares no checked exceptions, so its
	 * signature gives callers no way to see a failure.
	 */
	public abstract void loadMedia(String url, String mediaType, int playTime, boolean autoPlay, JSONObject data);

	public abstract void setCaptionState(boolean captionStatus) throws TransientConnectionException, ConnectionException;

	public abstract boolean getCaptionState();

	public abstract void loadMedia(MediaInfo media, boolean shouldStart, int startPoint, JSONObject customData) throws TransientConnectionException, ConnectionException;

	/**
	 * Takes the same inputs as the MediaInfo load. The Chromecast implementation passes them to
	 * the manager's controller-activity start instead of loading the media directly.
	 */
	public abstract void startCastControllerActivity(MediaInfo mSelectedMedia, boolean shouldStart, int startPoint, JSONObject customData);

	public abstract void play() throws TransientConnectionException, ConnectionException, SecondScreenException;
	public abstract void pause() throws TransientConnectionException, ConnectionException, SecondScreenException;
	public abstract void stop() throws TransientConnectionException, ConnectionException, SecondScreenException;
	public abstract void seekToTimeInterval(int timeInSeconds);

	public abstract void setVolume(double volume) throws SecondScreenException, TransientConnectionException, ConnectionException;
	public abstract void setMuted(boolean muted) throws SecondScreenException, TransientConnectionException, ConnectionException;

	public abstract void sendMessage(String message) throws TransientConnectionException, ConnectionException;
	public abstract double getVolume();

	public abstract MediaInfo getRemoteMediaInformation() throws TransientConnectionException, ConnectionException;

	public abstract long getMediaDuration() throws TransientConnectionException, ConnectionException;
	public long getCurrentMediaPosition() throws TransientConnectionException, ConnectionException;
	public boolean isRemoteMoviePlaying() throws TransientConnectionException, ConnectionException;
	public boolean isRemoteStreamLive() throws TransientConnectionException, ConnectionException;
	public IMediaAuthService getMediaAuthService();
	public void removeMediaAuthService();
    int getPlaybackStatus();
    String getDeviceName();

    public SecondScreenController.SecondScreenType getDeviceType();

    String getVersion();

    String getModel();
    int getIdleReason();

    void play(int position) throws TransientConnectionException, ConnectionException;

	void seek(int i) throws TransientConnectionException, ConnectionException;

	boolean handleVolumeChanged(KeyEvent keyEvent);

	/**
	 * Separate from getCaptionState: this reports whether the current media has captions at all,
	 * while getCaptionState reports whether they are switched on.
	 */
	boolean getCaptionsAvailable();

	void setCaptionsAvailable(boolean available);

	String getSessionId();
}
