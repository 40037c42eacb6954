/*
 * Contract for a persistent cast control that shows an icon, title, subtitle and playback status,
 * can be shown or hidden, and reports user actions through its listener.
 */
package com.lormevio.d3.android.common.cast;

import android.graphics.Bitmap;
import android.net.Uri;

public interface IPersistentControl {
    boolean isVisible();

    void setIcon(Bitmap bitmap);

    void setIcon(Uri uri);

    void setPersistentControllerListener(IPersistentControllerListener persistentControllerListener);

    void setPlaybackStatus(int state, int bufferingCount);

    void setStreamType(int streamType);

    void setSubTitle(String subTitle);

    void setTitle(String title);

    void setVisibility(int visibility);
}
