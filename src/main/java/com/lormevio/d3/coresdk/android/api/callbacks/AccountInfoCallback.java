/*
 * Receives the result of an account information request: user security data and the HTTP code on
 * success, or the HTTP code and an API error on failure.
 */
package com.lormevio.d3.coresdk.android.api.callbacks;

import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.UserSecurity;

public interface AccountInfoCallback {
   void onRequestSuccess(final UserSecurity accountInfo, final D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode);

   void onRequestFailed(final D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode, final D3APIError error);

}
