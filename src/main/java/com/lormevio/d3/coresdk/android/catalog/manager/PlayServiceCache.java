package com.lormevio.d3.coresdk.android.catalog.manager;

/**
 * Encapsulation for what a PLAY JsonString de-serializer 
 * will observe.
 * 
 *
 */
public class PlayServiceCache {
    
    /**
     * Time when the JsonString was written
     */
    long time;
    
    
    /**
     * Payload 
     */
    String jsonString;
    
    /**
     * time is the cache file's last-modified time in epoch milliseconds, as CatalogCacheManager
     * reads it.
     */
    public PlayServiceCache(long time, String jsonString)
    {
        this.time = time;
        this.jsonString = jsonString;
    }


    public long getTime()
    {
        return time;
    }


    public String getJsonString()
    {
        return jsonString;
    }

    
}
