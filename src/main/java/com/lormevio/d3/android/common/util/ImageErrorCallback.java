package com.lormevio.d3.android.common.util;

/**
 * Callback for image errors such as a 404 or 400 server response
 */
public interface ImageErrorCallback {

    /**
     * Callback method that will indicate if an image failed to download from the server.
     */
    void onImageError();
}
