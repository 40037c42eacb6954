/*
 * Fetches either the full movie list or a list filtered by genres and ratings and sorted by
 * orderBy, chosen by the method code, and reports a MoviesResponse or an error to the requester.
 * The constructor stores the filters before queueing itself with the engine, since runPrivate
 * reads them. When the method code matches neither case, no request is built and nothing is sent,
 * so this class makes no listener callback.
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

public class MoviesRunnable extends RequestBase {

    private RequestDTO moviesRequest;
    /**
     * Arrays are stored by reference, so changes the caller makes to them before the run reach the
     * request.
     */
    private String[] genres;
    private String[] ratings;
    private String orderBy;


    public MoviesRunnable(INetworkListener requester, int method, String[] genres, String[] ratings, String orderBy) {
        setRequester(requester);
        setMethod(method);

        this.genres = genres;
        this.ratings = ratings;
        this.orderBy = orderBy;

        NetworkEngine.getInstance().execute(this);
    }

    @Override
    public void runPrivate() {

        // Example: GET_MOVIES_CONTENT builds the plain list request and ignores genres, ratings
        // and orderBy; GET_MOVIES_BY_GENRE passes all three to the factory.
        switch (getMethod()) {
            case GET_MOVIES_CONTENT:
                moviesRequest = RequestFactory.getMoviesRequest();
                break;

            case GET_MOVIES_BY_GENRE:
                moviesRequest = RequestFactory.getMoviesByGenreRequest(genres, ratings, orderBy);
                break;
        }

        // An unmatched code leaves moviesRequest null on a first run, so the run ends here without
        // a call.
        if (moviesRequest != null) {
            submitMoviesRequest();
        }
    }

    private void submitMoviesRequest() {

        ResponseDTO httpResponse = new ResponseDTO();
        MoviesResponse response = new MoviesResponse();

        //
        // call service
        //
        try {
            httpResponse = HttpUtil.callServices(moviesRequest);

            Thread.sleep(150L);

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
                // Either parse failure goes to onError and returns, keeping onComplete for parsed
                // responses only.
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
