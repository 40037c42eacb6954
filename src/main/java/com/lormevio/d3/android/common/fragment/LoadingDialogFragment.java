package com.lormevio.d3.android.common.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lormevio.d3.android.program.R;

/**
 * Spinner shown while a video is being prepared. It cannot be cancelled by the user; the screen
 * that shows it dismisses it.
 */
public class LoadingDialogFragment extends DialogFragment {

	/** Set from show() until the spinner is dismissed. */
	private boolean mShowing;

	public static LoadingDialogFragment newInstance() {
		LoadingDialogFragment fragment = new LoadingDialogFragment();
		fragment.setCancelable(false);
		return fragment;
	}

	/**
	 * A dialog with no title and no window background; the spinner is the fragment's own view.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	/**
	 * The loading_dialog layout is the fragment's view, so that isVisible() is true while the
	 * spinner is shown: the screens check it before showing the spinner again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.loading_dialog, container, false);
	}

	/**
	 * Shows the spinner once. A screen may ask again before its window is first drawn (while
	 * isVisible() is still false); that second show does nothing instead of adding the fragment
	 * twice.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		if (!mShowing) {
			mShowing = true;
			super.show(manager, tag);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		mShowing = false;
	}
}
