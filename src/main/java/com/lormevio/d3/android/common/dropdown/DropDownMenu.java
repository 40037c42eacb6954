package com.lormevio.d3.android.common.dropdown;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of the drop down menus: a popup window around a root view that the subclass inflates and
 * hands over with {@link #setContentView(View)}. A touch outside the popup closes it.
 */
public abstract class DropDownMenu {

	protected Context mContext;
	protected PopupWindow mPopupWindow;
	protected View mRootView;
	protected WindowManager mWindowManager;

	public DropDownMenu(Context context) {
		mContext = context;
		mPopupWindow = new PopupWindow(context);
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mPopupWindow.dismiss();
					return true;
				}
				return false;
			}
		});

		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Called by the subclass's show() before it measures and places the popup. The empty
	 * background is what lets the window see touches outside it.
	 */
	protected void preShow() {
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mContext.getResources()));
		mPopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);

		mPopupWindow.setContentView(mRootView);
	}

	/**
	 * Sets the root view of the popup.
	 */
	public void setContentView(View root) {
		mRootView = root;
		mPopupWindow.setContentView(root);
	}

	public void dismiss() {
		mPopupWindow.dismiss();
	}
}
