/*
 * Submits a message request with an HTTP method code and a MessageOuter body through
 * BusinessDelegate, then reports the outcome to a Handler. The handler and context are stored at
 * submit time, so submit must run before any callback. Whether a delete or a fetch code is sent is
 * decided by AppConfig's delete flag when the callback runs, not when the request was made.
 */
package com.alroto.android.service.listener;

import android.content.Context;
import android.os.Handler;

import com.alroto.android.model.MessageOuter;
import com.alroto.android.service.BusinessDelegate;
import com.alroto.android.service.NetworkEngine;
import com.alroto.android.service.ServiceConstants;
import com.alroto.android.service.response.BaseResponse;
import com.alroto.android.service.response.MessageResponse;
import com.alroto.android.util.AppConfig;
import com.alroto.android.util.NetworkUtil;

public class MessageListener implements INetworkListener {
    private Handler handler;
    private Context context;

    public void submitMessageRequest(Handler handler, Context context, int method, MessageOuter body) {
        this.handler = handler;
        this.context = context;
        BusinessDelegate.submitMessagesRequest(context, this, method, body);
    }

    @Override
    public void onComplete(BaseResponse response) {
        // The cast assumes the delegate answers this request with a MessageResponse; any other
        // BaseResponse type throws ClassCastException here.
        MessageResponse messageResponse = (MessageResponse) response;
        if (AppConfig.getInstance().isDeleteMessage()) {
            NetworkUtil.sendProgressMessage(handler, ServiceConstants.MESSAGE_DELETE_COMPLETED, messageResponse);
        } else {
            NetworkUtil.sendProgressMessage(handler, ServiceConstants.MESSAGE_COMPLETED, messageResponse);
        }
    }

    @Override
    public void onError(Exception exception) {
        // Only failures reset the network engine, and the reset happens before the handler hears
        // of the error.
        NetworkEngine.getInstance().resetEngine();
        if (AppConfig.getInstance().isDeleteMessage()) {
            NetworkUtil.sendErrorMessage(handler, ServiceConstants.MESSAGE_DELETE_ERROR, exception);
        } else {
            NetworkUtil.sendErrorMessage(handler, ServiceConstants.MESSAGE_ERROR, exception);
        }
    }
}
