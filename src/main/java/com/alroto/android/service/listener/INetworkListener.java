/*
 * Callback contract for network requests: one method receives a successful response, the other the
 * exception of a failure.
 */
package com.alroto.android.service.listener;

import com.alroto.android.service.response.BaseResponse;

public interface INetworkListener {
    public void onComplete(BaseResponse response);

    public void onError(Exception exception);
}
