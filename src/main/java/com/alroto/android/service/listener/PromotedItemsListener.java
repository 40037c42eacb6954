/*
 * Fetches one of three promoted lists (features, originals or series) through BusinessDelegate and
 * relays the outcome to the handler given at construction. Each submit method records the kind in
 * type, and getCode maps that kind and the outcome to a message code when a callback arrives.
 * Because type is a single field, a callback is reported under the kind of the latest submit made
 * on that instance.
 */
package com.alroto.android.service.listener;

import android.os.Handler;

import com.alroto.android.service.BusinessDelegate;
import com.alroto.android.service.ServiceConstants;
import com.alroto.android.service.response.BaseResponse;
import com.alroto.android.util.AppLogger;
import com.alroto.android.util.NetworkUtil;

public class PromotedItemsListener implements INetworkListener {
    private static final String TAG = PromotedItemsListener.class.getSimpleName();
    private PROMOTED_TYPE type;
    private Handler handler;

    private enum PROMOTED_TYPE {
        FEATURED, ORIGINALS, SERIES
    };

    public PromotedItemsListener(Handler handler) {
        this.handler = handler;
    }

    public void submitFeaturesRequest() {
        // type is set before the submit call, since getCode needs it when a callback arrives.
        type = PROMOTED_TYPE.FEATURED;
        BusinessDelegate.submitFeaturesRequest(this);
    }

    public void submitOriginalsRequest() {
        type = PROMOTED_TYPE.ORIGINALS;
        BusinessDelegate.submitOriginalsRequest(this);
    }

    public void submitSeriesRequest() {
        type = PROMOTED_TYPE.SERIES;
        BusinessDelegate.submitSeriesRequest(this);
    }


    /**
     * Maps type and outcome to a code; for example, ORIGINALS with isError true gives
     * ORIGINALS_ERROR, 105. The -1 remains only if type matched no case.
     */
    private int getCode(boolean isError) {
        int code = -1;
        switch (type) {
            case FEATURED:
                code = isError ? ServiceConstants.FEATURES_ERROR : ServiceConstants.FEATURES_COMPLETED;
                break;
            case ORIGINALS:
                code = isError ? ServiceConstants.ORIGINALS_ERROR : ServiceConstants.ORIGINALS_COMPLETED;
                break;
            case SERIES:
                code = isError ? ServiceConstants.SERIES_ERROR : ServiceConstants.SERIES_COMPLETED;
                break;

        }
        return code;
    }

    @Override
    public void onComplete(BaseResponse response) {
        // The code is computed when the callback arrives, so it reflects the type in place at that
        // moment.
        NetworkUtil.sendProgressMessage(handler, getCode(false), response);
    }

    @Override
    public void onError(Exception exception) {
        AppLogger.e(TAG, "PromotedItemsListener onError called. Error was " + exception);
        NetworkUtil.sendErrorMessage(handler, getCode(true), exception);
    }
}
