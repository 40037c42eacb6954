/*
 * Receives the outcome of a DLPlaybackHttpRequest: either a parsed DLPlayback, or the HTTP code
 * and error that describe the failure.
 */
package com.lormevio.d3.android.common.requests;

import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;

public interface DLPlaybackCallback {

    public void onRequestSuccess(DLPlaybackHttpRequest.DLPlayback dlPlayback);

    public void onRequestFailed(D3ApiHttpRequest.D3ApiHttpRequestHTTPCode code, D3APIError error);
}
