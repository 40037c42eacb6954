/*
 * Delivers the user security data from a user creation request, or only an HTTP code when it
 * fails.
 */
package com.lormevio.d3.coresdk.android.api.callbacks;

import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;

public interface UserCreationCallback {
	void onRequestSuccess(final UserSecurity userSecurity);

	void onRequestFailed(final D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode);

}
