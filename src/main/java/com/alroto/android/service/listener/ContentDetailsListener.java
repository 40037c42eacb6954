/*
 * Submits a content-details request for a numeric content id through BusinessDelegate and relays
 * the outcome to the handler given at construction. A success arrives as CONTENT_DETAILS_COMPLETED
 * carrying the response, and a failure as CONTENT_DETAILS_ERROR carrying the exception.
 */
package com.alroto.android.service.listener;

import android.os.Handler;

import com.alroto.android.service.BusinessDelegate;
import com.alroto.android.service.ServiceConstants;
import com.alroto.android.service.response.BaseResponse;
import com.alroto.android.util.NetworkUtil;

public class ContentDetailsListener implements INetworkListener {
    private Handler handler;

    public ContentDetailsListener(Handler handler) {
        this.handler = handler;
    }

    public void submitContentDetailsRequest(int contentId) {
        BusinessDelegate.submitContentDetailsRequest(this, contentId);
    }

    @Override
    public void onComplete(BaseResponse response) {
        NetworkUtil.sendProgressMessage(handler, ServiceConstants.CONTENT_DETAILS_COMPLETED, response);
    }

    @Override
    public void onError(Exception exception) {
        NetworkUtil.sendErrorMessage(handler, ServiceConstants.CONTENT_DETAILS_ERROR, exception);
    }
}
