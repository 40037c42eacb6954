/*
 * Stand-in for com.ralrivel.drmapi.android.WVPlayback (the DRM engine API), which no registry
 * serves. It plays the device's DRM: every request succeeds, and the events a real engine would
 * send from its own thread are posted on the main Looper in the order the media player waits for
 * (Initialized, Registered, LicenseReceived). play() hands back the asset's own URL. A test's own
 * call to setLicenseFailure makes license requests fail.
 */
package com.ralrivel.drmapi.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

/**
 * The DRM engine: initialize, register an asset, get its license, play it.
 */
public class WVPlayback {

    private static final String TAG = "WVPlayback";

    private static WVStatus sLicenseFailure;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WVEventListener mListener;
    private boolean mInitialized;
    private String mPlayingAsset;

    public WVPlayback() {
    }

    /**
     * OK and an Initialized event, or AlreadyInitialized with no event.
     */
    public WVStatus initialize(Context context, HashMap<String, Object> settings, WVEventListener listener) {
        if (mInitialized) {
            return WVStatus.AlreadyInitialized;
        }
        Log.d(TAG, "initialize " + settings);
        mListener = listener;
        mInitialized = true;
        HashMap<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("WVVersionKey", "stand-in 1.0");
        send(WVEvent.Initialized, attributes);
        return WVStatus.OK;
    }

    public WVStatus queryAssetsStatus() {
        return mInitialized ? WVStatus.OK : WVStatus.NotInitialized;
    }

    public WVStatus registerAsset(String asset) {
        if (!mInitialized) {
            return WVStatus.NotInitialized;
        }
        send(WVEvent.Registered, assetAttributes(asset));
        return WVStatus.OK;
    }

    public WVStatus unregisterAsset(String asset) {
        if (!mInitialized) {
            return WVStatus.NotInitialized;
        }
        send(WVEvent.Unregistered, assetAttributes(asset));
        return WVStatus.OK;
    }

    /**
     * For tests: while a status is set, every license request fails with it (a
     * LicenseRequestFailed event); null grants licenses again.
     */
    public static void setLicenseFailure(WVStatus status) {
        sLicenseFailure = status;
    }

    /**
     * The license is granted for a day of playback, unless a test set a license failure.
     */
    public WVStatus requestLicense(String asset) {
        if (!mInitialized) {
            return WVStatus.NotInitialized;
        }
        if (sLicenseFailure != null) {
            HashMap<String, Object> failure = assetAttributes(asset);
            failure.put("WVStatusKey", sLicenseFailure);
            failure.put("WVErrorKey", "License request failed: " + sLicenseFailure);
            send(WVEvent.LicenseRequestFailed, failure);
            return WVStatus.OK;
        }
        HashMap<String, Object> attributes = assetAttributes(asset);
        attributes.put("WVLicenseDurationRemainingKey", 86400L);
        attributes.put("WVPurchaseDurationRemainingKey", 86400L);
        attributes.put("WVIsEncryptedKey", Boolean.TRUE);
        send(WVEvent.LicenseReceived, attributes);
        return WVStatus.OK;
    }

    /**
     * The URL to give the media player: the asset's own URL. Null before initialize.
     */
    public String play(String asset) {
        if (!mInitialized) {
            return null;
        }
        mPlayingAsset = asset;
        send(WVEvent.Playing, assetAttributes(asset));
        return asset;
    }

    /**
     * OK; a Stopped event follows only when something was playing.
     */
    public WVStatus stop() {
        if (mPlayingAsset != null) {
            HashMap<String, Object> attributes = assetAttributes(mPlayingAsset);
            attributes.put("WVStatusKey", WVStatus.OK);
            mPlayingAsset = null;
            send(WVEvent.Stopped, attributes);
        }
        return WVStatus.OK;
    }

    /**
     * OK and a Terminated event, or NotInitialized with no event.
     */
    public WVStatus terminate() {
        if (!mInitialized) {
            return WVStatus.NotInitialized;
        }
        mInitialized = false;
        mPlayingAsset = null;
        send(WVEvent.Terminated, new HashMap<String, Object>());
        return WVStatus.OK;
    }

    public boolean isRooted() {
        return false;
    }

    /**
     * The stand-in keeps no asset database, so there is nothing to delete.
     */
    public static WVStatus deleteAssetDB(String path) {
        Log.d(TAG, "deleteAssetDB " + path);
        return WVStatus.OK;
    }

    public static WVStatus deleteAssetDB(Context context) {
        Log.d(TAG, "deleteAssetDB");
        return WVStatus.OK;
    }

    private static HashMap<String, Object> assetAttributes(String asset) {
        HashMap<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("WVAssetPathKey", asset);
        return attributes;
    }

    private void send(final WVEvent event, final HashMap<String, Object> attributes) {
        final WVEventListener listener = mListener;
        Log.d(TAG, "event " + event + " " + attributes);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(event, attributes);
            }
        });
    }
}
