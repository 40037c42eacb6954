/*
 * Requests user data through BusinessDelegate, with or without a host string, and relays the
 * outcome to a Handler passed at submit time. A failure is logged as a warning and resets the
 * network engine before USER_ERROR is sent. A success sends USER_COMPLETED with the response,
 * which StarzContentService casts to UserResponse.
 */
package com.alroto.android.service.listener;

import android.content.Context;
import android.os.Handler;

import com.alroto.android.service.BusinessDelegate;
import com.alroto.android.service.NetworkEngine;
import com.alroto.android.service.ServiceConstants;
import com.alroto.android.service.response.BaseResponse;
import com.alroto.android.util.AppLogger;
import com.alroto.android.util.NetworkUtil;

public class UserListener implements INetworkListener {
    private static final String TAG = UserListener.class.getSimpleName();
    private Handler handler;
    private Context context;

    /**
     * The handler is stored before the request goes out, so it is in place when either callback
     * uses it.
     */
    public void submitUserRequest(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
        BusinessDelegate.submitUserRequest(context, this);
    }

    /**
     * Behaves like the two-argument form but passes host on to the delegate; StarzContentService
     * calls it only when EXTRA_HOST is non-empty.
     */
    public void submitUserRequest(Handler handler, Context context, String host) {
        this.handler = handler;
        this.context = context;
        BusinessDelegate.submitUserRequest(context, this, host);
    }

    @Override
    public void onComplete(BaseResponse response) {
        NetworkUtil.sendProgressMessage(handler, ServiceConstants.USER_COMPLETED, response);
    }

    @Override
    public void onError(Exception exception) {
        AppLogger.w(TAG, "onError called." + exception);
        NetworkEngine.getInstance().resetEngine();
        NetworkUtil.sendErrorMessage(handler, ServiceConstants.USER_ERROR, exception);
    }
}
