/*
 * Stand-in for com.google.android.gms.cast.CastDevice (Google Play services cast), which no
 * registry serves. Describes the one stand-in Chromecast.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

/**
 * A cast device as carried in a media route's extras.
 */
public class CastDevice {

    private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

    private final String mDeviceId;
    private final String mFriendlyName;
    private final String mModelName;
    private final String mDeviceVersion;

    public CastDevice(String deviceId, String friendlyName, String modelName, String deviceVersion) {
        mDeviceId = deviceId;
        mFriendlyName = friendlyName;
        mModelName = modelName;
        mDeviceVersion = deviceVersion;
    }

    /**
     * Null when the bundle carries no device.
     */
    public static CastDevice getFromBundle(Bundle extras) {
        // Play services stores the CastDevice itself as a Parcelable under this key, but this stub
        // reads a nested Bundle of four strings, so extras made by the real library give null
        // here.
        Bundle device = extras == null ? null : extras.getBundle(EXTRA_CAST_DEVICE);
        if (device == null) {
            return null;
        }
        return new CastDevice(device.getString("id"), device.getString("name"),
                device.getString("model"), device.getString("version"));
    }

    public void putInBundle(Bundle extras) {
        Bundle device = new Bundle();
        device.putString("id", mDeviceId);
        device.putString("name", mFriendlyName);
        device.putString("model", mModelName);
        device.putString("version", mDeviceVersion);
        extras.putBundle(EXTRA_CAST_DEVICE, device);
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getDeviceVersion() {
        return mDeviceVersion;
    }

    @Override
    public String toString() {
        return "\"" + mFriendlyName + "\" (" + mDeviceId + ")";
    }
}
