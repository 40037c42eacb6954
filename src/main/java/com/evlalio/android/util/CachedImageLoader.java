package com.evlalio.android.util;

/**
 * Loader-wide defaults that new ImageOptions copy.
 */
public class CachedImageLoader {

    /**
     * Whether views loading the same image may share one drawable.
     */
    public static boolean shareDrawable;

    /**
     * Whether the drawable's callback is reset when it is set on another view.
     */
    public static boolean resetCallback;

    private CachedImageLoader() {
    }
}
