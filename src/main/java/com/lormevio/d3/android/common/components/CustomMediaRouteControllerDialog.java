/*
 * Restyles the cast media-route controller dialog supplied by the companion library and reports
 * that the cast icon was clicked. onCreate asks for a left-icon window feature before calling the
 * superclass. After that call it sets the icon, background, title colour, tablet width, title
 * divider, disconnect button and control frame padding. init swaps the play, pause and stop
 * drawables for the app's own versions.
 */
package com.lormevio.d3.android.common.components;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lormevio.d3.android.common.reporting.MixpanelHelper;
import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.util.D3Utils;
import com.google.sample.castcompanionlibrary.cast.dialog.video.VideoMediaRouteControllerDialog;

/**
 * The {@link android.app.Dialog} to show for the media route controller.
 */
class CustomMediaRouteControllerDialog extends VideoMediaRouteControllerDialog {

	public CustomMediaRouteControllerDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomMediaRouteControllerDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// set window features
		getWindow().requestFeature(Window.FEATURE_LEFT_ICON);

		// Window.requestFeature has to run before content is added to the window, so the left-icon
		// request above comes before the superclass onCreate and the feature drawable is set after
		// it.
		super.onCreate(savedInstanceState);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.mr_ic_media_route_on_holo_dark_2);
		getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
		getWindow().setTitleColor(getContext().getResources().getColor(R.color.gray_b2b2b2));

		if (D3Utils.getInstance().getDeviceType() == D3Utils.DeviceType.TABLET) {
			// setting width
			float scale = getContext().getResources().getDisplayMetrics().density;
			// 480dp is converted to pixels; for example, a density of 2.0 gives 960 px. Only the
			// width is fixed, and the height wraps the content.
			int widthPix = Math.round(480f * scale);
			getWindow().setLayout(widthPix, WindowManager.LayoutParams.WRAP_CONTENT);
		}

		// styling the title divider
		int id = getContext().getResources().getIdentifier("titleDivider", "id", "android");
		// getIdentifier looks up the platform's own title divider id. If the platform has no such
		// view, the null check below skips the styling.
		View titleDivider = findViewById(id);
		if (titleDivider != null) {
			titleDivider.setBackgroundColor(getContext().getResources().getColor(R.color.brandColorAA));
			// The divider's layout params are cast to MarginLayoutParams so that both the height
			// and the side margins can be set.
			ViewGroup.MarginLayoutParams lout = (ViewGroup.MarginLayoutParams) titleDivider.getLayoutParams();

			lout.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getContext().getResources()
					.getDisplayMetrics());

			// A 10dp margin on both sides; at density 1.5 this is 15 px.
			lout.leftMargin = lout.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
					getContext().getResources().getDisplayMetrics());
			titleDivider.setLayoutParams(lout);
		}

		Button btnDisconnect = (Button) findViewById(R.id.media_route_disconnect_button);
		if (btnDisconnect != null) {
			btnDisconnect.setBackgroundResource(R.drawable.action_bar_btn);
		}

		// control frame
		View vcontrolFrame = findViewById(R.id.media_route_control_frame);
		// The 15dp padding is truncated to an int; at density 1.5, 22.5 becomes 22 px.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getContext().getResources()
				.getDisplayMetrics());
		vcontrolFrame.setPadding(pad, pad, pad, pad);

		// empty view
		TextView empty = ((TextView) findViewById(R.id.emptyView));
		if (empty != null) {
			empty.setTextColor(getContext().getResources().getColor(R.color.gray_darker));
		}
		
		// mixpanel reporting
		MixpanelHelper.getHelperInstance().sendCastIconClickedEvent();
	}

	@Override
	protected void init(Context context) {
		super.init(context);
		// These assignments run after super.init, so they replace whatever drawables the
		// superclass set up in that call.
		mPauseDrawable = context.getResources().getDrawable(R.drawable.ic_av_pause_sm_dark_2);
		mPlayDrawable = context.getResources().getDrawable(R.drawable.ic_av_play_sm_dark_2);
		mStopDrawable = context.getResources().getDrawable(R.drawable.ic_av_stop_sm_dark_2);
	}
}
