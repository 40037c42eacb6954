/*
 * Receives the receiver application's life cycle, volume and custom message events that
 * SecondScreenController passes on. Failures arrive as the int status codes the cast library
 * gives.
 */
package com.lormevio.d3.android.common.cast.listener;

import com.google.android.gms.cast.ApplicationMetadata;

/**
 * Application and custom message callbacks that SecondScreenController forwards from its
 * managers, without the manager's class.
 */
public interface SSApplicationListener {

    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

    public void onApplicationConnectionFailed(int statusCode);

    public void onApplicationStopFailed(int statusCode);

    public void onApplicationStatusChanged(String status);

    /**
     * value is the device volume as the cast library reports it, from 0.0 to 1.0, and isMute is
     * reported apart from it.
     */
    public void onVolumeChanged(double value, boolean isMute);

    public void onApplicationDisconnected(int statusCode);

    // custom message listeners
    public void onRemoteMediaPlayerMetadataUpdated();

    public void onRemoteMediaPlayerStatusUpdated();

    public void onRemovedNamespace();

    public void onDataMessageSendFailed(int statusCode);

    public void onDataMessageReceived(String message);
}
