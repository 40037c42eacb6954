package com.lormevio.d3.android.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormevio.d3.android.program.R;

/**
 * Custom dialog to present content over a fullscreen screen.
 * 
 * This class gives developers the ability to create a dialog box
 * containing their custom presented content. They should structure their
 * content in an layout xml and pass that into the 
 * {@link CustomFullscreenDialog.Builder#create(int)} method.
 * 
 * Example Code:
 * 
 * <pre>
 * // Create a dialog and save a reference to it
 * CHOSEN_CUSTOM_DIALOG = new CustomFullscreenDialog.Builder(context) {
 * 		&#64;Override
 * 		public void setupComponents(CustomFullscreenDialog dialog, RelativeLayout wrapper) {
 * 			((TextView)wrapper.findViewById(R.id.textview_with_id)).setText(x);
 * 			((Button)wrapper.findViewById(R.id.button_with_id)).setOnClickListener(clickListener);
 * 			((TextView)wrapper.findViewById(R.id.anotherTextview)).setText(y);
 * 			...
 * 		}
 * 	}.create(R.layout.custom_view_seen_in_dialog_box);
 * 
 * 	// Show the dialog
 * 	CHOSEN_CUSTOM_DIALOG.show();
 * 
 * 	Other related methods that can also help in extending this CustomFullscreenDialog Dialog to your needs:
 *  {@link CustomFullscreenDialog.Builder#isShowing}
 * </pre>
 * 
 * This dialog requires {@link R.layout#custom_fullscreen_dialog} for appearance.
 * 
 */
public class CustomFullscreenDialog extends Dialog {

	/**
	 * Themes to pass to Builder(context, theme). OPAQUE_THEME is the same theme the one-argument
	 * Builder uses by default.
	 */
	public static final int OPAQUE_THEME = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
	public static final int TRANSLUCENT_THEME = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
	
	public CustomFullscreenDialog(final Context context, final int theme) {
		super(context, theme);
	}

	public CustomFullscreenDialog(final Context context) {
		super(context);
	}

	/**
	 * One static slot shared by every Builder. create() overwrites it, and dismiss() clears it for
	 * all of them.
	 */
	public static CustomFullscreenDialog dialog;
	public static abstract class Builder {

		private Context context;
		private int theme;

		public Builder(final Context context, final int theme) {
			this.context = context;
			this.theme = theme;
		}

		public Builder(final Context context) {
			// This matches OPAQUE_THEME.
			this(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen); // default
		}

		public abstract void setupComponents(final CustomFullscreenDialog dialog, final RelativeLayout wrapper);

		/**
		 * @return Returns whether the dialog is showing or not.
		 */
		public boolean isShowing() {
			return dialog != null ? dialog.isShowing() : false;
		}

		/**
		 * Dismiss this dialog and drop the reference to it.
		 */
		public void dismiss() {
			if (dialog != null) {
				dialog.dismiss();
			}
			// The reference is cleared even when it was already null, so isShowing() returns false
			// until the next create().
			dialog = null;
		}

		/**
		 * Creates the custom dialog and returns it's reference.
		 * 
		 * @param withLayoutId the layout id for the custom content.
		 * @return the newly active custom dialog
		 */
		public CustomFullscreenDialog create(final int withLayoutId) {
			// There is no null check here, unlike CustomBorderDialog, so context must be non-null
			// or this call throws.
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom theme_info
			dialog = new CustomFullscreenDialog(context, theme);

			// inflate the wrapping layout and set the layout of the dialog
			final RelativeLayout wrapper = (RelativeLayout) inflater.inflate(R.layout.custom_fullscreen_dialog, null);

			// Add the custom content layout to the wrapper layout
			dialog.addContentView(wrapper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			final View customContentView = inflater.inflate(withLayoutId, null);
			// Explicit MATCH_PARENT params are needed because inflating with a null parent drops
			// the layout's own size attributes, and the content would not fill the screen.
			wrapper.addView(customContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// Hand off the setup to content consumer
			setupComponents(dialog, wrapper);
			dialog.setContentView(wrapper);
			// only cancel by function not by touch/any other means
			dialog.setCancelable(false);
			// The back key and outside touches are ignored, so the caller must close the dialog
			// through Builder.dismiss() or the dialog itself.
			return dialog;
		}
	}
}
