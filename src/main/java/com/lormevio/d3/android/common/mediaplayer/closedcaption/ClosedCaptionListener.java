package com.lormevio.d3.android.common.mediaplayer.closedcaption;

/**
 * Simple interface to send back the caption __NEW__ string
 */
public interface ClosedCaptionListener {
    /**
     * Called on the captioning executor thread, only when the caption index changes.
     */
    void onCaptionUpdated(String caption);
}
