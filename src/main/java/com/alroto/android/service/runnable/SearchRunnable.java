/*
 * Runs a keyword search and returns the matches as a MoviesResponse, or an error, to the
 * requester. The keyword passes through RequestFactory.encodeUrl once in the constructor, before
 * the job is queued, so runPrivate only hands the stored form to the factory. The rest follows the
 * shared pattern: call, 150 ms pause, status check, engine completion, then parse.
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
import com.alroto.android.service.response.MoviesResponse;
import com.alroto.android.util.HttpUtil;

import java.io.IOException;

public class SearchRunnable extends RequestBase {

    private RequestDTO searchRequest;
    private String keyword;

    public SearchRunnable(INetworkListener requester, String keyword) {

        setRequester(requester);
        // Encoded here rather than in runPrivate, so the field only ever holds the encoded form.
        this.keyword = RequestFactory.encodeUrl(keyword);

        NetworkEngine.getInstance().execute(this);
    }

    @Override
    public void runPrivate() {

        ResponseDTO httpResponse = new ResponseDTO();
        MoviesResponse response = new MoviesResponse();

        //
        // call service
        //
        searchRequest = RequestFactory.getSearchRequest(keyword);

        try {

            // A null search request skips the call; the fresh ResponseDTO's status then picks the
            // branch.
            if (searchRequest != null) {
                httpResponse = HttpUtil.callServices(searchRequest);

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
                // Either parse failure goes to onError and ends the run before onComplete.
                response = ResponseFactory.parseMoviesResponse(sResponse);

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
