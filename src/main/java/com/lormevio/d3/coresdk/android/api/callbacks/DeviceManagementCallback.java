/*
 * Reports a device list request: an array of device items on success, or an HTTP code plus an API
 * error on failure.
 */
package com.lormevio.d3.coresdk.android.api.callbacks;

import com.lormevio.d3.coresdk.android.api.D3ApiHttpRequest;
import com.lormevio.d3.coresdk.android.api.response.D3APIError;
import com.lormevio.d3.coresdk.android.api.response.DeviceItem;

public interface DeviceManagementCallback {
   void onRequestSuccess(final DeviceItem[] deviceArray);

   void onRequestFailed(final D3ApiHttpRequest.D3ApiHttpRequestHTTPCode httpResponseCode, final D3APIError error);

}
