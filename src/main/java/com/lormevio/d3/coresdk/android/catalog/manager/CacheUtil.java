/*
 * Tracks, per cache key string, when data was last refreshed, in a private SharedPreferences file,
 * and decides from each key's decay time whether that data is due for a staleness check. Key
 * strings are an enum name optionally followed by "$" and extra text, so many stored entries share
 * one decay rule.
 */
package com.lormevio.d3.coresdk.android.catalog.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lormevio.d3.coresdk.android.util.D3Log;
import com.lormevio.d3.coresdk.android.util.D3Utils;

import java.util.Date;

public class CacheUtil {

    private static final String STALE_CHECK_PREF = "STALE_CHECK_PREF";
    private static final String TAG = CacheUtil.class.getSimpleName();

    public enum CacheKey {
        FEATURED, ORIGINAL, MOVIES_LANDING, SERIES_LANDING, PLAY_CONTENT_ITEM, GENRE_LIST(3600000), FEATURED_COLLECTION, CONTRIBUTOR_COLLECTION, RESUME_POINT, SEARCH;
        /**
         * Decay time in milliseconds, since it is compared with a difference of Date.getTime()
         * values: 10 000 (ten seconds) by default, 3 600 000 (one hour) for GENRE_LIST.
         */
        public long dataDecayTime;

        CacheKey() {
            dataDecayTime = 10 * 1000;
        }

        CacheKey(int decayTime) {
            dataDecayTime = decayTime;
        }

    }

    public static long getLastUpdated(String cacheKeyStr) {
        SharedPreferences sharedPreferences = D3Utils.getInstance().getApplicationContext().getSharedPreferences(STALE_CHECK_PREF, Context.MODE_PRIVATE);
        // A key never recorded yields 0, so needsStaleCheck sees an age of the whole epoch time
        // and returns true.
        return sharedPreferences.getLong(cacheKeyStr, 0);
    }

    public static void setLastUpdated(String cacheKeyStr, long lastUpdateTime) {
        if (null != cacheKeyStr) {
            SharedPreferences sharedPreferences = D3Utils.getInstance().getApplicationContext().getSharedPreferences(STALE_CHECK_PREF, Context.MODE_PRIVATE);
            sharedPreferences.edit().putLong(cacheKeyStr, lastUpdateTime).commit();
        }

    }

    public static boolean needsStaleCheck(String cacheKeyStr) {
        long lastUpdated = getLastUpdated(cacheKeyStr);

        CacheKey cacheKey = getCacheKey(cacheKeyStr);
        return needsStaleCheck(cacheKey, lastUpdated);
    }

    public static boolean needsStaleCheck(CacheKey cacheKey, long lastUpdated) {
        long timeDiff = new Date().getTime() - lastUpdated;
        return timeDiff > cacheKey.dataDecayTime;
    }

    public static String getFullCacheKey(CacheKey cacheKey, String cacheKeyExtras) {
        String cacheKeyStr = cacheKey.name();
        if (!TextUtils.isEmpty(cacheKeyExtras)) {
            // For example SEARCH with extras "abc" gives "SEARCH$abc"; null or empty extras give
            // just "SEARCH".
            cacheKeyStr = cacheKeyStr.concat("$").concat(cacheKeyExtras);
        }
        return cacheKeyStr;
    }

    public static CacheKey getCacheKey(String cacheKeyString) {
        int indexOfMarker = cacheKeyString.indexOf('$');
        D3Log.e(TAG, cacheKeyString + " " + indexOfMarker);
        String actualKey = indexOfMarker > -1 ? cacheKeyString.substring(0, indexOfMarker) : cacheKeyString;
        // The text before the first "$" must equal a constant name exactly, otherwise valueOf
        // throws IllegalArgumentException; "SEARCH$abc" maps to SEARCH.
        return CacheKey.valueOf(actualKey);
    }
}
