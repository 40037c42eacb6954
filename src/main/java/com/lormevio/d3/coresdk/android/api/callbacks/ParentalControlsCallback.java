/*
 * Delivers parental control settings as two lists, the second holding disabled controls, on
 * success; on failure it receives the HTTP code and an API error.
 */
package com.lormevio.d3.coresdk.android.api.callbacks;

import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.ParentalControl;

import java.util.List;

public interface ParentalControlsCallback {
   void onRequestSuccess(final List<ParentalControl> parentalControlList,
                         final List<ParentalControl> disabledParentalControlList);

   void onRequestFailed(final D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode, final D3APIError error);
}
