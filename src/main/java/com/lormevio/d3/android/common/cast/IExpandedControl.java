/*
 * Contract for an expanded cast controller view. The cast side pushes playback status, stream
 * type, artwork, two text lines, seek progress and volume into it, and receives user input through
 * the listener set on it.
 */
package com.lormevio.d3.android.common.cast;

import android.graphics.Bitmap;

public interface IExpandedControl {
    void closeActivity();

    void adjustControllersForLiveStream(boolean isLive);

    void updateControllersStatus(boolean enabled);

    void showLoading(boolean visible);

    void setExpandedControlListener(IExpandedControlListener listener);

    void updateClosedCaptioning();

    void updateClosedCaptioning(boolean state);

    void setPlaybackStatus(int state);

    void setStreamType(int streamType);

    void setImage(Bitmap bitmap);

    void setLine1(String line1);

    void setLine2(String line2);

    void updateSeekbar(int i, int i2);

    void setVolume(int vol);
}
