/*
 * Fetches the genre list with its own GET instead of the base class's JSON parser, reading the
 * body through GenreObjectParser into a Genres instance. Timeouts come from RequestUtilManager.
 */
package com.lormevio.d3.android.common.requests;

import android.net.Uri;

import com.lormevio.d3.android.common.util.PlayServicesEndPoints;
import com.lormevio.d3.coresdk.android.catalog.core.domain.Genres;
import com.lormevio.d3.coresdk.android.catalog.manager.RequestUtilManager;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class GenreCustomRequest extends PlayServiceRequest<Genres> {

    public GenreCustomRequest() {

        super(Genres.class);
    }

    @Override
    public Genres loadDataFromNetwork() throws Exception {
        // appendPath below encodes the endpoint as one path segment, so any "/" inside it is sent
        // as %2F, unlike the appendEncodedPath used in PlayServiceRequest.
        String endpoint = getEndpoint();
        //Generate URI from API URL and endpoint
        Uri uri = Uri.parse(PlayServicesEndPoints.getBaseUri()).buildUpon().appendPath(endpoint).build();

        //Create URL request
        HttpRequest request = getHttpRequestFactory().buildGetRequest(new GenericUrl(uri.toString()));

        request.setConnectTimeout(RequestUtilManager.getInstance().getConnectionTimeout());
        request.setReadTimeout(RequestUtilManager.getInstance().getReadTimeout());

        //Execute request
        HttpResponse response = request.execute();

        //Setup parser
        GenreObjectParser gop = new GenreObjectParser(Genres.class);

        //Return result
        try {
            return gop.parse(new BufferedReader(new InputStreamReader(response.getContent())));
        } finally {
            // Runs after parsing even if parse throws, so the connection is released either way.
            response.disconnect();
        }
    }

    @Override
    public String getEndpoint() {
        return PlayServicesEndPoints.getGenreList();
    }

    @Override
    protected ArrayList<String> getWrapperKeys() {
        // Returning null makes the base getParser skip setWrapperKeys.
        return null;
    }

}
