/*
 * Delivers a PIN string with its HTTP code on success, or the HTTP code with an API error when the
 * request fails.
 */
package com.lormevio.d3.coresdk.android.api.callbacks;

import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;

public interface PINCallback {
   void onRequestSuccess(final String pin, final D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode);

   void onRequestFailed(final D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode, final D3APIError error);
}
