package com.lormevio.d3.coresdk.android.resource;

/**
 * One Resource entry of the resource management file: its name, its value (text or URL) and how
 * it is cached.
 */
public class ResourceFileItem {

    private String key;
    private String value;
    private ResourceCacheType cacheType;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ResourceCacheType getCacheType() {
        return cacheType;
    }

    public void setCacheType(ResourceCacheType cacheType) {
        this.cacheType = cacheType;
    }
}
