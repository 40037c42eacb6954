/*
 * Lets an IPersistentControl be used wherever the cast companion library expects an
 * IMiniController. Each display call (icon, title, subtitle, playback status, stream type,
 * visibility) is forwarded unchanged to the wrapped control, and the same control can be retrieved
 * again through getPersistentControl.
 */
package com.lormevio.d3.android.common.cast;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.sample.castcompanionlibrary.widgets.IMiniController;
import com.google.sample.castcompanionlibrary.widgets.MiniController;

class MiniControllerDecorator implements IMiniController{
    /**
     * This must be non-null, because every forwarding method uses it without a check.
     */
    private IPersistentControl persistentControl;

    public MiniControllerDecorator(IPersistentControl persistentControl) {
        this.persistentControl = persistentControl;
    }

    public IPersistentControl getPersistentControl() {
        return persistentControl;
    }

    @Override
    public void setIcon(Uri uri) {
        persistentControl.setIcon(uri);
    }

    @Override
    public void setIcon(Bitmap bitmap) {
        persistentControl.setIcon(bitmap);
    }

    @Override
    public void setTitle(String title) {
        persistentControl.setTitle(title);
    }

    @Override
    public void setSubTitle(String subTitle) {
        persistentControl.setSubTitle(subTitle);
    }

    @Override
    public void setPlaybackStatus(int state, int bufferCount) {
        persistentControl.setPlaybackStatus(state, bufferCount);
    }

    @Override
    public void setVisibility(int visibility) {
        persistentControl.setVisibility(visibility);
    }

    @Override
    public boolean isVisible() {
        return persistentControl.isVisible();
    }

    @Override
    public void setOnMiniControllerChangedListener(MiniController.OnMiniControllerChangedListener listener) {

    }

    @Override
    public void setStreamType(int streamType) {
        persistentControl.setStreamType(streamType);
    }
}
