/*
 * Submits a search with a prebuilt parameter string through BusinessDelegate and relays the result
 * to the handler given at construction. A success arrives as SEARCH_COMPLETED with the response; a
 * failure is logged and then sent as SEARCH_ERROR with the exception.
 */
package com.alroto.android.service.listener;

import android.os.Handler;

import com.alroto.android.service.BusinessDelegate;
import com.alroto.android.service.ServiceConstants;
import com.alroto.android.service.response.BaseResponse;
import com.alroto.android.util.AppLogger;
import com.alroto.android.util.NetworkUtil;

public class SearchListener implements INetworkListener {
    private static final String TAG = SearchListener.class.getSimpleName();
    private Handler handler;

    public SearchListener(Handler handler) {
        this.handler = handler;
    }

    public void submitSearchRequest(String params) {
        BusinessDelegate.submitSearchRequest(this, params);
    }


    @Override
    public void onComplete(BaseResponse response) {
        NetworkUtil.sendProgressMessage(handler, ServiceConstants.SEARCH_COMPLETED, response);
    }

    @Override
    public void onError(Exception exception) {
        // Logging comes before the message, so the failure is recorded even if the handler ignores
        // SEARCH_ERROR.
        AppLogger.e(TAG, "SearchListener onError called. Error was " + exception);
        NetworkUtil.sendErrorMessage(handler, ServiceConstants.SEARCH_ERROR, exception);
    }
}
