/*
 * Checks whether a catalog resource has changed since a given time. It sends a GET with an
 * If-Modified-Since header built from accessTime and yields false only when the server answers 304
 * Not Modified, true for any other status.
 */
package com.lormevio.d3.android.common.requests;

import android.net.Uri;

import com.lormevio.d3.android.common.util.PlayServicesEndPoints;
import com.lormevio.d3.coresdk.android.catalog.manager.RequestUtilManager;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class IfModifiedSinceRequest<T> extends GoogleHttpClientSpiceRequest<Boolean> {

    private static final String TAG = IfModifiedSinceRequest.class.getSimpleName();


    /**
     * Shared by all instances. The pattern produces the HTTP date form, with English day and month
     * names taken from Locale.US.
     */
    private static SimpleDateFormat format=new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

    private String endPoint;

    private Date accessTime;

    public IfModifiedSinceRequest(String endPoint, Date accessTime) {
        super(Boolean.class);
        this.endPoint = endPoint;
        this.accessTime = accessTime;
        // Sets GMT on the shared formatter each time an instance is built, so the header is
        // written in GMT.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));

    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        //Generate URI from API URL and endpoint
        Uri uri = Uri.parse(PlayServicesEndPoints.getBaseUri()).buildUpon().appendEncodedPath(endPoint).build();

        //Create URL request
        HttpRequest request = getHttpRequestFactory().buildGetRequest(new GenericUrl(uri.toString()));

        request.setLoggingEnabled(true);
        request.setConnectTimeout(RequestUtilManager.getInstance().getConnectionTimeout());
        request.setReadTimeout(RequestUtilManager.getInstance().getReadTimeout());

        HttpHeaders httpHeaders = request.getHeaders();
        httpHeaders.setIfModifiedSince(getFormattedDate(accessTime));

        //Execute request
        int statusCode;

        // Under the client's default settings, non-2xx statuses such as 304 arrive as
        // HttpResponseException, so the status code is read on either path.
        try{
            HttpResponse response = request.execute();
            try {
                statusCode = response.getStatusCode();
            } finally {
                response.disconnect();
            }
        }catch(HttpResponseException ex){
            statusCode = ex.getStatusCode();
        }

        // For example, 304 gives false, while 200, or a 404 caught above, gives true.
        return statusCode == 304 ? false : true;
    }

    private String getFormattedDate(Date date){
        return format.format(date);
    }

}
