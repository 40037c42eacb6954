/*
 * Callbacks from the persistent control: a play/pause tap, and a request to open the target
 * activity.
 */
package com.lormevio.d3.android.common.cast;

import android.content.Context;
import android.view.View;

public interface IPersistentControllerListener {
    void onPlayPauseClicked(Context context, View v);

    boolean onTargetActivityInvoked(Context context);
}
