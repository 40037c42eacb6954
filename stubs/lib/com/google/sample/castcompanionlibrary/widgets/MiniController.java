/*
 * Stand-in for com.google.sample.castcompanionlibrary.widgets.MiniController (cast companion
 * library), which no registry serves. The app uses only its listener interface; the widget
 * itself is the app's own persistent control.
 */
package com.google.sample.castcompanionlibrary.widgets;

import android.content.Context;
import android.view.View;

import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

public class MiniController {

    /**
     * Actions from a mini controller; VideoCastManager handles them.
     */
    public interface OnMiniControllerChangedListener {

        void onPlayPauseClicked(View v) throws CastException, TransientNetworkDisconnectionException,
                NoConnectionException;

        void onTargetActivityInvoked(Context context) throws TransientNetworkDisconnectionException,
                NoConnectionException;

        void onFailed(int resourceId, int statusCode);
    }
}
