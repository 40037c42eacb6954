/*
 * Reports a request that returns no data on success and only an HTTP code on failure.
 */
package com.lormevio.d3.coresdk.android.api.callbacks;

import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;

public interface D3ApiRequestSimpleCallback {
   void onRequestSuccess();
   void onRequestFailed(final D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode);
}
