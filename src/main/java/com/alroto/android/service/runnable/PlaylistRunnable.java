/*
 * Adds a content item to, or removes it from, a playlist according to the method code, and tells
 * the requester whether the call returned 200. The method code is mapped to a ServiceConstants
 * action id, and the factory builds the request from the context, content id and action. The body
 * of a successful response is never read: onComplete receives an empty BaseResponse.
 */
package com.alroto.android.service.runnable;

import android.content.Context;

import com.alroto.android.model.dto.RequestDTO;
import com.alroto.android.model.dto.ResponseDTO;
import com.alroto.android.service.NetworkEngine;
import com.alroto.android.service.RequestBase;
import com.alroto.android.service.RequestFactory;
import com.alroto.android.service.ServiceConstants;
import com.alroto.android.service.listener.INetworkListener;
import com.alroto.android.service.response.BaseResponse;
import com.alroto.android.util.HttpUtil;

public class PlaylistRunnable extends RequestBase {
    private RequestDTO playListRequest;
    private final String TAG = getClass().getSimpleName();
    private int contentId;
    private Context context;

    public PlaylistRunnable(Context context, INetworkListener requester, int method, int contentId) {
        setRequester(requester);
        setMethod(method);
        this.contentId = contentId;
        this.context = context;

        // Queued only after contentId and context are stored, since runPrivate reads both.
        NetworkEngine.getInstance().execute(this);
    }

    @Override
    public void runPrivate() {

        // Stays 0 when the method is neither add nor delete, and that 0 is still passed to the
        // factory.
        int actionId = 0;

        // map the request method to the playlist action id
        switch (getMethod()) {

            case ADD_TO_PLAYLIST:
                actionId = ServiceConstants.ADD_ITEM;
                break;
            case DELETE_FROM_PLAYLIST:
                actionId = ServiceConstants.DELETE_ITEM;
                break;
        }

        // Example: DELETE_FROM_PLAYLIST with contentId 42 asks the factory for a request carrying
        // ServiceConstants.DELETE_ITEM and 42.
        playListRequest = RequestFactory.getPlayListRequest(context, contentId, actionId);
        submitPlaylistRequest();
    }

    private void submitPlaylistRequest() {
        ResponseDTO httpResponse = new ResponseDTO();
        BaseResponse response = new BaseResponse();

        //
        // call service
        //
        try {
            httpResponse = HttpUtil.callServices(playListRequest);

            Thread.sleep(150L);

        } catch (final InterruptedException e) {
            failInterrupted(e);
            return;
        }

        // Check the status code
        if (httpResponse.getStatusCode() == HttpUtil.STATUS_200_OK) {
            // HTTP STATUS CODE: OK 200
            NetworkEngine.getInstance().didComplete(this);

            // Success carries no data beyond the callback itself, because the body is never
            // parsed.
            getRequester().onComplete(response);

        } else {
            getRequester().onError(httpResponse.getException());
        }
    }
}
