package com.lormevio.d3.android.common.components;

import android.content.DialogInterface;
import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;

/**
 * Dialog factory for the cast buttons. The route chooser tells a {@link DialogListener} when it
 * opens and closes, so a screen can pause its own video meanwhile. The controller dialog is
 * MyControllerDialogFragment.
 * <p>
 * The cast library creates one instance per button from the class, so a public no-argument
 * constructor is needed. The listener is set afterwards on the button's factory.
 */
public class CastMediaDialogFactory extends MediaRouteDialogFactory {

    /**
     * Implemented by the screens that play video while a cast button is shown.
     */
    public interface DialogListener {
        void onCastDialogShow();

        /**
         * @param isCancelled true when the chooser was closed without picking a device
         */
        void onCastDialogClose(boolean isCancelled);
    }

    private DialogListener mListener;

    public CastMediaDialogFactory() {
    }

    /**
     * Applies to choosers created after this call.
     */
    public void setListener(DialogListener listener) {
        mListener = listener;
    }

    @Override
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
        ChooserDialogFragment fragment = new ChooserDialogFragment();
        fragment.mListener = mListener;
        return fragment;
    }

    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
        return new MyControllerDialogFragment();
    }

    /**
     * Route chooser that reports its showing and closing. A chooser recreated by the system has
     * no listener and reports nothing.
     */
    public static class ChooserDialogFragment extends MediaRouteChooserDialogFragment {
        private DialogListener mListener;
        private boolean mCancelled;

        @Override
        public void onStart() {
            super.onStart();
            mCancelled = false;
            if (mListener != null) {
                mListener.onCastDialogShow();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            mCancelled = true;
            super.onCancel(dialog);
        }

        /**
         * Picking a route closes the chooser without cancelling it.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (mListener != null) {
                mListener.onCastDialogClose(mCancelled);
            }
        }
    }
}
