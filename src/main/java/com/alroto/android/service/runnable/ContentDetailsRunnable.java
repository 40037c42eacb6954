/*
 * Fetches the details of one content item by id on the network engine and reports a parsed
 * ContentDetailsResponse or an error to the requester. The constructor stores the id and requester
 * and then queues itself, so work is submitted as soon as the object exists. runPrivate builds the
 * request, calls the service, pauses 150 ms, and on a 200 status marks the job complete with the
 * engine before parsing the body.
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
import com.alroto.android.service.response.ContentDetailsResponse;
import com.alroto.android.util.HttpUtil;

import java.io.IOException;

public class ContentDetailsRunnable extends RequestBase {

    private RequestDTO contentDetailsRequest;
    private int contentId;

    public ContentDetailsRunnable(INetworkListener requester, int contentId) {
        this.contentId = contentId;
        setRequester(requester);

        // Queued only after contentId and the requester are set, since runPrivate reads both.
        NetworkEngine.getInstance().execute(this);
    }

    @Override
    public void runPrivate() {

        ResponseDTO httpResponse = new ResponseDTO();
        ContentDetailsResponse response = new ContentDetailsResponse();
        contentDetailsRequest = RequestFactory.getContentDetailsRequest(contentId);

        //
        // call service
        //
        try {

            // When the factory returns no request, the call and pause are skipped and the status
            // of the fresh ResponseDTO decides the branch below.
            if (contentDetailsRequest != null) {
                httpResponse = HttpUtil.callServices(contentDetailsRequest);

                Thread.sleep(150L);
            }

        } catch (final InterruptedException e) {
            // Interruption hands off to failInterrupted; this method then calls neither onComplete
            // nor onError.
            failInterrupted(e);
            return;
        }

        // Check the status code
        if (httpResponse.getStatusCode() == HttpUtil.STATUS_200_OK) {
            // HTTP STATUS CODE: OK 200
            NetworkEngine.getInstance().didComplete(this);

            String sResponse = httpResponse.getResponse();

            try {
                // Either parse failure goes to onError and returns, so onComplete fires only with
                // a parsed response.
                response = ResponseFactory.parseContentDetailsResponse(sResponse);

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
