/*
 * Reports a yes/no validity result, or only an HTTP code when the request fails.
 */
package com.lormevio.d3.coresdk.android.api.callbacks;

import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;

public interface GeoLocationCallback {
   void onRequestSuccess(final boolean valid);

   void onRequestFailed(final D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode);

}
