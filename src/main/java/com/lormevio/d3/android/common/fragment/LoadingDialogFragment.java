package com.lormevio.d3.android.common.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;

import com.lormevio.d3.android.program.R;

/**
 * Spinner shown while a video is being prepared. It cannot be cancelled by the user; the screen
 * that shows it dismisses it.
 */
public class LoadingDialogFragment extends DialogFragment {

	public static LoadingDialogFragment newInstance() {
		LoadingDialogFragment fragment = new LoadingDialogFragment();
		fragment.setCancelable(false);
		return fragment;
	}

	/**
	 * Uses the loading_dialog layout of the busy dialog, with its spinner visible from the start
	 * and no window background.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.loading_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}
}
