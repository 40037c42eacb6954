/*
 * Fetches the featured items and returns them as a PromotedItemResponse, or an error, to the
 * requester. The constructor only sets the requester and queues the job. runPrivate builds the
 * request through the factory, calls the service, pauses 150 ms, and on a 200 status marks the job
 * done with the engine before parsing.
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

public class FeaturesRunnable extends RequestBase {

    private RequestDTO featuresRequest;

    public FeaturesRunnable(INetworkListener requester) {
        setRequester(requester);

        NetworkEngine.getInstance().execute(this);
    }

    @Override
    public void runPrivate() {

        ResponseDTO httpResponse = new ResponseDTO();
        PromotedItemResponse response = new PromotedItemResponse();
        // Built on each run, so a rerun uses whatever the factory returns at that time.
        featuresRequest = RequestFactory.getFeaturesRequest();

        //
        // call service
        //
        try {

            // With no request the call and pause are skipped, and the fresh ResponseDTO's status
            // decides the outcome.
            if (featuresRequest != null) {
                httpResponse = HttpUtil.callServices(featuresRequest);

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

            // didComplete has already run here, so a body that fails to parse still counts as
            // completed with the engine before onError is raised.
            String sResponse = httpResponse.getResponse();

            try {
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
