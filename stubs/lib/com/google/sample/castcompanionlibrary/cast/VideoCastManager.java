/*
 * Stand-in for com.google.sample.castcompanionlibrary.cast.VideoCastManager (cast companion
 * library), which no registry serves. Instead of talking to a Chromecast it plays one: a single
 * stand-in device is offered as a media route, and connecting, loading, play, pause, seek, stop
 * and volume change the state held here. What a real device would report later is posted on the
 * main Looper.
 */
package com.google.sample.castcompanionlibrary.cast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.cast.player.IMediaAuthService;
import com.google.sample.castcompanionlibrary.utils.Utils;
import com.google.sample.castcompanionlibrary.widgets.IMiniController;
import com.google.sample.castcompanionlibrary.widgets.MiniController;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One per process, made by initialize. Consumers and mini controllers hear about the device and
 * the remote player; positions and durations are in milliseconds, volume is 0..1.
 */
public class VideoCastManager implements MiniController.OnMiniControllerChangedListener {

    private static final String TAG = "VideoCastManager";

    private static final String DEVICE_ID = "stand-in-chromecast";
    private static final String DEVICE_NAME = "Living Room TV";

    private static VideoCastManager sInstance;
    private static int sSessionCount;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mApplicationId;
    private final Class<?> mTargetActivity;
    private final String mDataNamespace;
    private final MediaRouter mMediaRouter;
    private final MediaRouter.RouteInfo mDeviceRoute;
    private final Set<IVideoCastConsumer> mConsumers = new CopyOnWriteArraySet<IVideoCastConsumer>();
    private final Set<IMiniController> mMiniControllers = new CopyOnWriteArraySet<IMiniController>();

    private Context mContext;
    private int mFeatures;
    private int mUiCounter;
    private Class<? extends MediaRouteDialogFactory> mDialogFactoryClass;
    private IMediaAuthService mAuthService;

    private CastDevice mSelectedDevice;
    private String mSessionId;
    private MediaInfo mMediaInfo;
    private int mState = MediaStatus.PLAYER_STATE_IDLE;
    private int mIdleReason = MediaStatus.IDLE_REASON_NONE;
    private long mPosition;
    private long mPositionTime;
    private double mVolume = 0.5;
    private boolean mMute;

    private final MediaRouter.Callback mRouterCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            if (route == mDeviceRoute) {
                connect(true);
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
            if (route == mDeviceRoute) {
                disconnect();
            }
        }
    };

    private VideoCastManager(Context context, String applicationId, Class<?> targetActivity,
                             String dataNamespace) {
        mContext = context;
        mApplicationId = applicationId;
        mTargetActivity = targetActivity;
        mDataNamespace = dataNamespace;
        mMediaRouter = MediaRouter.getInstance(context);

        // The stand-in device is the one route discovery finds.
        Bundle extras = new Bundle();
        // The libraries find devices by scanning the network through MediaRouter, but this stub
        // adds one fixed route whose extras carry a CastDevice built from these constants, so only
        // that device is ever offered.
        new CastDevice(DEVICE_ID, DEVICE_NAME, "Chromecast", "1.0").putInBundle(extras);
        mDeviceRoute = mMediaRouter.addRoute(DEVICE_ID, DEVICE_NAME, extras);
        mMediaRouter.addCallback(mRouterCallback);

        // Discovery is reported once per manager, after the constructor returns, so only consumers
        // added before this post runs hear of the device.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IVideoCastConsumer consumer : mConsumers) {
                    consumer.onCastDeviceDetected(mDeviceRoute);
                    consumer.onCastAvailabilityChanged(true);
                }
            }
        });
    }

    public static synchronized VideoCastManager initialize(Context context, String applicationId,
                                                           Class<?> targetActivity, String dataNamespace) {
        if (sInstance == null) {
            Log.d(TAG, "initialize " + applicationId + " namespace " + dataNamespace);
            sInstance = new VideoCastManager(context, applicationId, targetActivity, dataNamespace);
        }
        return sInstance;
    }

    /**
     * Drops the current manager and makes a new one. A device still selected can be taken up
     * again with reconnectSessionIfPossible.
     */
    public static synchronized VideoCastManager forceReInitialize(Context context, String applicationId,
                                                                  Class<?> targetActivity, String dataNamespace) {
        if (sInstance != null) {
            sInstance.mMediaRouter.removeCallback(sInstance.mRouterCallback);
            sInstance = null;
        }
        return initialize(context, applicationId, targetActivity, dataNamespace);
    }

    /**
     * Null before initialize.
     */
    public static VideoCastManager getInstance() {
        return sInstance;
    }

    public void enableFeatures(int capabilities) {
        // Only stored and logged: no notification, lock screen or other feature the library offers
        // through these flags is turned on by this stub.
        mFeatures = capabilities;
        Log.d(TAG, "enableFeatures " + capabilities);
    }

    public void addVideoCastConsumer(IVideoCastConsumer listener) {
        mConsumers.add(listener);
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void clearContext(Context context) {
        if (mContext == context) {
            mContext = null;
        }
    }

    public void incrementUiCounter() {
        mUiCounter++;
        if (mUiCounter == 1) {
            for (IVideoCastConsumer consumer : mConsumers) {
                consumer.onUiVisibilityChanged(true);
            }
        }
    }

    public void decrementUiCounter() {
        mUiCounter--;
        if (mUiCounter == 0) {
            for (IVideoCastConsumer consumer : mConsumers) {
                consumer.onUiVisibilityChanged(false);
            }
        }
    }

    /**
     * Null means the plain MediaRouteDialogFactory.
     */
    public void setMediaRouteDialogFactory(Class<? extends MediaRouteDialogFactory> factoryClass) {
        mDialogFactoryClass = factoryClass;
    }

    /**
     * Gives the button a new instance of the dialog factory class last set.
     */
    public MediaRouteButton addMediaRouterButton(MediaRouteButton button) {
        button.setDialogFactory(newDialogFactory());
        return button;
    }

    private MediaRouteDialogFactory newDialogFactory() {
        if (mDialogFactoryClass == null) {
            return new MediaRouteDialogFactory();
        }
        try {
            return mDialogFactoryClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Cannot make " + mDialogFactoryClass, e);
        }
    }

    /**
     * Returns the menu item with that id, whose MediaRouteActionProvider gets the dialog factory.
     */
    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        MediaRouteActionProvider provider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(item);
        provider.setDialogFactory(newDialogFactory());
        return item;
    }

    public void addMiniController(IMiniController miniController,
                                  MiniController.OnMiniControllerChangedListener listener) {
        mMiniControllers.add(miniController);
        miniController.setOnMiniControllerChangedListener(listener);
        updateMiniController(miniController);
    }

    public void removeMiniController(IMiniController miniController) {
        mMiniControllers.remove(miniController);
    }

    /**
     * Takes up a session with the stand-in device when its route is still selected.
     */
    public void reconnectSessionIfPossible(Context context, boolean showDialog) {
        // The context and showDialog are ignored, and no saved session or timeout is consulted as
        // in the library; a session is opened only if the fixed route is still selected and no
        // device is held.
        if (mSelectedDevice == null && mDeviceRoute.isSelected()) {
            connect(false);
        }
    }

    // ======================================================================================
    // The device: connection

    private void connect(final boolean launched) {
        // No receiver application is launched or joined as the library does; the session id comes
        // from a counter shared by all managers, and onConnected and onApplicationConnected fire
        // back to back in one posted step, with launched telling a route selection (true) from a
        // reconnect (false).
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mSelectedDevice = CastDevice.getFromBundle(mDeviceRoute.getExtras());
                sSessionCount++;
                mSessionId = "stand-in-session-" + sSessionCount;
                Log.d(TAG, "connected to " + mSelectedDevice + ", session " + mSessionId);
                for (IVideoCastConsumer consumer : mConsumers) {
                    consumer.onConnected(mSelectedDevice);
                }
                ApplicationMetadata metadata = new ApplicationMetadata(mApplicationId);
                for (IVideoCastConsumer consumer : mConsumers) {
                    consumer.onApplicationConnected(metadata, mSessionId, launched);
                }
                updateMiniControllers();
            }
        });
    }

    private void disconnect() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "disconnected from " + mSelectedDevice);
                mSelectedDevice = null;
                mSessionId = null;
                mMediaInfo = null;
                mState = MediaStatus.PLAYER_STATE_IDLE;
                mIdleReason = MediaStatus.IDLE_REASON_NONE;
                mPosition = 0;
                for (IVideoCastConsumer consumer : mConsumers) {
                    consumer.onDisconnected();
                }
                updateMiniControllers();
            }
        });
    }

    /**
     * The library throws TransientNetworkDisconnectionException while a connection is suspended;
     * this stub never suspends, so only NoConnectionException can come from here.
     */
    private void checkConnectivity() throws TransientNetworkDisconnectionException, NoConnectionException {
        if (mSelectedDevice == null) {
            throw new NoConnectionException("Not connected to a device");
        }
    }

    public String getDeviceName() {
        return mSelectedDevice == null ? null : mSelectedDevice.getFriendlyName();
    }

    // ======================================================================================
    // The device: remote player

    public void loadMedia(MediaInfo media, final boolean autoPlay, int position, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        Log.d(TAG, "loadMedia " + media.getContentId() + " at " + position + " autoPlay " + autoPlay
                + " customData " + customData);
        // Nothing is sent to a receiver as in the library, and customData is only logged;
        // consumers hear of the new metadata and the buffering state in posted steps.
        mMediaInfo = media;
        setPosition(position);
        setState(MediaStatus.PLAYER_STATE_BUFFERING);
        mIdleReason = MediaStatus.IDLE_REASON_NONE;
        notifyMetadataUpdated();
        notifyStatusUpdated();
        // This posted step does what the receiver would report after buffering: it only changes
        // the state if no pause, stop, play or disconnect has moved it out of buffering first.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMediaInfo != null && mState == MediaStatus.PLAYER_STATE_BUFFERING) {
                    setState(autoPlay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
                    notifyStatusUpdated();
                }
            }
        });
    }

    public void play() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        // With no media loaded, play and pause do nothing and send no status update, where the
        // library would send the command to the remote player.
        if (mMediaInfo != null) {
            setState(MediaStatus.PLAYER_STATE_PLAYING);
            notifyStatusUpdated();
        }
    }

    public void play(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        if (mMediaInfo != null) {
            setPosition(position);
            setState(MediaStatus.PLAYER_STATE_PLAYING);
            notifyStatusUpdated();
        }
    }

    public void pause() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        if (mMediaInfo != null) {
            setState(MediaStatus.PLAYER_STATE_PAUSED);
            notifyStatusUpdated();
        }
    }

    /**
     * The receiver goes idle (cancelled); the media it had stays known.
     */
    public void stop() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        setState(MediaStatus.PLAYER_STATE_IDLE);
        mIdleReason = MediaStatus.IDLE_REASON_CANCELED;
        notifyStatusUpdated();
    }

    public void seek(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        setPosition(position);
        notifyStatusUpdated();
    }

    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException,
            NoConnectionException {
        checkConnectivity();
        return mMediaInfo;
    }

    public long getMediaDuration() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mMediaInfo == null ? 0 : mMediaInfo.getStreamDuration();
    }

    /**
     * While playing, the position runs on with the clock up to the duration.
     */
    public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException,
            NoConnectionException {
        checkConnectivity();
        return currentPosition();
    }

    public boolean isRemoteMoviePlaying() throws TransientNetworkDisconnectionException,
            NoConnectionException {
        checkConnectivity();
        return mState == MediaStatus.PLAYER_STATE_PLAYING || mState == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    public boolean isRemoteStreamLive() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mMediaInfo != null && mMediaInfo.getStreamType() == MediaInfo.STREAM_TYPE_LIVE;
    }

    public int getPlaybackStatus() {
        return mState;
    }

    public int getIdleReason() {
        return mIdleReason;
    }

    public IMediaAuthService getMediaAuthService() {
        return mAuthService;
    }

    public void removeMediaAuthService() {
        mAuthService = null;
    }

    private long currentPosition() {
        // The library reads the position from the remote media player, but this stub works it out
        // from the clock; for example, position 10000 set when the clock read 50000 gives 13000
        // once the clock reads 53000, capped at the stream duration only when that is above zero.
        if (mState != MediaStatus.PLAYER_STATE_PLAYING) {
            return mPosition;
        }
        long position = mPosition + SystemClock.elapsedRealtime() - mPositionTime;
        long duration = mMediaInfo == null ? 0 : mMediaInfo.getStreamDuration();
        return duration > 0 ? Math.min(position, duration) : position;
    }

    private void setPosition(long position) {
        mPosition = position;
        mPositionTime = SystemClock.elapsedRealtime();
    }

    private void setState(int state) {
        // The running position is frozen before the state changes, so a pause keeps the time
        // played so far instead of jumping back to the last seek.
        mPosition = currentPosition();
        mPositionTime = SystemClock.elapsedRealtime();
        mState = state;
        Log.d(TAG, "player state " + state + " at " + mPosition);
    }

    // ======================================================================================
    // The device: volume

    public double getVolume() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mVolume;
    }

    public void setVolume(double volume) throws CastException, TransientNetworkDisconnectionException,
            NoConnectionException {
        checkConnectivity();
        // Clamped to 0..1 and applied locally; no command reaches a device, and consumers hear of
        // the change in a posted step.
        mVolume = Math.max(0, Math.min(1, volume));
        notifyVolumeChanged();
    }

    public void setMute(boolean mute) throws CastException, TransientNetworkDisconnectionException,
            NoConnectionException {
        checkConnectivity();
        mMute = mute;
        notifyVolumeChanged();
    }

    /**
     * Volume keys change the device volume by the given step while connected.
     */
    public boolean onDispatchVolumeKeyEvent(KeyEvent event, double volumeIncrement) {
        if (mSelectedDevice == null) {
            return false;
        }
        int keyCode = event.getKeyCode();
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            double step = keyCode == KeyEvent.KEYCODE_VOLUME_UP ? volumeIncrement : -volumeIncrement;
            mVolume = Math.max(0, Math.min(1, mVolume + step));
            notifyVolumeChanged();
        }
        return true;
    }

    // ======================================================================================
    // The device: data channel

    /**
     * The receiver answers a TTML message with the same message; other messages are only logged.
     */
    public void sendDataMessage(final String message) throws TransientNetworkDisconnectionException,
            NoConnectionException {
        checkConnectivity();
        Log.d(TAG, "sendDataMessage on " + mDataNamespace + ": " + message);
        try {
            // The library sends the message to the receiver on this namespace, and any reply comes
            // from the receiver; this stub sends nothing, echoes back only JSON whose type is
            // TTML, and just logs everything else.
            if ("TTML".equals(new JSONObject(message).optString("type"))) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (IVideoCastConsumer consumer : mConsumers) {
                            consumer.onDataMessageReceived(message);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            Log.d(TAG, "not JSON: " + message);
        }
    }

    // ======================================================================================
    // Controller activity and mini controllers

    /**
     * Starts the target activity given to initialize with the "media" bundle, "startPoint" and
     * "shouldStart" extras.
     */
    public void startCastControllerActivity(Context context, MediaInfo mediaInfo, int position,
                                            boolean shouldStart) {
        Intent intent = new Intent(context, mTargetActivity);
        intent.putExtra("media", Utils.fromMediaInfo(mediaInfo));
        intent.putExtra("startPoint", position);
        intent.putExtra("shouldStart", shouldStart);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onTargetActivityInvoked(Context context) throws TransientNetworkDisconnectionException,
            NoConnectionException {
        checkConnectivity();
        if (mMediaInfo != null) {
            startCastControllerActivity(context, mMediaInfo, (int) currentPosition(), false);
        }
    }

    @Override
    public void onPlayPauseClicked(View v) throws CastException, TransientNetworkDisconnectionException,
            NoConnectionException {
        checkConnectivity();
        if (mState == MediaStatus.PLAYER_STATE_PLAYING) {
            pause();
        } else {
            play();
        }
    }

    @Override
    public void onFailed(int resourceId, int statusCode) {
        for (IVideoCastConsumer consumer : mConsumers) {
            consumer.onFailed(resourceId, statusCode);
        }
    }

    private void updateMiniControllers() {
        for (IMiniController miniController : mMiniControllers) {
            updateMiniController(miniController);
        }
    }

    /**
     * Shown while connected with media that is not idle.
     */
    private void updateMiniController(IMiniController miniController) {
        // Hides the controller after disconnect, before any load, and after stop, since stop sets
        // the idle state even though the media stays known.
        if (mSelectedDevice == null || mMediaInfo == null || mState == MediaStatus.PLAYER_STATE_IDLE) {
            miniController.setVisibility(View.GONE);
            return;
        }
        MediaMetadata metadata = mMediaInfo.getMetadata();
        miniController.setStreamType(mMediaInfo.getStreamType());
        miniController.setPlaybackStatus(mState, mIdleReason);
        miniController.setTitle(metadata.getString(MediaMetadata.KEY_TITLE));
        miniController.setSubTitle(metadata.getString(MediaMetadata.KEY_SUBTITLE));
        if (!metadata.getImages().isEmpty()) {
            miniController.setIcon(metadata.getImages().get(0).getUrl());
        }
        miniController.setVisibility(View.VISIBLE);
    }

    private void notifyStatusUpdated() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IVideoCastConsumer consumer : mConsumers) {
                    consumer.onRemoteMediaPlayerStatusUpdated();
                }
                updateMiniControllers();
            }
        });
    }

    private void notifyMetadataUpdated() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IVideoCastConsumer consumer : mConsumers) {
                    consumer.onRemoteMediaPlayerMetadataUpdated();
                }
            }
        });
    }

    private void notifyVolumeChanged() {
        final double volume = mVolume;
        final boolean mute = mMute;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IVideoCastConsumer consumer : mConsumers) {
                    consumer.onVolumeChanged(volume, mute);
                }
            }
        });
    }
}
