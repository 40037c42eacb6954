/*
 * Delivers an array of resume points on success, or an HTTP code plus an API error on failure; the
 * success path carries no HTTP code.
 */
package com.lormevio.d3.coresdk.android.api.callbacks;

import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.ResumePoint;

public interface ResumePointsCallbacks {
   void onRequestSuccess(final ResumePoint[] resumePointArray);

   void onRequestFailed(final D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode, final D3APIError error);
}
