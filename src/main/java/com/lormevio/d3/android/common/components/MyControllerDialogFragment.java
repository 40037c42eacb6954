/*
 * Supplies the media route controller dialog as a CustomMediaRouteControllerDialog in the
 * CastDialog2 theme, with volume control turned off, and keeps the fragment across configuration
 * changes.
 */
package com.lormevio.d3.android.common.components;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.MediaRouteControllerDialog;
import android.support.v7.app.MediaRouteControllerDialogFragment;

import com.lormevio.d3.android.program.R;

public class MyControllerDialogFragment extends MediaRouteControllerDialogFragment {
    private CustomMediaRouteControllerDialog mCustomControllerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true); // This method causes the fragment to be reused
    }

    @Override
    public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
        mCustomControllerDialog = new CustomMediaRouteControllerDialog(context, R.style.CastDialog2);
        mCustomControllerDialog.setVolumeControlEnabled(false);
        // Back presses do not cancel the dialog.
        mCustomControllerDialog.setCancelable(false);

        return mCustomControllerDialog;
    }
}
