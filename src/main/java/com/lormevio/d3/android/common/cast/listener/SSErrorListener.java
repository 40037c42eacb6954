package com.lormevio.d3.android.common.cast.listener;

/**
 * Error callback that SecondScreenController forwards from its managers.
 */
public interface SSErrorListener {

    /**
     * @param resourceId string resource describing the failure
     * @param statusCode status code from the second screen, -1 when there is none
     */
    public void onFailed(int resourceId, int statusCode);
}
