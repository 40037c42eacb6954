/*
 * Fetches the user's parental-control ratings with a GET on /users/{userID}/parentalControls,
 * rewriting /v1/ to /v2/ in the URL built by the base class. The response is parsed by
 * ParentalControlsParser into sorted movie and TV lists, which go to ParentalControlsCallback;
 * parse errors are reported as code 500, and HTTP failures are logged and forwarded with their API
 * error.
 */
package com.lormevio.d3.coresdk.android.api;

import com.lormevio.d3.coresdk.android.api.callbacks.ParentalControlsCallback;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;
import com.lormevio.d3.coresdk.android.http.HttpRequest;
import com.lormevio.d3.coresdk.android.parser.D3SAXParser;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.io.BufferedReader;
import java.util.HashMap;

public class ParentalControlsHttpRequest extends D3ApiHttpRequest implements D3ApiHttpRequest.D3ApiHttpRequestCallbacks {

    private static final String TAG = ParentalControlsHttpRequest.class.getSimpleName();
    private static String suffix = "/users/";

    private ParentalControlsCallback parentalControlsCallback;

    public ParentalControlsHttpRequest(UserSecurity userSecurity, D3ApiHttpRequestProvider apiRequestProvider, ParentalControlsCallback parentalControlsCallback) {
        super(userSecurity, null, null, null, null, apiRequestProvider, null);
        this.setD3ApiHttpRequestCallbacks(this);
        this.parentalControlsCallback = parentalControlsCallback;
    }

    @Override
    protected HttpRequest.HttpRequestMethod getRequestMethod() {
        return HttpRequest.HttpRequestMethod.get;
    }

    @Override
    protected String getRequestSuffix() {
        // For user ID 7 this yields /users/7/parentalControls.
        return suffix + this.userSecurity.getUserID() + "/parentalControls";
    }

    @Override
    public String getUrl() {
        String url = super.getUrl();
        // String.replace swaps every occurrence, so a base URL containing /v1/ is sent to the
        // matching /v2/ path; a URL without /v1/ is returned unchanged.
        return url.replace("/v1/", "/v2/");
    }

    /**
     * Get all applicable parental-control ratings for the user
     */
    public void getParentalControls() {
        sendRequest(null);
    }

    @Override
    public void onRequestSuccess(BufferedReader bufferedReader, HashMap<String, String> responseHeaders, int responseCode) {
        // Each parser getter sorts its list before returning it, so the callback receives both
        // lists in ParentalControl's natural order.
        try {
		    /*
		     * Parse response
			 */
            D3SAXParser saxParser = new D3SAXParser();
            ParentalControlsParser mParentalControlsParser = new ParentalControlsParser();
            saxParser.parse(bufferedReader, mParentalControlsParser);
            if (this.parentalControlsCallback != null)
                this.parentalControlsCallback.onRequestSuccess(mParentalControlsParser.getMovieControls(),mParentalControlsParser.getTvControls());
        } catch (Exception e) {
            // Any exception while parsing, or from the success callback, is turned into code 500
            // with no API error.
            D3Log.e(TAG, "onRequestSucceded but failed during parsing response. Throwing error 500 ");
            if (this.parentalControlsCallback != null)
                this.parentalControlsCallback.onRequestFailed(D3ApiHttpRequestHTTPCode.code_500, null);
        }
    }

    @Override
    public void onRequestFailed(D3ApiHttpRequestHTTPCode httpCode, D3APIError error) {
        D3Log.e(TAG, "ParentalControlsHttpRequest onRequestFailed d3ApiHttpRequestHTTPCode.getMsg() " + httpCode.getMsg());
        if (this.parentalControlsCallback != null) {
            this.parentalControlsCallback.onRequestFailed(httpCode, error);
        }
    }
}
