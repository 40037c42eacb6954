/*
 * Loads a contributor's collection, looked up either by numeric contributor id or by category
 * name, and returns it as a MoviesResponse. Both constructors build the request up front, where
 * most runnables here build it inside runPrivate. They then set the requester and queue themselves
 * with the engine. runPrivate calls the service, pauses 150 ms, and on a 200 status marks the job
 * done before parsing the body as movies.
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

public class ContributorCollectionRunnable extends RequestBase {

    private RequestDTO contributorCollectionRequest;

    public ContributorCollectionRunnable(INetworkListener requester, int contributorId) {
        // The request is fixed at construction, so every run of this object sends the same
        // request.
        contributorCollectionRequest = RequestFactory.getContributorCollectionRequest(contributorId);

        setRequester(requester);

        NetworkEngine.getInstance().execute(this);
    }

    /**
     * Overload picked by argument type: passing a String selects the factory's category-name
     * variant.
     */
    public ContributorCollectionRunnable(INetworkListener requester, String categoryName) {
        contributorCollectionRequest = RequestFactory.getContributorCollectionRequest(categoryName);

        setRequester(requester);

        NetworkEngine.getInstance().execute(this);
    }

    @Override
    public void runPrivate() {

        ResponseDTO httpResponse = new ResponseDTO();
        MoviesResponse response = new MoviesResponse();

        //
        // call service
        //
        try {

            // A null request skips the call and pause; the branch below then depends on the
            // default ResponseDTO.
            if (contributorCollectionRequest != null) {
                httpResponse = HttpUtil.callServices(contributorCollectionRequest);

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
                // Either parsing error goes to onError and ends the run, so onComplete only sees
                // parsed data.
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
