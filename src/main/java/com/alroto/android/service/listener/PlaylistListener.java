/*
 * Adds or deletes a playlist item by resource id through BusinessDelegate and reports the result
 * to a Handler. The method code given at submit is kept in a field, and both callbacks switch on
 * it to choose the add or delete message code, so a method other than the two playlist codes
 * produces no message. Success messages carry no payload, while failures reset the network engine
 * and carry the exception.
 */
package com.alroto.android.service.listener;

import android.content.Context;
import android.os.Handler;

import com.alroto.android.service.BusinessDelegate;
import com.alroto.android.service.NetworkEngine;
import com.alroto.android.service.RequestBase;
import com.alroto.android.service.ServiceConstants;
import com.alroto.android.service.response.BaseResponse;
import com.alroto.android.util.NetworkUtil;

public class PlaylistListener implements INetworkListener {
    private Handler handler;
    private Context context;
    /**
     * Set by submitPlaylistRequest and read by both callbacks to choose between the add and delete
     * codes.
     */
    private int method;

    public void submitPlaylistRequest(Handler handler, Context context, int method, int resourceId) {
        this.context = context;
        this.handler = handler;
        this.method = method;
        BusinessDelegate.submitPlaylistRequest(context, this, method, resourceId);
    }

    @Override
    public void onComplete(BaseResponse response) {
        // method 106 adds to the playlist, 107 deletes from it
        switch (method) {
            case RequestBase.ADD_TO_PLAYLIST:
                // The response itself is dropped; the handler gets only the completion code with a
                // null payload.
                NetworkUtil.sendProgressMessage(handler, ServiceConstants.ADD_TO_PLAYLIST_COMPLETE, null);
                break;
            case RequestBase.DELETE_FROM_PLAYLIST:
                NetworkUtil.sendProgressMessage(handler, ServiceConstants.DELETE_FROM_PLAYLIST_COMPLETE, null);
                break;
        }
    }

    @Override
    public void onError(Exception exception) {
        NetworkEngine.getInstance().resetEngine();
        switch (method) {
            case RequestBase.ADD_TO_PLAYLIST:
                NetworkUtil.sendErrorMessage(handler, ServiceConstants.ADD_TO_PLAYLIST_ERROR, exception);
                break;
            case RequestBase.DELETE_FROM_PLAYLIST:
                NetworkUtil.sendErrorMessage(handler, ServiceConstants.DELETE_FROM_PLAYLIST_ERROR, exception);
                break;

        }
    }
}
