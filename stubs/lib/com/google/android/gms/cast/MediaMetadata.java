/*
 * Stand-in for com.google.android.gms.cast.MediaMetadata (Google Play services cast), which no
 * registry serves. Values live in a Bundle so they can travel in an Intent.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed key/value description of a media item, plus its images.
 */
public class MediaMetadata {

    /**
     * Same values as the Cast SDK; the app sends them on as the metadata "type".
     */
    public static final int MEDIA_TYPE_GENERIC = 0;
    public static final int MEDIA_TYPE_MOVIE = 1;
    public static final int MEDIA_TYPE_TV_SHOW = 2;

    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";
    public static final String KEY_STUDIO = "com.google.android.gms.cast.metadata.STUDIO";
    public static final String KEY_SEASON_NUMBER = "com.google.android.gms.cast.metadata.SEASON_NUMBER";
    public static final String KEY_EPISODE_NUMBER = "com.google.android.gms.cast.metadata.EPISODE_NUMBER";

    private final int mMediaType;
    private final Bundle mBundle = new Bundle();
    private final List<WebImage> mImages = new ArrayList<WebImage>();

    public MediaMetadata(int mediaType) {
        mMediaType = mediaType;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public void putString(String key, String value) {
        mBundle.putString(key, value);
    }

    /**
     * Null when the key is absent.
     */
    public String getString(String key) {
        return mBundle.getString(key);
    }

    public void putInt(String key, int value) {
        mBundle.putInt(key, value);
    }

    public void addImage(WebImage image) {
        mImages.add(image);
    }

    public List<WebImage> getImages() {
        return mImages;
    }

    /**
     * The stored values, for Utils.fromMediaInfo.
     */
    public Bundle getBundle() {
        return mBundle;
    }
}
