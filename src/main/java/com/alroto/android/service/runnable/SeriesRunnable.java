/*
 * Fetches series grouped by category and returns them as a SeriesResponse, or an error, to the
 * requester; callers can flatten the result with getPlayContents. The constructor sets the
 * requester and queues the job. runPrivate builds the request, calls the service, pauses 150 ms,
 * and on a 200 status marks the job done with the engine before parsing the body.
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
import com.alroto.android.service.response.SeriesResponse;
import com.alroto.android.util.HttpUtil;

import java.io.IOException;

public class SeriesRunnable extends RequestBase {

    private RequestDTO seriesRequest;

    public SeriesRunnable(INetworkListener requester) {
        setRequester(requester);

        NetworkEngine.getInstance().execute(this);
    }

    @Override
    public void runPrivate() {

        ResponseDTO httpResponse = new ResponseDTO();
        SeriesResponse response = new SeriesResponse();
        seriesRequest = RequestFactory.getSeriesRequest();


        //
        // call service
        //
        try {
            // Without a request the call and pause are skipped, and the default ResponseDTO
            // decides the outcome.
            if (seriesRequest != null) {

                httpResponse = HttpUtil.callServices(seriesRequest);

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
                // A parse failure reaches onError after didComplete has already run, and the
                // return keeps onComplete from firing.
                response = ResponseFactory.parseSeriesResponse(sResponse);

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
