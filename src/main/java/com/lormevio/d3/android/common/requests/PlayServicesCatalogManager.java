/*
 * Serves catalog requests through a lazily created singleton, answering from a JSON cache where it
 * can and falling back to the network. executeCached builds a full cache key and checks
 * connectivity first. If a cached entry exists, it either parses it at once or, when it is due a
 * stale check, sends an if-modified-since request whose answer chooses between a fresh fetch and
 * reparsing the cache. execute runs the request through the SpiceManager and, for JSON-parsed
 * requests, saves the result as Gson JSON under the same key, so later cached reads can parse it
 * back. getContentDetails takes the cached path keyed by content ID, while getGenreList always
 * goes straight to the network.
 */
package com.lormevio.d3.android.common.requests;

import android.content.Context;

import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.catalog.core.manager.CatalogManager;
import com.lormevio.d3.coresdk.android.catalog.manager.CacheUtil;
import com.lormevio.d3.coresdk.android.catalog.manager.CatalogCacheManager;
import com.lormevio.d3.coresdk.android.catalog.manager.CatalogServiceListener;
import com.lormevio.d3.coresdk.android.catalog.manager.PlayServiceCache;
import com.lormevio.d3.coresdk.android.parser.core.AbstractJsonParser;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.google.gson.Gson;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.evlalio.util.ParseException;
import com.alroto.android.util.AppLogger;

import java.io.StringReader;
import java.util.Date;

public final class PlayServicesCatalogManager implements CatalogManager {

    private static final String TAG = PlayServicesCatalogManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and then shared for the life of the process.
     */
    private static PlayServicesCatalogManager instance;
    /**
     * Application context captured once in the constructor; used for the connectivity check and
     * the offline error string.
     */
    Context appContext;


    public static CatalogManager getInstance() {
        if (instance == null) {
            instance = new PlayServicesCatalogManager();
        }
        return instance;
    }

    private PlayServicesCatalogManager() {
        appContext = D3Utils.getInstance().getApplicationContext();
    }

    @Override
    public <T> void getContentDetails(SpiceManager spiceManager,
                                      final CatalogServiceListener<T> requestListener,
                                      int contentID) {
        // The content ID becomes the cache key extra, so each content item gets its own cache
        // entry.
        PlayContentRequest request = new PlayContentRequest<>(contentID);
        executeCached(spiceManager, request, CacheUtil.CacheKey.PLAY_CONTENT_ITEM,
                String.valueOf(contentID), requestListener);
    }

    @Override
    public <T> void getGenreList(SpiceManager spiceManager, CatalogServiceListener<T> requestListener) {
        GenreRequest request = new GenreRequest<>();
        // No connectivity check and no cache read here; the list always comes from the network,
        // but execute still stores it under the key built with an empty extra.
        execute(spiceManager, request, CacheUtil.CacheKey.GENRE_LIST, requestListener);
    }


   public <T> void executeCached(final SpiceManager spiceManager,
                                 final PlayServiceRequest<T> request,
                                 final CacheUtil.CacheKey cacheKey, final String cacheKeyExtra,
                                 final CatalogServiceListener<T> requestListener) {
       // This key string must match the one used by fetch, updateLastModifiedTime and the save in
       // execute, since all three address the same entry.
       final String cacheKeyStr = CacheUtil.getFullCacheKey(cacheKey, cacheKeyExtra);
       // A null result means nothing is stored under the key, and the request goes to the network.
       PlayServiceCache cacheObj = (PlayServiceCache) CatalogCacheManager.getInstance().fetch(cacheKeyStr);
       final D3Utils utils = D3Utils.getInstance();
       // Connectivity is checked before the cache is consulted, so going offline reports a failure
       // even when a cached copy exists.
       boolean isOnline = utils.isOnline(appContext);

       if (isOnline) {
           if (cacheObj != null) { // Cached object exists so might as well check
               AppLogger.d(TAG, "Cache Obj is " + cacheObj);
               // needsStaleCheck judges the key type against the stored time; when it returns
               // false, the cached JSON is trusted without any network call.
               if (CacheUtil.needsStaleCheck(cacheKey, cacheObj.getTime())) {
                   AppLogger.d(TAG, "Cache is stale ");
                   // The conditional request targets the same endpoint and uses the cache time as
                   // its date, so the server decides whether the cached copy is still current.
                   IfModifiedSinceRequest<T> mod = new IfModifiedSinceRequest<T>(request.getEndpoint(),
                           new Date(cacheObj.getTime()));
                   spiceManager.execute(mod, new RequestListener<Boolean>() {
                       @Override
                       public void onRequestFailure(SpiceException ex) {
                           AppLogger.d(TAG, "ismodified failed  " + ex);
                           // A failed freshness check is reported as a failure; the cached data is
                           // not used as a fallback.
                           requestListener.onFailure(ex);
                       }
                       @Override
                       public void onRequestSuccess(Boolean isModified) {
                           AppLogger.d(TAG, "ismodified since  " + isModified);
                           if (isModified) {
                               AppLogger.d(TAG, "modified ... getting new response  ");
                               // Changed on the server: do a full fetch, whose success path in
                               // execute overwrites the cache entry.
                               execute(spiceManager, request, cacheKey, cacheKeyExtra, requestListener);
                           } else {
                               StringReader reader = new StringReader(cacheObj.getJsonString());
                               try {
                                   // The parser must read the Gson output written by execute,
                                   // because that is the format held in the cache.
                                   final T t = (T) ((AbstractJsonParser) request.getParser()).parse(reader);
                                   AppLogger.d(TAG, "modified ... return cached data " + t);
                                   // The stored time is reset to now, so the next needsStaleCheck
                                   // counts from this confirmation rather than from the original
                                   // download.
                                   CatalogCacheManager.getInstance().updateLastModifiedTime(cacheKeyStr, new Date().getTime());
                                   requestListener.onSuccess(t);
                               } catch (ParseException e) {
                                   e.printStackTrace();
                                   requestListener.onFailure(new SpiceException(e));
                               }
                           }
                       }
                   });
               } else {
                   AppLogger.d(TAG, "needsStaleCheck .false  ***  ");
                   try {
                       StringReader reader = new StringReader(cacheObj.getJsonString());
                       AppLogger.d(TAG, "needsStaleCheck reader..  " + reader);
                       T t = (T) ((AbstractJsonParser) request.getParser()).parse(reader);
                       AppLogger.d(TAG, "needsStaleCheck .false returning object..  " + t);
                       requestListener.onSuccess(t);
                   } catch (ParseException e) {
                       AppLogger.d(TAG, "needsStaleCheck parse exception..  " + e);
                       e.printStackTrace();
                       requestListener.onFailure(new SpiceException(e));
                   }
               }
           } else {
               AppLogger.d(TAG, "Execute from network  ");
               // No cache entry yet: fetch from the network and let execute store the result.
               execute(spiceManager, request, cacheKey, cacheKeyExtra, requestListener);
           }
       } else { // Not online show error
           // Offline failure carries the localized catalog error title as its message.
           requestListener.onFailure(new SpiceException(TextUtils.getString(appContext,
                   R.string.catalog_manager_error_title)));
       }
    }

    private <T> void execute(final SpiceManager spiceManager,
                             final PlayServiceRequest<T> request,
                             CacheUtil.CacheKey cacheKey, String cacheKeyExtra,
                             final CatalogServiceListener<T> requestListener) {

        final String cacheKeyStr = CacheUtil.getFullCacheKey(cacheKey, cacheKeyExtra);
        // The full cache key is passed to the SpiceManager along with a wrapping listener, which
        // stores the result before handing it on.
        spiceManager.execute(request, cacheKeyStr, -1L, new CatalogServiceListener<T>() {
            @Override
            public void onSuccess(T t) {
                // Only JSON-parsed results are saved here; results from other parsers pass through
                // without being stored by this method.
                if (request.getParser() instanceof AbstractJsonParser) {
                    CatalogCacheManager.getInstance().save(cacheKeyStr
                            , new Gson().toJson(t));
                }
                requestListener.onSuccess(t);
            }

            @Override
            public void onFailure(SpiceException ex) {
                requestListener.onFailure(ex);
            }

            // The loading-indicator calls are forwarded unchanged, so the caller's UI still sees
            // the progress of the wrapped request.
            @Override
            public void showLoadingIndicator() {
                requestListener.showLoadingIndicator();
            }

            @Override
            public void hideLoadingIndicator() {
                requestListener.hideLoadingIndicator();
            }
        });
    }

    private <T> void execute(final SpiceManager spiceManager,
                             final PlayServiceRequest<T> request,
                             CacheUtil.CacheKey cacheKey,
                             final CatalogServiceListener<T> requestListener) {
        // An empty extra gives a single cache key per key type, which suits requests that have no
        // parameters.
        execute(spiceManager, request, cacheKey, "", requestListener);
    }

}
