/*
 * Fetches the originals listing and returns it as a PromotedItemResponse, the same type the
 * featured request uses, or an error to the requester. Construction sets the requester and queues
 * the job. runPrivate builds the request, calls the service, waits 150 ms, and on a 200 status
 * marks the job done with the engine before parsing the body.
 */
package com.alroto.android.service.runnable;

import com.google.gson.JsonSyntaxException;
import com.alroto.android.model.dto.RequestDTO;
import com.alroto.android.model.dto.ResponseDTO;
import com.alroto.android.service.NetworkEngine;
import com.alroto.android.service.RequestBase;
import com.alroto.android.service.RequestFactory;
import com.alroto.android.service.ResponseFactory;
import com.alroto.android.service.listener.INetworkListener;
import com.alroto.android.service.response.PromotedItemResponse;
import com.alroto.android.util.HttpUtil;

import java.io.IOException;

public class OriginalsRunnable extends RequestBase {

    private RequestDTO originalsRequest;

    public OriginalsRunnable(INetworkListener requester) {
        setRequester(requester);

        NetworkEngine.getInstance().execute(this);
    }

    @Override
    public void runPrivate() {

        ResponseDTO httpResponse = new ResponseDTO();
        PromotedItemResponse response = new PromotedItemResponse();
        originalsRequest = RequestFactory.getOriginalsRequest();

        //
        // call service
        //
        try {

            // No request means no call and no pause; the untouched ResponseDTO then decides the
            // branch.
            if (originalsRequest != null) {
                httpResponse = HttpUtil.callServices(originalsRequest);

                Thread.sleep(150L);
            }

        } catch (final InterruptedException e) {
            failInterrupted(e);
            return;
        }

        // Check the status code
        if (httpResponse.getStatusCode() == HttpUtil.STATUS_200_OK) {
            // HTTP STATUS CODE: OK 200
            NetworkEngine.getInstance().didComplete(this);

            String sResponse = httpResponse.getResponse();

            try {
                // A parse failure returns right after onError, so only one of onError and
                // onComplete is called here.
                response = ResponseFactory.parsePromotedItemResponse(sResponse);

            } catch (JsonSyntaxException e) {
                getRequester().onError(e);
                return;
            } catch (IOException e) {
                getRequester().onError(e);
                return;
            }

            getRequester().onComplete(response);

        } else {
            getRequester().onError(httpResponse.getException());
        }
    }
}
