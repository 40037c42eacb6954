package com.lormevio.d3.coresdk.android.api.callbacks;

import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;

import java.io.BufferedReader;
import java.util.HashMap;

/**
 * This handles the request callback for an Adobe MVPD network proxy list request sent to the proxy server.
 */
public interface AdobeMvpdProxyListCallback {
   /**
    * Success hands over the unparsed response as a reader, along with the request parameters and
    * timeout.
    */
   void onRequestSuccess(final BufferedReader response, HashMap<String, String> parameters, int timeout);

   void onRequestFailed(final D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode);

}
