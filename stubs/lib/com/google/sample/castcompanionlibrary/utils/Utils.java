/*
 * Stand-in for com.google.sample.castcompanionlibrary.utils.Utils (cast companion library), which
 * no registry serves.
 */
package com.google.sample.castcompanionlibrary.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    private static final String KEY_CONTENT_ID = "content-id";
    private static final String KEY_CONTENT_TYPE = "content-type";
    private static final String KEY_STREAM_TYPE = "stream-type";
    private static final String KEY_STREAM_DURATION = "stream-duration";
    private static final String KEY_CUSTOM_DATA = "custom-data";
    private static final String KEY_MEDIA_TYPE = "media-type";
    private static final String KEY_METADATA = "metadata";
    private static final String KEY_IMAGES = "images";

    /**
     * Float.MIN_VALUE when the key is not in the default preferences.
     */
    public static float getFloatFromPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getFloat(key, Float.MIN_VALUE);
    }

    /**
     * Packs a MediaInfo into a Bundle for an Intent; toMediaInfo reads it back.
     */
    public static Bundle fromMediaInfo(MediaInfo info) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CONTENT_ID, info.getContentId());
        bundle.putString(KEY_CONTENT_TYPE, info.getContentType());
        bundle.putInt(KEY_STREAM_TYPE, info.getStreamType());
        bundle.putLong(KEY_STREAM_DURATION, info.getStreamDuration());
        if (info.getCustomData() != null) {
            bundle.putString(KEY_CUSTOM_DATA, info.getCustomData().toString());
        }
        MediaMetadata metadata = info.getMetadata();
        bundle.putInt(KEY_MEDIA_TYPE, metadata.getMediaType());
        bundle.putBundle(KEY_METADATA, new Bundle(metadata.getBundle()));
        ArrayList<String> images = new ArrayList<String>();
        for (WebImage image : metadata.getImages()) {
            images.add(image.getUrl().toString());
        }
        bundle.putStringArrayList(KEY_IMAGES, images);
        return bundle;
    }

    /**
     * Null for a null bundle.
     */
    public static MediaInfo toMediaInfo(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        MediaMetadata metadata = new MediaMetadata(bundle.getInt(KEY_MEDIA_TYPE));
        Bundle values = bundle.getBundle(KEY_METADATA);
        if (values != null) {
            metadata.getBundle().putAll(values);
        }
        ArrayList<String> images = bundle.getStringArrayList(KEY_IMAGES);
        if (images != null) {
            for (String url : images) {
                metadata.addImage(new WebImage(Uri.parse(url)));
            }
        }
        JSONObject customData = null;
        String customDataString = bundle.getString(KEY_CUSTOM_DATA);
        if (customDataString != null) {
            try {
                customData = new JSONObject(customDataString);
            } catch (JSONException e) {
                customData = null;
            }
        }
        return new MediaInfo.Builder(bundle.getString(KEY_CONTENT_ID))
                .setContentType(bundle.getString(KEY_CONTENT_TYPE))
                .setStreamType(bundle.getInt(KEY_STREAM_TYPE))
                .setStreamDuration(bundle.getLong(KEY_STREAM_DURATION))
                .setCustomData(customData)
                .setMetadata(metadata)
                .build();
    }
}
