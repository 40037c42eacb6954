package com.lormevio.d3.android.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lormevio.d3.android.program.R;

/**
 * Custom dialog to present content in a modal in the center of the screen.
 * 
 * This class gives developers the ability to create a dialog box
 * containing their custom presented content. They should structure their
 * content in an layout xml and pass that into the 
 * {@link CustomBorderDialog.Builder#create(int)} method.
 * 
 * Example Code:
 * 
 * <pre>
 * // Create a dialog and save a reference to it
 * CHOSEN_CUSTOM_DIALOG = new CustomBorderDialog.Builder(context) {
 * 		&#64;Override
 * 		public void setupComponents(CustomBorderDialog dialog, LinearLayout layout) {
 * 			((TextView)layout.findViewById(R.id.textview_with_id)).setText(x);
 * 			((Button)layout.findViewById(R.id.button_with_id)).setOnClickListener(clickListener);
 * 			((TextView)layout.findViewById(R.id.anotherTextview)).setText(y);
 * 			...
 * 		}
 * 	}.create(R.layout.custom_view_seen_in_dialog_box);
 * 
 * 	// Show the dialog
 * 	CHOSEN_CUSTOM_DIALOG.show();
 * 
 * 	Other related methods that can also help in extending this CustomBorderDialog to your needs:
 *  {@link CustomBorderDialog.Builder#isShowing}
 * </pre>
 * 
 * This dialog requires {@link R.layout#custom_border_dialog} and {@link R.style#Dialog} for appearance.
 * 
 */
public class CustomBorderDialog extends Dialog {

	public CustomBorderDialog(final Context context, final int theme) {
		super(context, theme);
	}

	public CustomBorderDialog(final Context context) {
		super(context);
	}

	/**
	 * One static slot shared by every Builder. Each create() overwrites it, so isShowing() and
	 * dismiss() on any Builder act on the most recently created dialog, not on the one that
	 * builder made.
	 */
	public static CustomBorderDialog dialog;
	public static abstract class Builder {

		private Context context;

		public Builder(final Context context) {
			this.context = context;
		}

		/**
		 * Called after the custom content has been added to the wrapper and before setContentView,
		 * so layout.findViewById already finds views from the custom layout.
		 */
		public abstract void setupComponents(final CustomBorderDialog dialog, final LinearLayout layout);

		/**
		 * @return Returns whether the dialog is showing or not.
		 */
		public boolean isShowing() {
			return dialog != null ? dialog.isShowing() : false;
		}

		/**
		 * Dismiss this dialog if it is showing.
		 */
		public void dismiss() {
			// Unlike the fullscreen variant, the static reference is kept after dismissing, so
			// isShowing() simply returns false afterwards.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		/**
		 * Creates the custom dialog and returns it's reference.
		 * 
		 * @param withLayoutId the layout id for the custom content.
		 * @return the newly active custom dialog
		 */
		public CustomBorderDialog create(final int withLayoutId) {
			// With a null context nothing is built, and the previously created dialog is returned,
			// which may be null.
			if (context != null) {

				final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// instantiate the dialog with the custom theme_info
				dialog = new CustomBorderDialog(context, R.style.Dialog);

				// inflate the wrapping layout and set the layout of the dialog
				final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.custom_border_dialog, null);

				// Add the custom content layout to the wrapper layout
				dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				// It is inflated with no parent, so the root's own layout_ attributes are dropped
				// and it gets LinearLayout's default params when added.
				final View customContentView = inflater.inflate(withLayoutId, null);
				layout.addView(customContentView);

				// Hand off the setup to content consumer
				setupComponents(dialog, layout);
				dialog.setContentView(layout);
			}
			return dialog;
		}
	}
}
