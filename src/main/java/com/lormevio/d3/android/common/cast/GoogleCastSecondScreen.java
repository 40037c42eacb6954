/*
 * Adapts a Cast device to the SecondScreen interface. Identity queries read the CastDevice, while
 * playback, volume, messaging, caption and media-status calls are forwarded to the
 * GoogleCastManager given at construction. Three values are held locally: the connection state,
 * the caption-on flag and whether the current media offers captions. Caption availability is
 * recomputed from the MediaInfo on each MediaInfo load and on each controller-activity start.
 */
package com.lormevio.d3.android.common.cast;

import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;

import com.lormevio.d3.android.common.cast.exception.ConnectionException;
import com.lormevio.d3.android.common.cast.exception.SecondScreenException;
import com.lormevio.d3.android.common.cast.exception.TransientConnectionException;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.player.IMediaAuthService;

import org.json.JSONObject;

public class GoogleCastSecondScreen implements SecondScreen {
	private CastDevice device;
	private GoogleCastManager manager;
	/**
	 * Starts as Disconnected, and within this class only setState changes it.
	 */
	private ConnectionState mConnectionState = ConnectionState.Disconnected;

	private boolean areCaptionsOn;
	private boolean captionsAvailable;

	public GoogleCastSecondScreen(GoogleCastManager manager, MediaRouter.RouteInfo routeInfo) {
		// Recovers the CastDevice from the extras bundle of the media route.
		device = CastDevice.getFromBundle(routeInfo.getExtras());
		this.manager = manager;
	}

	public GoogleCastSecondScreen(GoogleCastManager manager, CastDevice device) {
		this.device = device;
		this.manager = manager;

	}

	@Override
	public String getId() {
		return device.getDeviceId();
	}

	@Override
	public String getName() {
		return device.getFriendlyName();
	}

	@Override
	public String getVersion() {
		return device.getDeviceVersion();
	}

	@Override
	public String getModel() {
		return device.getModelName();
	}

	@Override
	public SecondScreenController.SecondScreenType getDeviceType() {
		return SecondScreenController.SecondScreenType.CHROMECAST;
	}

	@Override
	public void connect() {

	}

	@Override
	public void disconnect() {
	}

	@Override
	public void loadMedia(String idRailSeq, String mediaType, int playtime, boolean autoPlay, JSONObject jsonObject) {
		// Unlike the other forwarding calls, any exception from the manager is printed and
		// swallowed here, so the caller gets no failure signal.
		try {
			manager.loadMedia(idRailSeq, mediaType, playtime, autoPlay, jsonObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean getCaptionState() {
		return areCaptionsOn;
	}

	@Override
	public void setCaptionState(boolean turnCaptionsOn) throws TransientConnectionException, ConnectionException {
		// This only asks the manager to switch captions. areCaptionsOn, which getCaptionState
		// returns, is left unchanged until updateCaptionState is called.
		manager.setCaption(turnCaptionsOn);
	}

	public void updateCaptionState(boolean captionsOn) {
		this.areCaptionsOn = captionsOn;
	}

	@Override
	public void loadMedia(MediaInfo mediaInfo, boolean autoPlay, int startPoint, JSONObject customData)
			throws TransientConnectionException, ConnectionException {
		// Availability is set before the load is forwarded, so it is already updated even if the
		// manager call throws.
		setCaptionsAvailable(hasCaptions(mediaInfo));
		manager.loadMedia(mediaInfo, autoPlay, startPoint, customData);
	}

	@Override
	public void startCastControllerActivity(MediaInfo mediaInfo, boolean autoPlay, int startPoint,
			JSONObject customData) {
		// The controller-activity path updates caption availability the same way as a direct load.
		setCaptionsAvailable(hasCaptions(mediaInfo));
		manager.startCastControllerActivity(mediaInfo, autoPlay, startPoint, customData);
	}

	@Override
	public void play() throws TransientConnectionException, ConnectionException, SecondScreenException {
		manager.play();
	}

	@Override
	public void pause() throws TransientConnectionException, ConnectionException, SecondScreenException {
		manager.pause();
	}

	@Override
	public void stop() throws TransientConnectionException, ConnectionException, SecondScreenException {
		manager.stop();
	}

	@Override
	public void seekToTimeInterval(int seekTime) {

	}

	@Override
	public void setVolume(double volume) throws SecondScreenException, TransientConnectionException,
			ConnectionException {
		manager.setVolume(volume);
	}

	@Override
	public void setMuted(boolean muted) throws SecondScreenException, TransientConnectionException, ConnectionException {
		manager.setMuted(muted);
	}

	@Override
	public void sendMessage(String message) throws TransientConnectionException, ConnectionException {
		manager.sendDataMessage(message);
	}

	@Override
	public double getVolume() {
		return manager.getVolume();
	}

	@Override
	public void setState(ConnectionState state) {
		mConnectionState = state;
	}

	@Override
	public ConnectionState getState() {
		return mConnectionState;
	}

	@Override
	public MediaInfo getRemoteMediaInformation() throws TransientConnectionException, ConnectionException {
		return manager.getRemoteMediaInformation();
	}

	@Override
	public long getMediaDuration() throws TransientConnectionException, ConnectionException {
		return manager.getMediaDuration();
	}

	@Override
	public long getCurrentMediaPosition() throws TransientConnectionException, ConnectionException {
		return manager.getCurrentMediaPosition();
	}

	@Override
	public boolean isRemoteMoviePlaying() throws TransientConnectionException, ConnectionException {
		return manager.isRemoteMoviePlaying();
	}

	@Override
	public IMediaAuthService getMediaAuthService() {
		return manager.getMediaAuthService();
	}

	@Override
	public void removeMediaAuthService() {
		manager.removeMediaAuthService();
	}

	@Override
	public int getPlaybackStatus() {
		return manager.getPlaybackStatus();
	}

	@Override
	public String getDeviceName() {
		return manager.getDeviceName();
	}

	@Override
	public int getIdleReason(){
		return manager.getIdleReason();
	};

	@Override
	public boolean isRemoteStreamLive() throws TransientConnectionException, ConnectionException {
		return manager.isRemoteStreamLive();
	}

	@Override
	public void play(int i) throws TransientConnectionException, ConnectionException {
		manager.play(i);
	}

	@Override
	public void seek(int seekTime) throws TransientConnectionException, ConnectionException {
		manager.seek(seekTime);
	}

	@Override
	public boolean handleVolumeChanged(KeyEvent event) {
		return manager.handleVolumeChanged(event);
	}

	@Override
	public boolean getCaptionsAvailable() {
		return captionsAvailable;
	}

	@Override
	public void setCaptionsAvailable(boolean available) {
		captionsAvailable = available;
	}

	private boolean hasCaptions(MediaInfo mediaInfo) {
		// Returns true only when the metadata holds a non-null, non-empty captionsUrl value; a
		// missing or empty value gives false. The metadata object itself must be present, since
		// getString is called on it directly.
		String caption = mediaInfo.getMetadata().getString("captionsUrl");
		if(caption != null && !caption.equals("")){
			return true;
		}
		return false;
	}

	@Override
	public String getSessionId(){
		return manager.getSessionId();
	}

}
