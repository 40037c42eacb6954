package com.lormevio.d3.android.common.components;

import android.support.v4.app.FragmentActivity;

import com.lormevio.d3.android.common.cast.SecondScreenController;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.resource.managers.ResourceManager;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;

/**
 * Plays the tour video on the connected second screen.
 */
public final class CastTourVideoHandler {

    private CastTourVideoHandler() {
    }

    /**
     * Loads the tour video (resource key named by R.string.tour_url) on the connected device and
     * opens the expanded controls. A device must be connected. The device gets the remote URL of
     * the resource, not the copy the resource manager caches on this phone.
     *
     * @param startPositionMs position to start from, in milliseconds
     */
    public static void playOnSecondScreen(FragmentActivity activity, int startPositionMs) {
        String tourUrl = ResourceManager.getResourceFileItem(activity, TextUtils.getString(activity, R.string.tour_url)).getValue();

        MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, TextUtils.getString(activity, R.string.tour_header));

        MediaInfo mediaInfo = new MediaInfo.Builder(tourUrl)
                .setContentType("video/mp4")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(mediaMetadata)
                .build();

        SecondScreenController.getInstance().startCastControllerActivity(mediaInfo, true, startPositionMs, null);
    }
}
