/*
 * Keeps one lazily created WVPlayback and one settings map that all callers share; terminate shuts
 * the playback down and drops both, so the next getters build new ones.
 */
package com.lormevio.d3.coresdk.android.drm.widevine;

import com.lormevio.d3.coresdk.android.util.D3Log;
import com.ralrivel.drmapi.android.WVPlayback;
import com.ralrivel.drmapi.android.WVStatus;

import java.util.HashMap;

public class WVAPIProvider {
    private static WVPlayback mPlayback = null;
    private static HashMap<String, Object> mSettings = null;

    public static WVPlayback getPlayback() {
        if (mPlayback == null) {
            mPlayback = new WVPlayback();
        }
        return mPlayback;
    }

    public static HashMap<String, Object> getSettings() {
        if (mSettings == null) {
            mSettings = new HashMap<String, Object>();
        }
        return mSettings;
    }

    /**
     * Call getPlayback before this, since mPlayback is used without a null check.
     */
    public static void terminate() {
        WVStatus status = mPlayback.terminate();
        D3Log.d("WVDemo:", "WVPlayback.terminate: " + status.toString());
        mSettings = null;
        mPlayback = null;
    }
}
