/*
 * Fetches the MVPD list from a caller-supplied proxy URL with a plain GET and hands the raw
 * response to an AdobeMvpdProxyListCallback. The overridden getUrl returns the stored URL and the
 * suffix is empty, so the whole address comes from the constructor. No parsing happens here: the
 * callback receives the reader, headers and status code unchanged.
 */
package com.lormevio.d3.coresdk.android.api;

import com.lormevio.d3.coresdk.android.api.callbacks.AdobeMvpdProxyListCallback;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.http.HttpRequest;

import java.io.BufferedReader;
import java.util.HashMap;

public class AdobeMvpdProxyListHttpRequest extends D3ApiHttpRequest implements
        D3ApiHttpRequest.D3ApiHttpRequestCallbacks {

    private static final String TAG = AdobeMvpdProxyListHttpRequest.class
            .getSimpleName();
    private String adobeProxyURL = null;

    private AdobeMvpdProxyListCallback adobeMvpdProxyListCallback;

    public AdobeMvpdProxyListHttpRequest(D3ApiHttpRequestProvider d3ApiHttpRequestProvider,
                                         String adobeProxyURL,
                                         AdobeMvpdProxyListCallback adobeMvpdProxyListCallback) {
        // No UserSecurity is passed, so the request is made without a user.
        super(null, null, null,
                D3ApiHttpRequest.D3ApiHttpRequestAcceptMode.xml, D3ApiHttpRequest.D3ApiHttpRequestContentMode.xml,
                d3ApiHttpRequestProvider, null);

        this.setD3ApiHttpRequestCallbacks(this);

        this.adobeMvpdProxyListCallback = adobeMvpdProxyListCallback;

        // The URL is kept per instance, so each request uses the URL it was constructed with.
        this.adobeProxyURL = adobeProxyURL;
    }

    @Override
    protected HttpRequest.HttpRequestMethod getRequestMethod() {
        return HttpRequest.HttpRequestMethod.get;
    }

    @Override
    protected String getRequestSuffix() {
        return "";
    }

    @Override
    public String getUrl() {
        return adobeProxyURL;
    }

    public void getAdobeProxyMvpdList() {
        this.sendRequest(null);
    }

    @Override
    public void onRequestSuccess(BufferedReader reader,
                                 HashMap<String, String> map, int statusCode) {

        if (adobeMvpdProxyListCallback != null) {
            // The callback gets the live reader and must consume it itself.
            this.adobeMvpdProxyListCallback.onRequestSuccess(reader, map,
                    statusCode);

        }
    }

    @Override
    public void onRequestFailed(D3ApiHttpRequestHTTPCode errorCode, D3APIError d3ApiError) {
        if (adobeMvpdProxyListCallback != null) {
            // Only the error code is forwarded; the D3APIError is dropped.
            adobeMvpdProxyListCallback.onRequestFailed(errorCode);

        }

    }
}
