/*
 * Holds the contents of a resource management file (version, provider, timestamp, DTD version, API
 * level and an array of key/value resource items) and saves them to a private SharedPreferences
 * file. store() clears that file and writes the top-level values, then, for each item, a string
 * under a "resource." key and a cache-type ordinal under a "resourceCacheFlag." key. restore()
 * reads the top-level values back and rebuilds the item array from those paired entries, so both
 * methods must keep the same key scheme.
 */
package com.lormevio.d3.coresdk.android.resource;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormevio.d3.coresdk.android.util.D3Log;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Contains the contents interpretation of the resource management file.
 * 
 */
public class ResourceManagementFile {
    private static final String TAG = ResourceManagementFile.class.getName();

    private static final String RESOURCE_MGMT_PREFS = "RESOURCE_MANAGEMENT_PREFS";
    // Internal keys to store in android shared prefs
    public static final String VERSION = "VERSION";
    public static final String PROVIDER = "PROVIDER";
    public static final String TIMESTAMP = "TIMESTAMP";
    private static final String DTD_VERSION = "DTD_VERSION";
    private static final String API_LEVEL = "API_LEVEL";
    /**
     * Item values are stored under this prefix plus the item key; restore() drops
     * RESOURCE_MARKER_LEN characters to get the key back, e.g. "resource.logo" gives "logo".
     */
    private static final String RESOURCE_MARKER = "resource.";
    private static final int RESOURCE_MARKER_LEN = RESOURCE_MARKER.length();

    /**
     * The item's ResourceCacheType ordinal is stored under this prefix plus the same item key,
     * which is how restore() pairs it with the value entry.
     */
    private static final String SHOULD_CACHE_FLAG = "resourceCacheFlag.";

    private float version;
    private String provider;
    private long timestamp;
    private float dtdVersion;
    private int currentAPILevel;

    private ResourceFileItem[] resources;

    public float getVersion() {
        return version;
    }

    public void setVersion(float version) {
        this.version = version;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public float getDtdVersion() {
        return dtdVersion;
    }

    public void setDtdVersion(float dtdVersion) {
        this.dtdVersion = dtdVersion;
    }

    public int getCurrentAPILevel() {
        return currentAPILevel;
    }

    public void setCurrentAPILevel(int currentAPILevel) {
        this.currentAPILevel = currentAPILevel;
    }

    public ResourceFileItem[] getResources() {
        return resources;
    }

    public void setResources(ResourceFileItem[] resources) {
        this.resources = resources;
    }

    /**
     * Store the contents of the resource cache file .
     * 
     * @param context
     */
    public void store(Context context) {
        // Write the data into static shared preferences file as we are
        // replacing this file everytime .
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                RESOURCE_MGMT_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // Clearing first means items from an earlier stored file that are absent from this one are
        // not brought back by restore().
        editor.clear();
        // Store the standard values
        editor.putFloat(VERSION, this.version);
        editor.putLong(TIMESTAMP, this.timestamp);
        editor.putFloat(DTD_VERSION, this.dtdVersion);
        editor.putInt(API_LEVEL, this.currentAPILevel);
        editor.putString(PROVIDER, this.provider);

        // Store the key value pairs
        for (int i = 0; i < resources.length; i++) {
            editor.putString(RESOURCE_MARKER + resources[i].getKey(),
                    resources[i].getValue());
            // Storing the ordinal ties saved data to the enum's declaration order, because
            // restore() maps it back by indexing values().
            editor.putInt(SHOULD_CACHE_FLAG + resources[i].getKey(),
                    resources[i].getCacheType().ordinal());
        }
        // commit() writes synchronously and returns whether the write succeeded; the result is
        // only logged.
        boolean isCommited = editor.commit();
        D3Log.d(TAG, "Commit of the resource management file  " + isCommited);
    }

    /**
     * Restore contents from internal pref storage.
     * 
     * @param context
     */
    public void restore(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(
                RESOURCE_MGMT_PREFS, Context.MODE_PRIVATE);
        ArrayList<ResourceFileItem> tempResStructList = new ArrayList<ResourceFileItem>();
        // Put all the results in a list first .
        Map<String, ?> resMap = sharedPrefs.getAll();

        // First restore all the top level items .
        this.version = sharedPrefs.getFloat(VERSION, 0);
        this.timestamp = sharedPrefs.getLong(TIMESTAMP, 0);
        this.dtdVersion = sharedPrefs.getFloat(DTD_VERSION, 0);
        this.provider = sharedPrefs.getString(PROVIDER, "");
        this.currentAPILevel = sharedPrefs.getInt(API_LEVEL, 0);

        // Now restore the key value pairs.
        Set<String> keysIterator = resMap.keySet();
        for (String key : keysIterator) {
            // "resourceCacheFlag." keys do not start with "resource.", so only value entries match
            // here; each flag entry is looked up by key instead.
            if (key.startsWith(RESOURCE_MARKER)) {
                String resourceValue = (String) resMap.get(key);
                String mapKey = key.substring(RESOURCE_MARKER_LEN);
                ResourceFileItem resItem = new ResourceFileItem();
                resItem.setKey(mapKey);
                resItem.setValue(resourceValue);
                // Relies on store() having written the matching flag entry as an int.
                resItem.setCacheType(ResourceCacheType.getCacheType(((Integer) resMap
                        .get(SHOULD_CACHE_FLAG + mapKey)).intValue()));
                tempResStructList.add(resItem);
            }
        }
        // Item order follows the map's key iteration, not necessarily the order store() wrote them
        // in.
        resources = tempResStructList.toArray(new ResourceFileItem[tempResStructList
                .size()]);
    }
}
