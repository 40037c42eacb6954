/*
 * One instance can be registered as the connection, application and error listener at once, since
 * it holds no state. Any callback a subclass leaves alone is received and dropped, so a missing
 * override loses that event without any error.
 */
package com.lormevio.d3.android.common.cast.listener;

import com.lormevio.d3.android.common.cast.SecondScreen;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;

/**
 * Implements all three second screen listeners with empty bodies, so a subclass overrides only
 * the callbacks it needs.
 */
public class SSListenerImpl implements SSConnectionListener, SSApplicationListener, SSErrorListener {

    @Override
    public void onConnected(SecondScreen device) {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onSecondScreenAvailabilityChanged(boolean availableToConnect) {
    }

    @Override
    public void onCastDeviceDetected(SecondScreen device) {
    }

    /**
     * Gets no device, so a subclass that needs it has to keep the one from an earlier onConnected
     * call.
     */
    @Override
    public void onConnectivityRecovered() {
    }

    @Override
    public void onSecondScreenDeviceDetected(SecondScreen device) {
    }

    /**
     * wasLaunched is true when this connection started the receiver application rather than
     * joining one already running.
     */
    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
    }

    @Override
    public void onApplicationConnectionFailed(int statusCode) {
    }

    @Override
    public void onApplicationStopFailed(int statusCode) {
    }

    @Override
    public void onApplicationStatusChanged(String status) {
    }

    @Override
    public void onVolumeChanged(double value, boolean isMute) {
    }

    @Override
    public void onApplicationDisconnected(int statusCode) {
    }

    @Override
    public void onRemoteMediaPlayerMetadataUpdated() {
    }

    @Override
    public void onRemoteMediaPlayerStatusUpdated() {
    }

    @Override
    public void onRemovedNamespace() {
    }

    @Override
    public void onDataMessageSendFailed(int statusCode) {
    }

    @Override
    public void onDataMessageReceived(String message) {
    }

    /**
     * This is the only SSErrorListener callback, so errors from both the connection side and the
     * application side arrive here.
     */
    @Override
    public void onFailed(int resourceId, int statusCode) {
    }
}
