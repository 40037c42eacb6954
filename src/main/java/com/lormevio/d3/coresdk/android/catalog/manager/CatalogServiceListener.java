package com.lormevio.d3.coresdk.android.catalog.manager;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.listener.RequestStatus;

import java.util.Date;

/**
 * This is the class that defines the callbacks from the Play Services Catalog Manager.
 * Extend from this class if needs to be called when a particular action is required.
 * 
 * Like any RequestListener extension in the Robospice library, the UI code must:
 *  
 *     1) implement a method for success: void onSuccess(T result) where the type T matches the type T expected by CatalogServiceListener
 *     for that call. 
 *     
 *     2) Failure is the same: void onFailure(SpiceException exception); UI code is expected to handle the exception and display
 *     the error.
 *     
 *     3)  void showLoadingIndicator(): UI code is expected to display a loading indicator
 *     
 *     4)  void hideLoadingIndicator(): UI code is expected to hide any loading indicator.
 *     
 *  Passing a CacheKey to setCacheKey method makes this listener initiate the last-updated SharedPrefs store.
 *       
 *
 * @param <T> the main return type
 */
public abstract class CatalogServiceListener<T> implements RequestListener<T>, RequestProgressListener {
    
    @Override
    public void onRequestProgressUpdate(RequestProgress requestProgress) {
       // Loading from network or from cache shows the indicator, and only COMPLETE hides it. Other
       // statuses change nothing.
       if (requestProgress.getStatus().equals(RequestStatus.LOADING_FROM_NETWORK) || requestProgress.getStatus().equals(RequestStatus.READING_FROM_CACHE)) {
           showLoadingIndicator();
       } else if(requestProgress.getStatus().equals(RequestStatus.COMPLETE)){
           hideLoadingIndicator();
       }
    }

    
    private String cacheKeyStr;
    
    /**
     * Set this before the request completes so the success time is recorded under this key. With
     * null, nothing is recorded.
     */
    public final void setCacheKey(String cacheKeyStr){
        this.cacheKeyStr = cacheKeyStr;
    }

    /*
     * Invokes the `onFailure` method for the CatalogServiceListener
     * implementor.
     */
    @Override
    public final void onRequestFailure(SpiceException spiceException) {
        // A failure does not record a last-updated time, so the key still needs a stale check
        // afterwards.
        onFailure(spiceException);
    }

    /*
     * Records the last-updated time for the cache key, if one is set, then
     * invokes the `onSuccess` method for the CatalogServiceListener
     * implementor.
     */
    @Override
    public final void onRequestSuccess(T result) {
        if (null != cacheKeyStr) {
            // Stored before onSuccess so a stale check made inside the callback already sees the
            // new time.
            CacheUtil.setLastUpdated(cacheKeyStr, new Date().getTime());
        }
        onSuccess(result);
    }

    /**
     * Callback set by contracted implementers to receive return values from the
     * PLAY! Catalog Services.
     * 
     * @param t
     *            the generic return value
     */
    public abstract void onSuccess(T t);

    /**
     * Callback set by contracted implementers to receive error information from the
     * PLAY! Catalog Services.
     * 
     * @param spiceException
     *            the failure that occurred
     */
    public abstract void onFailure(SpiceException spiceException);

    /**
     * Called on every loading progress update, so it may run several times in one request.
     */
    public abstract void showLoadingIndicator();

    public abstract void hideLoadingIndicator();

}
