/*
 * Stand-in for com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer (cast
 * companion library), which no registry serves. Exactly the callbacks the app implements.
 */
package com.google.sample.castcompanionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.ConnectionResult;

/**
 * What VideoCastManager tells its consumers about the device, the receiver application and the
 * remote player. All calls arrive on the main thread.
 */
public interface IVideoCastConsumer {

    void onConnected(CastDevice device);

    void onConnectionSuspended(int cause);

    void onDisconnected();

    boolean onConnectionFailed(ConnectionResult result);

    void onCastDeviceDetected(MediaRouter.RouteInfo info);

    void onCastAvailabilityChanged(boolean castPresent);

    void onConnectivityRecovered(CastDevice device);

    void onFailed(int resourceId, int statusCode);

    void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

    boolean onApplicationConnectionFailed(int errorCode);

    void onApplicationStopFailed(int errorCode);

    void onApplicationStatusChanged(String appStatus);

    void onVolumeChanged(double value, boolean isMute);

    void onApplicationDisconnected(int errorCode);

    void onRemoteMediaPlayerMetadataUpdated();

    void onRemoteMediaPlayerStatusUpdated();

    void onRemovedNamespace();

    void onDataMessageSendFailed(int errorCode);

    void onDataMessageReceived(String message);

    void onUiVisibilityChanged(boolean visible);
}
