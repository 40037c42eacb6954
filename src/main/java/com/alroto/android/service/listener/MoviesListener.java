/*
 * Forwards a movies query to BusinessDelegate with a type, params and values arrays, and an
 * order-by field. It relays the result to the handler given at construction as MOVIES_COMPLETED
 * with the response, or logs the exception and sends MOVIES_ERROR.
 */
package com.alroto.android.service.listener;

import android.os.Handler;

import com.alroto.android.service.BusinessDelegate;
import com.alroto.android.service.ServiceConstants;
import com.alroto.android.service.response.BaseResponse;
import com.alroto.android.util.AppLogger;
import com.alroto.android.util.NetworkUtil;

public class MoviesListener implements INetworkListener {
    private static final String TAG = MoviesListener.class.getSimpleName();
    private Handler handler;

    public MoviesListener(Handler handler) {
        this.handler = handler;
    }

    /**
     * The arrays and order-by value are handed on unchanged; turning them into a query is left to
     * BusinessDelegate.
     */
    public void submitMoviesRequest(int type, String[] params, String[] values, String orderby) {
        BusinessDelegate.submitMoviesRequest(this, type, params, values, orderby);
    }


    @Override
    public void onComplete(BaseResponse response) {
        NetworkUtil.sendProgressMessage(handler, ServiceConstants.MOVIES_COMPLETED, response);
    }

    @Override
    public void onError(Exception exception) {
        AppLogger.e(TAG, "MoviesListener onError called. Error was " + exception);
        NetworkUtil.sendErrorMessage(handler, ServiceConstants.MOVIES_ERROR, exception);
    }
}
