package com.lormevio.d3.android.common.cast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.common.ConnectionResult;

/**
 * listener between the sub components, (managers) and the controller that holds the manager.
 */
public interface SecondScreenManagerListener {

    /**
     * Callback fired by the manager to denote whether it's ready for assignment of it's listener.
     * (allows the controller to store a temporary reference of it)
     *
     * @param secondScreenManager up to date manager that's supposed to fetch devices.
     */
    public void onListenerAddedToManager(SecondScreenManager secondScreenManager);

    /**
     * Connection Listeners
     *
     * @param aSecondScreenManager
     * @param device
     */

    public void onConnected(Class<? extends SecondScreenManager> aSecondScreenManager, SecondScreen device);

    /**
     * Every callback carries the source manager's class; the controller drops it before
     * forwarding. On this one the controller clears its selected screen before notifying
     * listeners.
     */
    public void onDisconnected(Class<? extends SecondScreenManager> aSecondScreenManager);

    public void onConnectionSuspended(Class<? extends SecondScreenManager> aSecondScreenManager, int aCause);

    /**
     * The result must not be null, because the controller reads its error code.
     */
    public void onConnectionFailed(Class<? extends SecondScreenManager> aSecondScreenManager, ConnectionResult aConnectionResult);

    /**
     * The controller counts these. Each true should eventually be matched by one false, or the
     * combined availability stays positive.
     */
    public void onSecondScreenAvailabilityChanged(Class<? extends SecondScreenManager> aSecondScreenManager, boolean availableToConnect);

    /**
     * The controller adopts this device only when none is selected, and it does not mark it
     * Connected.
     */
    public void onCastDeviceDetected(Class<? extends SecondScreenManager> aSecondScreenManager, SecondScreen device);

    /**
     * A null device keeps the controller's current selection.
     */
    public void onConnectivityRecovered(Class<? extends SecondScreenManager> aSecondScreenManager, SecondScreen device);

    // error listeners
    public void onFailed(Class<? extends SecondScreenManager> aSecondScreenManager, int resourceId, int statusCode);

    // application listeners
    public void onApplicationConnected(
            Class<? extends SecondScreenManager> aSecondScreenManager,
            ApplicationMetadata appMetadata,
            String sessionId,
            boolean wasLaunched);

    public void onApplicationConnectionFailed(Class<? extends SecondScreenManager> aSecondScreenManager, int statusCode);

    public void onApplicationStopFailed(Class<? extends SecondScreenManager> aSecondScreenManager, int statusCode);

    public void onApplicationStatusChanged(Class<? extends SecondScreenManager> aSecondScreenManager, String status);

    public void onVolumeChanged(Class<? extends SecondScreenManager> aSecondScreenManager, double value, boolean isMute);

    public void onApplicationDisconnected(Class<? extends SecondScreenManager> aSecondScreenManager, int statusCode);

    // custom message listeners
    public void onRemoteMediaPlayerMetadataUpdated(Class<? extends SecondScreenManager> aSecondScreenManager);

    public void onRemoteMediaPlayerStatusUpdated(Class<? extends SecondScreenManager> aSecondScreenManager);

    public void onRemovedNamespace(Class<? extends SecondScreenManager> aSecondScreenManager);

    public void onDataMessageSendFailed(Class<? extends SecondScreenManager> aSecondScreenManager, int statusCode);

    public void onDataMessageReceived(Class<? extends SecondScreenManager> aSecondScreenManager, String message);

}
