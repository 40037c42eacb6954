package com.evlalio.android.util;

/**
 * Loader-wide settings for remote content.
 */
public class ContentLoader {

    private static boolean defaultUseCache = true;

    private ContentLoader() {
    }

    /**
     * Whether loads use the cache unless told otherwise.
     */
    public static void setDefaultUseCache(boolean useCache) {
        defaultUseCache = useCache;
    }
}
