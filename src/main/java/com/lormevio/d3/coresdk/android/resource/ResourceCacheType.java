package com.lormevio.d3.coresdk.android.resource;

/**
 * Type of caching handling to utilize.
 */
public enum ResourceCacheType {
    NONE, // No Caching .
    YES, // Use normal caching scheme.
    // TODO : Currently there is only ONE caching scheme ( ie yes/no) .
    // We could use various types of caching strategies
    FORCE; // Force reloading in case stale cache poses an issue.

    /**
     * The argument is the ordinal written by ResourceManagementFile.store. Reordering the
     * constants changes how stored values are read. An out-of-range index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static ResourceCacheType getCacheType(int cacheTypeInt) {
        return ResourceCacheType.values()[cacheTypeInt];
    }

    /**
     * Case-insensitive: "force" gives FORCE. An unknown name throws IllegalArgumentException.
     */
    public static ResourceCacheType getCacheType(String cacheTypeStr) {
        return ResourceCacheType.valueOf(cacheTypeStr.toUpperCase());
    }
}
