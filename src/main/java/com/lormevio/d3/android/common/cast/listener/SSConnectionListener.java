package com.lormevio.d3.android.common.cast.listener;

import com.lormevio.d3.android.common.cast.SecondScreen;
import com.google.android.gms.common.ConnectionResult;

/**
 * Connection callbacks that SecondScreenController forwards from its managers, without the
 * manager's class.
 */
public interface SSConnectionListener {

    public void onConnected(SecondScreen device);

    public void onDisconnected();

    public void onConnectionSuspended(int cause);

    public void onConnectionFailed(ConnectionResult connectionResult);

    public void onSecondScreenAvailabilityChanged(boolean availableToConnect);

    public void onCastDeviceDetected(SecondScreen device);

    /**
     * Unlike the manager callback, this one carries no device. The controller has already
     * selected it.
     */
    public void onConnectivityRecovered();

    /**
     * The controller never calls this one.
     */
    public void onSecondScreenDeviceDetected(SecondScreen device);
}
