/*
 * Delivers a list of pre-roll URL strings with the HTTP code on success, or the HTTP code and an
 * API error on failure.
 */
package com.lormevio.d3.coresdk.android.api.callbacks;

import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;

import java.util.ArrayList;

public interface PreRollCallback {
   void onRequestSuccess(final ArrayList<String> prerollUrlList, final D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode);

   void onRequestFailed(final D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode, final D3APIError error);

}
