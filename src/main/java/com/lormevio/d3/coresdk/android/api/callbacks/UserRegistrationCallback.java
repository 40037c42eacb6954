/*
 * Signals a registration result: no data on success, an HTTP code on failure.
 */
package com.lormevio.d3.coresdk.android.api.callbacks;

import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;

public interface UserRegistrationCallback {
	void onRequestSuccess();

	void onRequestFailed(final D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode);

}
