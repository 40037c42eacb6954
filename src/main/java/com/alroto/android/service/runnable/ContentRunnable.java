/*
 * Requests the movies, featured or originals feed chosen by the method code, logs its URL and
 * reports success or failure to the requester. Unlike the other runnables it never reads the
 * response body. On a 200 status it tells the engine the job is done and hands the requester an
 * empty BaseResponse.
 */
package com.alroto.android.service.runnable;

import com.alroto.android.model.dto.RequestDTO;
import com.alroto.android.model.dto.ResponseDTO;
import com.alroto.android.service.NetworkEngine;
import com.alroto.android.service.RequestBase;
import com.alroto.android.service.RequestFactory;
import com.alroto.android.service.listener.INetworkListener;
import com.alroto.android.service.response.BaseResponse;
import com.alroto.android.util.AppLogger;
import com.alroto.android.util.HttpUtil;

public class ContentRunnable extends RequestBase {

    /**
     * Log prefix taken from the runtime class's simple name.
     */
    private final String TAG = getClass().getSimpleName();
    private RequestDTO contentRequest;

    public ContentRunnable(INetworkListener requester, int method) {
        setRequester(requester);
        setMethod(method);

        // Queued only after the method and requester are set, because runPrivate switches on the
        // method.
        NetworkEngine.getInstance().execute(this);
    }

    @Override
    public void runPrivate() {

        // Only the three content codes assign contentRequest; any other code leaves it as it was,
        // null on a first run, before submitContentRequest runs.
        switch (getMethod()) {

            case GET_MOVIES_CONTENT:
                contentRequest = RequestFactory.getMoviesRequest();
                AppLogger.println(TAG + " GET_MOVIES_CONTENT " + contentRequest.getUrl());
                break;
            case GET_FEATURED_CONTENT:
                contentRequest = RequestFactory.getFeaturesRequest();
                AppLogger.println(TAG + " GET_FEATURED_CONTENT " + contentRequest.getUrl());
                break;
            case GET_ORIGINALS_CONTENT:
                contentRequest = RequestFactory.getOriginalsRequest();
                AppLogger.println(TAG + " GET_ORIGINALS_CONTENT " + contentRequest.getUrl());
                break;
        }

        submitContentRequest();
    }

    private void submitContentRequest() {

        ResponseDTO httpResponse = new ResponseDTO();
        // This empty response is what onComplete receives, because no parsing takes place.
        BaseResponse response = new BaseResponse();

        //
        // call service
        //
        try {

            httpResponse = HttpUtil.callServices(contentRequest);

            Thread.sleep(150L);

        } catch (final InterruptedException e) {
            // After an interruption, failInterrupted takes over and this method calls neither
            // listener method itself.
            failInterrupted(e);
            return;
        }

        // Check the status code
        if (httpResponse.getStatusCode() == HttpUtil.STATUS_200_OK) {
            // HTTP STATUS CODE: OK 200
            NetworkEngine.getInstance().didComplete(this);

            getRequester().onComplete(response);

        } else {
            getRequester().onError(httpResponse.getException());
        }
    }
}
