package com.lormevio.d3.android.common.requests;

import android.net.Uri;

import com.lormevio.d3.android.common.util.PlayServicesEndPoints;
import com.lormevio.d3.coresdk.android.catalog.manager.RequestUtilManager;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.json.JsonObjectParser;
import com.google.api.client.util.ObjectParser;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.googlehttpclient.GoogleHttpClientSpiceRequest;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.retry.RetryPolicy;
import com.alroto.android.util.AppLogger;

import java.util.ArrayList;
import java.util.Date;

/**
 * Custom Spice request that uses the d3 catalog sdk for parsing
 * the JSON data received.
 *
 *
 */
public abstract class PlayServiceRequest<T> extends GoogleHttpClientSpiceRequest<T> implements RequestProgressListener {

    private static final String TAG = PlayServiceRequest.class.getSimpleName();

    /**
     * A single no-retry policy, shared by all requests and created on first use.
     */
    private static RetryPolicy noRetry;

    public PlayServiceRequest(Class<T> clazz) {
        super(clazz);
        // Every request fails on its first error, because RoboSpice is given zero retries.
        setRetryPolicy(getNoRetryPolicy());
    }

    @Override
    public T loadDataFromNetwork() throws Exception {
        // appendEncodedPath keeps '/' in the endpoint, so an endpoint like "a/b" stays as two path
        // segments.
        String restApiEndPoint = getEndpoint();
        //Generate URI from API URL and endpoint
        Uri uri = Uri.parse(PlayServicesEndPoints.getBaseUri()).buildUpon().appendEncodedPath(restApiEndPoint).build();
        AppLogger.d(TAG, "URI  "+uri.toString() + "    "+ new Date().getTime());

        //Create URL request
        HttpRequest request = getHttpRequestFactory().buildGetRequest(new GenericUrl(uri.toString()));

        // Subclasses may override getParser. The default one unwraps the keys from getWrapperKeys.
        request.setParser(getParser());
        request.setConnectTimeout(RequestUtilManager.getInstance().getConnectionTimeout());
        request.setReadTimeout(RequestUtilManager.getInstance().getReadTimeout());

        //Execute request
        HttpResponse response = request.execute();

        //Parse data and return result
        T t = response.parseAs(getResultType());
        AppLogger.i("AppMeasurement", "Something " + t);
        return t;
    }

    /**
     * @return the {@link ObjectParser} that is responsible for parsing the resource data.
     */
    public ObjectParser getParser() {
        // Null wrapper keys make the parser map the top-level JSON object directly.
        ArrayList<String> wrapperKeys = getWrapperKeys();
        JsonObjectParser.Builder parserBuilder = new JsonObjectParser.Builder(RequestUtilManager.getInstance().getJsonFactory());
        if (null != wrapperKeys) {
            parserBuilder.setWrapperKeys(wrapperKeys);
        }
        return parserBuilder.build();
    }

    /**
     * @return the endpoint to the REST API that needs to be loaded.
     */
    public abstract String getEndpoint();

    /**
     * @return all keys that need to be taken into account to build the object.
     */
    protected abstract ArrayList<String> getWrapperKeys();

    private synchronized RetryPolicy getNoRetryPolicy(){
        if(noRetry == null){
            noRetry = new RetryPolicy() {
                @Override
                public int getRetryCount() {
                    // Zero retries with zero delay, and retry does nothing.
                    return 0;
                }

                @Override
                public void retry(SpiceException e) {
                    //Nothing
                }

                @Override
                public long getDelayBeforeRetry() {
                    return 0;
                }
            };
        }

        return noRetry;
    }

    /**
     * Progress updates are ignored.
     */
    @Override
    public void onRequestProgressUpdate(RequestProgress progress) {
    }
}
