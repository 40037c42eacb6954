/*
 * Stand-in for com.google.sample.castcompanionlibrary.widgets.IMiniController (cast companion
 * library), which no registry serves.
 */
package com.google.sample.castcompanionlibrary.widgets;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A small player control that VideoCastManager keeps up to date with the remote media.
 */
public interface IMiniController {

    void setIcon(Uri uri);

    void setIcon(Bitmap bitmap);

    void setTitle(String title);

    void setSubTitle(String subTitle);

    void setPlaybackStatus(int state, int idleReason);

    void setVisibility(int visibility);

    boolean isVisible();

    void setOnMiniControllerChangedListener(MiniController.OnMiniControllerChangedListener listener);

    void setStreamType(int streamType);
}
