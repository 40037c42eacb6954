/*
 * Adapts a cast companion library's VideoCastManager to the app's SecondScreenManager interface,
 * so the rest of the program sees cast devices as SecondScreen objects and library failures as its
 * own exception types. Callers build the manager through Builder, then call start() to create and
 * configure the VideoCastManager; every method that touches videoCastManager needs start() to have
 * run first. The library reports events through the IVideoCastConsumer methods, which keep the
 * castDevices set and selectedSecondScreen in step and then forward each event to the single
 * listener, tagged with this class. Outgoing commands are passed straight to the library, with its
 * checked exceptions rewrapped.
 */
package com.lormevio.d3.android.common.cast;

import android.content.Context;
import android.net.Uri;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lormevio.d3.android.common.cast.exception.ConnectionException;
import com.lormevio.d3.android.common.cast.exception.SecondScreenException;
import com.lormevio.d3.android.common.cast.exception.TransientConnectionException;
import com.lormevio.d3.android.program.R;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.JsonObject;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.cast.player.IMediaAuthService;
import com.google.sample.castcompanionlibrary.utils.Utils;
import com.alroto.android.util.AppLogger;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the app-facing manager and as the consumer registered with the library in start(),
 * so the same object both sends commands and receives the callbacks they cause.
 */
public class GoogleCastManager implements SecondScreenManager,
		IVideoCastConsumer {

	private static final String TAG = GoogleCastManager.class.getSimpleName();

	private static final String CAPTIONS = "captions";
	private static final String TYPE = "type";
	private static final String TTML = "TTML";
	private static final String ENABLED = "enabled";
	private static final String AVAILABLE = "available";
	private static final String VALUE = "value";
	private static final String SENDER_CONNECTED = "senderConnected";

	/**
	 * Only one listener is held at a time; every callback checks it for null before forwarding.
	 */
	private SecondScreenManagerListener listener;

	/**
	 * Bit mask built by Builder and handed unchanged to enableFeatures in start().
	 */
	private int features;

	private String dataChannel;
	private String appId;

	private Class<? extends IExpandedControl> expandedControls;

	/**
	 * Null until start() runs; it is reassigned on each start(), so the instance can change when
	 * start(true) is called again.
	 */
	private VideoCastManager videoCastManager;
	private Context context;

	/**
	 * The screen the library last reported as connected; set by onConnected and
	 * onConnectivityRecovered and cleared to null by onDisconnected.
	 */
	private GoogleCastSecondScreen selectedSecondScreen;

	/**
	 * Screens seen through device detection or connection callbacks; cleared only when cast
	 * availability is reported as false.
	 */
	private HashSet<GoogleCastSecondScreen> castDevices;
	/**
	 * Tracks each MiniControllerDecorator created here so removePersistentControls can find the
	 * wrapper for a given IPersistentControl.
	 */
	private Set<MiniControllerDecorator> miniControllerSet;

	/**
	 * Holds the session id from the latest onApplicationConnected call; null until then.
	 */
	private String mSessionId;

	/**
	 * Only stores settings and creates the empty sets; no library object exists until start() is
	 * called.
	 */
	public GoogleCastManager(Context context, String appId,
			String customDataChannel, int features,
			Class<? extends IExpandedControl> expandedControls,
			SecondScreenManagerListener listener) {
		this.context = context;
		castDevices = new HashSet<GoogleCastSecondScreen>();
		miniControllerSet = new HashSet<MiniControllerDecorator>();
		this.appId = appId;
		dataChannel = customDataChannel;
		this.features = features;
		this.expandedControls = expandedControls;
		this.listener = listener;
	}

	/**
	 * Sets the dialog factory before adding the button, so the button uses it; the one-argument
	 * overload passes null for the factory.
	 */
	@Override
	public MediaRouteButton addMediaRouterButton(MediaRouteButton mediaRouteButton, Class<? extends MediaRouteDialogFactory> clazz) {
		AppLogger.d(TAG, "addMediaRouterButton CALLED");
        videoCastManager.setMediaRouteDialogFactory(clazz);
		return videoCastManager.addMediaRouterButton(mediaRouteButton);
	}

	@Override
	public MediaRouteButton addMediaRouterButton(MediaRouteButton mediaRouteButton) {
		return addMediaRouterButton(mediaRouteButton, null);
	}

    /**
     * Menu counterpart of addMediaRouterButton; the factory is set on the library first, as in the
     * button version.
     */
    public MenuItem addMediaRouterButton(Menu menu, int size, Class<? extends MediaRouteDialogFactory> clazz) {
        videoCastManager.setMediaRouteDialogFactory(clazz);
        return videoCastManager.addMediaRouterButton(menu, size);
    }

	/**
	 * Replaces any listener already set, because only one is kept.
	 */
	@Override
	public void addListener(SecondScreenManagerListener listener) {
		this.listener = listener;
	}

	/**
	 * Clears the single listener whatever argument is passed.
	 */
	@Override
	public void removeListener(SecondScreenManagerListener listener) {
		this.listener = null;
	}

	/**
	 * Returns the live set, not a copy, so later callbacks that add screens or clear the set are
	 * visible to the caller.
	 */
	@Override
	public Set<? extends SecondScreen> getAvailableSecondScreens() {
		return castDevices;
	}

	/**
	 * The stored context is the one later used by startCastControllerActivity, start() and the
	 * resource lookup in onFailed, so it is replaced here together with the library's copy.
	 */
	@Override
	public void updateUIContext(Context context) {
		this.context = context;
		videoCastManager.setContext(context);
		AppLogger.d(TAG, "updateUIContext CALLED");
	}

	/**
	 * Installs a listener on the control that forwards its user actions to the library, then wraps
	 * the control in a decorator and registers that with the library as a mini controller.
	 */
	@Override
	public void addPersistentControls(IPersistentControl persistentControl) {
		persistentControl
				.setPersistentControllerListener(new IPersistentControllerListener() {

					@Override
					public boolean onTargetActivityInvoked(Context context) {
						// Each library exception is turned into an onFailed call with a matching
						// string resource and a status of -1, so failures reach the listener
						// through onFailed instead of being thrown to the control.
						try {
							videoCastManager
									.onTargetActivityInvoked(context);
							return true;
						} catch (TransientNetworkDisconnectionException e) {
							e.printStackTrace();
							videoCastManager.onFailed(
											R.string.failed_no_connection_trans,
											-1);
						} catch (NoConnectionException e) {
							e.printStackTrace();
							videoCastManager.onFailed(
									R.string.failed_no_connection, -1);
						} catch (Exception e) {
							e.printStackTrace();
							videoCastManager.onFailed(
									R.string.failed_unknown, -1);
						}

						// Reached only after one of the catch blocks ran; true is returned only
						// when the library call completed.
						return false;
					}

					@Override
					public void onPlayPauseClicked(Context context, View view) {
						try {

							videoCastManager.onPlayPauseClicked(view);
						} catch (TransientNetworkDisconnectionException e) {
							e.printStackTrace();
							videoCastManager.onFailed(
											R.string.failed_no_connection_trans,
											-1);
						} catch (NoConnectionException e) {
							e.printStackTrace();
							videoCastManager.onFailed(
									R.string.failed_no_connection, -1);
						} catch (Exception e) {
							e.printStackTrace();
							videoCastManager.onFailed(
									R.string.failed_unknown, -1);
						}
					}
				});

		// The decorator is kept in miniControllerSet so that removal can look it up from the
		// original control.
		MiniControllerDecorator miniController = new MiniControllerDecorator(
				persistentControl);
		miniControllerSet.add(miniController);
		videoCastManager
				.addMiniController(miniController,
						videoCastManager);
	}

	/**
	 * Does nothing when the control was never added here, because the lookup then returns null.
	 */
	@Override
	public void removePersistentControls(IPersistentControl persistentControl) {
		MiniControllerDecorator miniController = findMiniControllerDecorator(persistentControl);
		if (miniController != null) {
			videoCastManager.removeMiniController(miniController);
			miniControllerSet.remove(miniController);
		}
	}

	/**
	 * Linear search matching by reference identity, not equals; returns null when no decorator
	 * wraps the given control.
	 */
	private MiniControllerDecorator findMiniControllerDecorator(
			IPersistentControl persistentControl) {
		for (MiniControllerDecorator item : miniControllerSet) {
			if (item.getPersistentControl() == persistentControl) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Maps CastException to SecondScreenException, TransientNetworkDisconnectionException to
	 * TransientConnectionException and NoConnectionException to ConnectionException, each wrapping
	 * the original after printing its stack trace; play(), pause(), stop() and setVolume use the
	 * same mapping.
	 */
	public void setMuted(boolean mute) throws SecondScreenException,
			TransientConnectionException, ConnectionException {
		try {
			videoCastManager.setMute(mute);
		} catch (CastException e) {
			e.printStackTrace();
			throw new SecondScreenException(e);
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
			throw new TransientConnectionException(e);

		} catch (NoConnectionException e) {
			e.printStackTrace();
			throw new ConnectionException(e);

		}

	}

	/**
	 * Sends a Gson object as text on the data channel; with state true the message is
	 * {"type":"TTML","enabled":true}.
	 */
	public void setCaption(boolean state) throws TransientConnectionException,
			ConnectionException {
		JsonObject captionObject = new JsonObject();
		captionObject.addProperty(TYPE, TTML);
		captionObject.addProperty(ENABLED, state);
		try {
			videoCastManager.sendDataMessage(captionObject.toString());
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
			throw new TransientConnectionException(e);
		} catch (NoConnectionException e) {
			e.printStackTrace();
			throw new ConnectionException(e);
		}

	}

	/**
	 * Builds a movie-type MediaMetadata with a fixed image and title, wraps the URL and MIME type
	 * in a buffered MediaInfo, then hands off to the MediaInfo overload.
	 */
	@Override
	public void loadMedia(String url, String mimeType, int streamType,
			boolean autoplay, JSONObject customData)
			throws TransientConnectionException, ConnectionException {
		com.google.android.gms.cast.MediaMetadata mediaMetadata = new com.google.android.gms.cast.MediaMetadata(
				com.google.android.gms.cast.MediaMetadata.MEDIA_TYPE_MOVIE);

		mediaMetadata
				.addImage(new WebImage(
						Uri.parse("http://img214.imageshack.us/img214/8896/bigbuckbunny2008720pblu.jpg")));
		mediaMetadata.putString(
				com.google.android.gms.cast.MediaMetadata.KEY_TITLE,
				"Big Buck Bunny Sample");

		MediaInfo mediaInfo = new MediaInfo.Builder(
				url)
				.setContentType(mimeType)
				.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
				.setMetadata(mediaMetadata).build();

		// Delegating keeps the exception translation for loading in the one overload below.
		loadMedia(mediaInfo, autoplay, streamType, customData);

	}

	/**
	 * Only the two connection exceptions are translated here; anything else the library throws
	 * propagates unchanged.
	 */
	@Override
	public void loadMedia(MediaInfo mediaInfo, boolean autoplay,
			int streamType, JSONObject customData)
			throws TransientConnectionException, ConnectionException {

		try {
			videoCastManager.loadMedia(mediaInfo, autoplay, streamType,
					customData);
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
			throw new TransientConnectionException(e);
		} catch (NoConnectionException e) {
			e.printStackTrace();
			throw new ConnectionException(e);
		}

	}

	/**
	 * Opens the library's controller activity with the currently stored context, so
	 * updateUIContext affects which context starts it.
	 */
	@Override
	public void startCastControllerActivity(MediaInfo mediaInfo,
			boolean autoplay, int streamType, JSONObject customData) {
		videoCastManager.startCastControllerActivity(context, mediaInfo,
				streamType, autoplay);
	}

	@Override
	public void sendDataMessage(String message)
			throws TransientConnectionException, ConnectionException {
		// Unlike the other wrappers, any further exception is also rewrapped, as
		// ConnectionException, so callers see only the two declared types.
		try {
			videoCastManager.sendDataMessage(message);
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
			throw new TransientConnectionException(e);
		} catch (NoConnectionException e) {
			e.printStackTrace();
			throw new ConnectionException(e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ConnectionException(e);
		}
	}

	// ======================================================================================================
	// Listener methods

	@Override
	public void onConnected(CastDevice castDevice) {
		AppLogger.d("GCAST " + TAG, "onConnected");
		boolean foundEntry = false;
		// A screen already known from detection is reused and marked connected, so callers holding
		// that object see the state change.
		for (GoogleCastSecondScreen googleSecondScreen : castDevices) {
			if (googleSecondScreen.getId().equals(castDevice.getDeviceId())) {
				selectedSecondScreen = googleSecondScreen;
				selectedSecondScreen
						.setState(SecondScreen.ConnectionState.Connected);
				foundEntry = true;
				break;
			}
		}
		// With no matching id in castDevices, a new screen is built from the CastDevice and added,
		// so selectedSecondScreen is never null when forwarded here.
		if (!foundEntry) {
			AppLogger
					.w("GCAST " + TAG,
							"onConnected : Special case when reconnected in events like after relaunch due to crash");
			selectedSecondScreen = new GoogleCastSecondScreen(this, castDevice);
			selectedSecondScreen
					.setState(SecondScreen.ConnectionState.Connected);
			castDevices.add(selectedSecondScreen);
		}

		if (listener != null) {
			listener.onConnected(GoogleCastManager.class,
					selectedSecondScreen);
		}
	}

	/**
	 * Forwards only; selectedSecondScreen is left as it is so onConnectivityRecovered can match it
	 * later.
	 */
	@Override
	public void onConnectionSuspended(int cause) {
		AppLogger.d("GCAST " + TAG,
				"onConnectionSuspended " + cause);
		if (listener != null) {
			listener.onConnectionSuspended(GoogleCastManager.class,
					cause);
		}
	}

	/**
	 * Clears the selection before notifying, so the listener sees no selected screen; the screen
	 * stays in castDevices.
	 */
	@Override
	public void onDisconnected() {
		AppLogger.d("GCAST " + TAG, "onDisconnected");
		selectedSecondScreen = null;
		if (listener != null) {
			listener.onDisconnected(GoogleCastManager.class);
		}
	}

	/**
	 * Returns false after forwarding; the library's use of this return value lies outside this
	 * class.
	 */
	@Override
	public boolean onConnectionFailed(ConnectionResult connectionResult) {
		AppLogger.d("GCAST " + TAG,
				"onConnectionFailed ");
		if (listener != null) {
			listener.onConnectionFailed(GoogleCastManager.class,
					connectionResult);
		}
		return false;
	}

	/**
	 * Every detected route is wrapped in a new GoogleCastSecondScreen and added to castDevices
	 * before the listener hears of it.
	 */
	@Override
	public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
		GoogleCastSecondScreen googleSecondScreen = new GoogleCastSecondScreen(
				this, info);
		castDevices.add(googleSecondScreen);
		AppLogger.d("GCAST " + TAG,
				"onCastDeviceDetected "
						+ googleSecondScreen.getDeviceName());

		if (listener != null) {
			listener.onCastDeviceDetected(GoogleCastManager.class,
					googleSecondScreen);
		}
	}

	@Override
	public void onCastAvailabilityChanged(boolean castPresent) {
		AppLogger.d("GCAST " + TAG,
				"onCastAvailabilityChanged " + castPresent);

		// Losing availability empties the known devices; regaining it adds nothing, so the set
		// refills only through later detection or connection callbacks.
		if (!castPresent) {
			castDevices.clear();
		}

		if (listener != null) {
			listener.onSecondScreenAvailabilityChanged(
					GoogleCastManager.class, castPresent);
		}
	}

	/**
	 * Resolves which screen is selected after recovery, then forwards that screen to the listener.
	 */
	@Override
	public void onConnectivityRecovered(CastDevice device) {
		AppLogger
				.d("GCAST " + TAG, "onConnectivityRecovered");
		boolean foundNow = false;
		// The search runs only when a device is given and nothing is selected or the selected id
		// differs; for example, selected id A with recovered device B searches castDevices for B.
		if (device != null
				&& (selectedSecondScreen == null
				|| selectedSecondScreen
						.getId().equals(device.getDeviceId()) == false)) {
			AppLogger
					.d("GCAST "
									+ TAG,
							"onConnectivityRecovered found connected device as null ; trying to recover last suspended device ");
			for (GoogleCastSecondScreen googleSecondScreen : castDevices) {
				if (googleSecondScreen.getId().equals(
						device.getDeviceId())) {
					selectedSecondScreen = googleSecondScreen;
					selectedSecondScreen
							.setState(SecondScreen.ConnectionState.Connected);
					foundNow = true;
					break;
				}
			}
		} else {
			// Covers a null device and a device matching the current selection; in both cases
			// selectedSecondScreen is kept as it is, which may still be null when the device is
			// null.
			foundNow = true;
		}

		// Reached only when a non-null device was searched for and not found, so the new screen is
		// always built from a real CastDevice.
		if (!foundNow) {
			AppLogger
					.w("GCAST "
									+ TAG,
							"onConnectivityRecovered : Special case when reconnected in events like after relaunch due to crash");
			selectedSecondScreen = new GoogleCastSecondScreen(this, device);
			selectedSecondScreen
					.setState(SecondScreen.ConnectionState.Connected);
			castDevices.add(selectedSecondScreen);
		}

		if (listener != null) {
			listener.onConnectivityRecovered(
					GoogleCastManager.class, selectedSecondScreen);
		}
	}

	/**
	 * The resource id is looked up in the stored context for the log line, so it must name a
	 * string resource present in that context.
	 */
	@Override
	public void onFailed(int resourceId, int statusCode) {
		AppLogger.d("GCAST " + TAG, "onFailed "
				+ statusCode + " , " + resourceId + " , "
				+ context.getResources().getString(resourceId));

		if (listener != null) {
			listener.onFailed(GoogleCastManager.class, resourceId,
					statusCode);
		}

	}

	@Override
	public void onApplicationConnected(ApplicationMetadata appMetadata,
			String sessionId, boolean wasLaunched) {
		AppLogger.d("GCAST " + TAG,
				"onApplicationConnected " + appMetadata
						+ "   " + sessionId + " wasLaunched:" + wasLaunched);

		// The session id is stored whether or not a listener is attached.
		mSessionId = sessionId;
		if (listener != null) {
			listener.onApplicationConnected(
					GoogleCastManager.class, appMetadata, sessionId,
					wasLaunched);
		}
	}

	/**
	 * Returns false after forwarding, as onConnectionFailed does.
	 */
	@Override
	public boolean onApplicationConnectionFailed(int statusCode) {
		AppLogger.d("GCAST " + TAG,
				"onApplicationConnectionFailed " + statusCode);

		if (listener != null) {
			listener.onApplicationConnectionFailed(
					GoogleCastManager.class, statusCode);
		}

		return false;
	}

	@Override
	public void onApplicationStopFailed(int statusCode) {
		AppLogger.d("GCAST " + TAG,
				"onApplicationStopFailed " + statusCode);

		if (listener != null) {
			listener.onApplicationStopFailed(
					GoogleCastManager.class, statusCode);
		}
	}

	@Override
	public void onApplicationStatusChanged(String appStatus) {
		AppLogger.d("GCAST " + TAG,
				"onApplicationStatusChanged " + appStatus);

		if (listener != null) {
			listener.onApplicationStatusChanged(
					GoogleCastManager.class, appStatus);
		}

	}

	@Override
	public void onVolumeChanged(double value, boolean isMute) {
		AppLogger.d("GCAST " + TAG,
				"onVolumeChanged " + value + " isMute : " + isMute);

		if (listener != null) {
			listener.onVolumeChanged(
					GoogleCastManager.class, value, isMute);
		}

	}

	@Override
	public void onApplicationDisconnected(int statusCode) {
		AppLogger.d("GCAST " + TAG,
				"onApplicationDisconnected " + statusCode);
		if (listener != null) {
			listener.onApplicationDisconnected(
					GoogleCastManager.class, statusCode);
		}

	}

	@Override
	public void onRemoteMediaPlayerMetadataUpdated() {
		AppLogger.d("GCAST " + TAG,
				"onRemoteMediaPlayerMetadataUpdated");

		if (listener != null) {
			listener.onRemoteMediaPlayerMetadataUpdated(GoogleCastManager.class);
		}

	}

	@Override
	public void onRemoteMediaPlayerStatusUpdated() {
		AppLogger.d("GCAST " + TAG,
				"onRemoteMediaPlayerStatusUpdated  ---- Where mini controller should be shown as in CCL ");
		
		if (listener != null) {
			listener.onRemoteMediaPlayerStatusUpdated(GoogleCastManager.class);
		}
	}

	@Override
	public void onRemovedNamespace() {
		AppLogger.d("GCAST " + TAG,
				"onRemovedNamespace");

		if (listener != null) {
			listener.onRemovedNamespace(GoogleCastManager.class);
		}
	}


	@Override
	public void onDataMessageSendFailed(int errorCode) {
		AppLogger.d("GCAST " + TAG,
				"onDataMessageSendFailed " + errorCode);
		if (listener != null) {
			listener.onDataMessageSendFailed(
					GoogleCastManager.class, errorCode);
		}
	}

	/**
	 * Updates caption state on the selected screen from recognised messages, then always forwards
	 * the raw message, even when parsing failed.
	 */
	@Override
	public void onDataMessageReceived(String message) {
		AppLogger.d("GCAST " + TAG,
				"onDataMessageReceived " + message);

		try {
			JSONObject jObj = new JSONObject(message);

			// Messages without a type, or with a type other than the two handled, change nothing
			// here.
			if (jObj.has(TYPE)) {
				String type = jObj.getString(TYPE);

				if (SENDER_CONNECTED.equals(type)) {
					if (jObj.has(VALUE)) {
						JSONObject value = jObj.getJSONObject(VALUE);
						if (value.has(CAPTIONS)) {
							JSONObject caption = value.getJSONObject(CAPTIONS);
							// Both booleans are read before either update, so if one key is
							// missing the JSONException skips both updates and neither caption
							// setting changes.
							boolean enabled = caption.getBoolean(ENABLED);
							boolean available = caption.getBoolean(AVAILABLE);
							selectedSecondScreen.updateCaptionState(enabled);
							selectedSecondScreen.setCaptionsAvailable(available);
						}

					}
				} else if (TTML.equals(type)) {
					// Handles a message such as {"type":"TTML","enabled":false}, which sets the
					// caption state to off.
					boolean enabled = jObj.getBoolean(ENABLED);
					selectedSecondScreen.updateCaptionState(enabled);
				}
			}
		} catch (JSONException je) {
			AppLogger.e(TAG, "Exception parsing the message from receiever." + message, je);
		}

		// Runs after the try/catch, so the listener is told of every message whether or not it
		// parsed.
		if (listener != null) {
			listener.onDataMessageReceived(GoogleCastManager.class,
					message);
		}
	}

	/**
	 * Pairs with onPauseCalled; the library's UI counter stays balanced only if each resume is
	 * matched by one pause.
	 */
	@Override
	public void onResumeCalled() {
		videoCastManager.incrementUiCounter();
	}

	@Override
	public void onPauseCalled() {
		videoCastManager.decrementUiCounter();
	}

	/**
	 * Translates only the two connection exceptions, as do the duration, position, playing and
	 * live-stream queries below.
	 */
	public MediaInfo getRemoteMediaInformation()
			throws TransientConnectionException, ConnectionException {
		try {
			return videoCastManager.getRemoteMediaInformation();
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
			throw new TransientConnectionException(e);
		} catch (NoConnectionException e) {
			e.printStackTrace();
			throw new ConnectionException(e);
		}
	}

	public long getMediaDuration() throws TransientConnectionException,
			ConnectionException {
		try {
			return videoCastManager.getMediaDuration();
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
			throw new TransientConnectionException(e);
		} catch (NoConnectionException e) {
			e.printStackTrace();
			throw new ConnectionException(e);
		}
	}

	public long getCurrentMediaPosition() throws TransientConnectionException,
			ConnectionException {
		try {
			return videoCastManager.getCurrentMediaPosition();
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
			throw new TransientConnectionException(e);
		} catch (NoConnectionException e) {
			e.printStackTrace();
			throw new ConnectionException(e);
		}
	}

	public boolean isRemoteMoviePlaying() throws TransientConnectionException,
			ConnectionException {
		try {
			return videoCastManager.isRemoteMoviePlaying();
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
			throw new TransientConnectionException(e);
		} catch (NoConnectionException e) {
			e.printStackTrace();
			throw new ConnectionException(e);
		}
	}

	public IMediaAuthService getMediaAuthService() {
		return videoCastManager.getMediaAuthService();
	}

	public void removeMediaAuthService() {
		videoCastManager.removeMediaAuthService();
	}

	public int getPlaybackStatus() {
		return videoCastManager.getPlaybackStatus();
	}

	public String getDeviceName() {

		return videoCastManager.getDeviceName();
	}

	public int getIdleReason() {
		return videoCastManager.getIdleReason();
	}

	public boolean isRemoteStreamLive() throws TransientConnectionException,
			ConnectionException {
		try {
			return videoCastManager.isRemoteStreamLive();
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
			throw new TransientConnectionException(e);
		} catch (NoConnectionException e) {
			e.printStackTrace();
			throw new ConnectionException(e);
		}
	}

	/**
	 * startPoint is handed to the library unchanged; seek and play with a start point share the
	 * two-exception mapping.
	 */
	public void play(int startPoint) throws TransientConnectionException,
			ConnectionException {
		try {
			videoCastManager.play(startPoint);
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
			throw new TransientConnectionException(e);
		} catch (NoConnectionException e) {
			e.printStackTrace();
			throw new ConnectionException(e);
		}

	}

	public void seek(int position) throws TransientConnectionException,
			ConnectionException {
		try {
			videoCastManager.seek(position);
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
			throw new TransientConnectionException(e);
		} catch (NoConnectionException e) {
			e.printStackTrace();
			throw new ConnectionException(e);
		}
	}

	@Override
	public void clearContext(Context context) {
		videoCastManager.clearContext(context);
	}

	/**
	 * Adds CastException to the translated set, mapped to SecondScreenException.
	 */
	public void play() throws SecondScreenException,
			TransientConnectionException, ConnectionException {
		try {
			videoCastManager.play();
		} catch (CastException e) {
			e.printStackTrace();
			throw new SecondScreenException(e);
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
			throw new TransientConnectionException(e);
		} catch (NoConnectionException e) {
			e.printStackTrace();
			throw new ConnectionException(e);
		}
	}

	@Override
	public void setVolume(double volume) throws SecondScreenException,
			TransientConnectionException, ConnectionException {
		try {
			videoCastManager.setVolume(volume);
		} catch (CastException e) {
			e.printStackTrace();
			throw new SecondScreenException(e);
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
			throw new TransientConnectionException(e);
		} catch (NoConnectionException e) {
			e.printStackTrace();
			throw new ConnectionException(e);
		}
	}

	/**
	 * Swallows connection failures and returns 0, so a caller cannot tell a zero volume from a
	 * failed read.
	 */
	public double getVolume() {
		double volume = 0;
		try {
			volume = videoCastManager.getVolume();
		} catch (TransientNetworkDisconnectionException e) {
			AppLogger.e(TAG, "TransientNetworkDisconnectionException caught trying to getVolume", e);
		} catch (NoConnectionException e) {
			AppLogger.e(TAG, "NoConnectionException caught trying to getVolume", e);
		}
		return volume;
	}

	public void pause() throws SecondScreenException,
			TransientConnectionException, ConnectionException {
		try {
			videoCastManager.pause();
		} catch (CastException e) {
			e.printStackTrace();
			throw new SecondScreenException(e);
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
			throw new TransientConnectionException(e);
		} catch (NoConnectionException e) {
			e.printStackTrace();
			throw new ConnectionException(e);
		}
	}

	public void stop() throws SecondScreenException,
			TransientConnectionException, ConnectionException {
		try {
			videoCastManager.stop();
		} catch (CastException e) {
			e.printStackTrace();
			throw new SecondScreenException(e);
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
			throw new TransientConnectionException(e);
		} catch (NoConnectionException e) {
			e.printStackTrace();
			throw new ConnectionException(e);
		}
	}

	/**
	 * Only logs; nothing is forwarded to the listener for this event.
	 */
	@Override
	public void onUiVisibilityChanged(boolean visible) {
		AppLogger.d(
				"GCAST " + TAG,
				"onUiVisibilityChanged " + visible);
	}

	/**
	 * Passes the increment read in start(); with the fallback value each handled key event uses a
	 * step of 0.05.
	 */
	public boolean handleVolumeChanged(KeyEvent event) {
		return videoCastManager.onDispatchVolumeKeyEvent(event,
				mVolumeIncrement);
	}

	/**
	 * Set only in start(), so it stays at the default 0 until start() has run.
	 */
	private float mVolumeIncrement;

	/**
	 * reinitialize true forces the library to build a new instance; false uses initialize.
	 */
	@Override
	public void start(boolean reinitialize) {
		if (reinitialize) {
			videoCastManager = VideoCastManager.forceReInitialize(context, appId,
					expandedControls, dataChannel);
		} else {
			videoCastManager = VideoCastManager.initialize(context,
					appId, expandedControls,
					dataChannel);

		}
		// Features are enabled before the consumer is added and before any reconnection attempt,
		// so these settings are in place when the session is touched.
		videoCastManager.enableFeatures(features);

		// Registering this object here is what routes all the library callbacks above into this
		// class.
		videoCastManager.addVideoCastConsumer(this);

		// The consumer is already registered at this point, so callbacks produced by the
		// reconnection attempt reach this object.
		videoCastManager.reconnectSessionIfPossible(
						context, false);
		// get the volume increment, falling back to a default when unset
		mVolumeIncrement = Utils.getFloatFromPreference(
				context,
				"volume-increment");
		if (mVolumeIncrement == Float.MIN_VALUE) {
			mVolumeIncrement = 0.05F;
		}
	}

	public String getAppId() {
		return appId;
	}

	public String getSessionId() {
		return mSessionId;
	}

	/**
	 * Collects settings with chained setters and passes them to the constructor; unset values
	 * reach it as null, and features as 0.
	 */
	public static class Builder {
		private int features;

		private String cast_app_id;

		private String data_channel;

		private Class<? extends IExpandedControl> expandedControls;

		private Context context;

		private SecondScreenManagerListener listener;

		public Builder() {
			features = 0;
		}

		public Builder setContext(Context context) {
			this.context = context;
			return this;
		}

		public Builder setAppId(String receiverAppId) {
			cast_app_id = receiverAppId;
			return this;
		}

		public Builder setCustomDataChannel(String namespace) {
			data_channel = namespace;
			return this;
		}

		/**
		 * Each enable method ORs in its own distinct bit and never clears one; for example
		 * enableLockScreen(true) then enableNotification(true) gives 2 | 4 = 6, and passing false
		 * leaves features unchanged.
		 */
		public Builder enableLockScreen(boolean enable) {
			if (enable) {
				features = features | 2;
			}
			return this;
		}

		public Builder enableNotification(boolean enable) {
			if (enable) {
				features = features | 4;
			}
			return this;
		}

		public Builder enableGooglePlayDebugging(boolean enable) {
			if (enable) {
				features = features | 1;
			}
			return this;
		}

		public Builder enableWifiReconnect(boolean enable) {
			if (enable) {
				features = features | 8;
			}
			return this;
		}

		public Builder setSenderExpandedControls(
				Class<? extends IExpandedControl> expandedControl) {
			expandedControls = expandedControl;
			return this;
		}

		public Builder setListener(SecondScreenManagerListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Returns a manager that still needs start() before any library-backed method is used.
		 */
		public GoogleCastManager build() {
			GoogleCastManager googleCastManager = new GoogleCastManager(
					context, cast_app_id, data_channel, features,
					expandedControls, listener);
			return googleCastManager;
		}

	}
}
