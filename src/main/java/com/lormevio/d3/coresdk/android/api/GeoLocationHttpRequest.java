/*
 * Performs a GET against a fixed feature-availability path and reports whether the feature is
 * available at the current location. getGeoLocation sends the request with no body; on success the
 * body is run through GeoLocationParser and its validLocation flag goes to GeoLocationCallback,
 * while parse errors and HTTP failures are reported as HTTP codes only.
 */
package com.lormevio.d3.coresdk.android.api;

import com.lormevio.d3.coresdk.android.api.callbacks.GeoLocationCallback;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.http.HttpRequest;
import com.lormevio.d3.coresdk.android.parser.D3SAXParser;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.io.BufferedReader;
import java.util.HashMap;

public class GeoLocationHttpRequest extends D3ApiHttpRequest implements D3ApiHttpRequest.D3ApiHttpRequestCallbacks {

    private static final String TAG = GeoLocationHttpRequest.class.getSimpleName();
    private GeoLocationCallback geoLocationCallback;

    private static String suffix = "/utilities/applications/starzappleapp/features/DownloadAndInstall";

    public GeoLocationHttpRequest(D3ApiHttpRequestAcceptMode acceptMode, D3ApiHttpRequestContentMode d3ApiHttpRequestContentMode, D3ApiHttpRequestProvider apiRequestProvider, GeoLocationCallback geoLocationCallback) {
        super(null, null, null, acceptMode, null, apiRequestProvider, null);
        this.setD3ApiHttpRequestCallbacks(this);
        this.geoLocationCallback = geoLocationCallback;
    }

    protected HttpRequest.HttpRequestMethod getRequestMethod() {
        return HttpRequest.HttpRequestMethod.get;
    }

    @Override
    protected String getRequestSuffix() {
        return suffix;
    }

    /**
     * Checks whether the feature is available at the current location;
     * the result is delivered through the callback.
     */
    public void getGeoLocation() {
        sendRequest(null);
    }

    @Override
    public void onRequestSuccess(BufferedReader bufferedReader, HashMap<String, String> responseHeaders, int responseCode) {
        // A fresh parser is created for each response, so validLocation starts false and stays
        // false when the body has no IsAvailable element.
        try {
            /*
             * Parse response
			 */
            D3SAXParser saxParser = new D3SAXParser();
            GeoLocationParser mGeoLocationParser = new GeoLocationParser();
            saxParser.parse(bufferedReader, mGeoLocationParser);
            if (this.geoLocationCallback != null)
                this.geoLocationCallback.onRequestSuccess(mGeoLocationParser.validLocation);

        } catch (Exception e) {

            // Any exception from parsing, or from the success callback, is reported as code 500.
            D3Log.e(TAG, "API request succeeded : " + "Failed on parsing response " + e.getMessage());
            if (this.geoLocationCallback != null)
                this.geoLocationCallback.onRequestFailed(D3ApiHttpRequestHTTPCode.code_500);
        }

    }

    @Override
    public void onRequestFailed(D3ApiHttpRequestHTTPCode httpCode, D3APIError error) {
        // The callback receives only the HTTP code; the API error from the base class is not
        // passed on.
        if (this.geoLocationCallback != null)
            this.geoLocationCallback.onRequestFailed(httpCode);
    }

}
