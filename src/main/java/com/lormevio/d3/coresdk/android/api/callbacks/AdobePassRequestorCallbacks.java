package com.lormevio.d3.coresdk.android.api.callbacks;

import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.response.AdobePassRequestor;

/**
 * This handles the request callbacks for an Adobe Pass requestor request sent to the proxy server.
 */
public interface AdobePassRequestorCallbacks {
   /**
    * Success returns the requestor; failure carries only the HTTP code, with no API error object.
    */
   void onRequestSuccess(final AdobePassRequestor result);

   void onRequestFailed(final D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode);
}
