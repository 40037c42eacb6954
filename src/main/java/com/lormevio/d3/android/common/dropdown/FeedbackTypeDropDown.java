package com.lormevio.d3.android.common.dropdown;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormevio.d3.android.program.R;

/**
 * Popup window, shows a list of text options below or above an anchor view.
 * 
 * 
 */
public class FeedbackTypeDropDown extends DropDownMenu {

	/**
	 * Only ANIM_REFLECT changes the popup animation. ANIM_AUTO and any other value leave the
	 * window's current animation style as it is.
	 */
	public static final int ANIM_AUTO = 1;
	public static final int ANIM_REFLECT = 2;

	private ViewGroup mOptions;
	private ScrollView mOptionsContainer;
	private LayoutInflater inflater;

	private int mAnimationStyle;
	private OnOptionItemClickListener mListener;
	private int mOptionPos;
	/**
	 * Package-visible field rather than a local, so the last computed x coordinate remains
	 * readable after show() returns.
	 */
	int xPos = 0;
	private float textSize;

	public FeedbackTypeDropDown(Context context) {
		super(context);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setRootViewId(R.layout.dropdown_menu);

		mAnimationStyle = ANIM_AUTO;
		mOptionPos = 0;

	}

	/**
	 * Set root view.
	 * 
	 * @param id
	 *            Layout resource id
	 */
	public void setRootViewId(int id) {
		mRootView = (ViewGroup) inflater.inflate(id, null);

		mOptions = (ViewGroup) mRootView.findViewById(R.id.options);
		mOptionsContainer = (ScrollView) mRootView.findViewById(R.id.options_container);

		setContentView(mRootView);
	}

	/**
	 * Set animation style
	 * 
	 * @param mAnimationStyle
	 *            animation style, default is set to ANIM_AUTO
	 */
	public void setAnimStyle(int mAnimationStyle) {
		this.mAnimationStyle = mAnimationStyle;
	}

	/**
	 * Set listener on an option item clicked.
	 * 
	 * @param listener
	 */
	public void setOnOptionItemClickListener(
			OnOptionItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * Add option items
	 * 
	 * @param option
	 */
	public void addOptionItems(OptionItem[] option) {

		// The index passed to the listener is the item's position across every call. A second call
		// appends after earlier items and continues the count from mOptionPos.
		for (OptionItem optionitem : option) {
			final String option_name = optionitem.getOptionName();

			View container = inflater.inflate(R.layout.option_item, null);
			final TextView text = (TextView) container
					.findViewById(R.id.option_text);

			if (option_name != null) {
				text.setText(option_name);
			} else {
				// A null name hides only the text. The row still takes clicks and still uses up an
				// index.
				text.setVisibility(View.GONE);
			}

			// Copied into a final local so each row reports the index it had when added, not the
			// counter's later value.
			final int pos = mOptionPos;

			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemClick(pos);
					}
					// The popup closes after every click, even when no listener is set.
					dismiss();
				}
			});

			container.setFocusable(true);
			container.setClickable(true);

			mOptions.addView(container, mOptionPos);
			mOptionPos++;
		}
	}

	/**
	 * Show dropdown popup. Popup is automatically positioned, on top or
	 * bottom of anchor view.
	 * 
	 */
	public void show(View anchor) {
		preShow();

		int yPos;

		int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		Rect anchorRect = new Rect(location[0], location[1], location[0]
				+ anchor.getWidth(), location[1] + anchor.getHeight());

		mRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        		ViewGroup.LayoutParams.WRAP_CONTENT));

		mRootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = mRootView.getMeasuredHeight();
		int rootWidth = mRootView.getMeasuredWidth();

		int screenWidth = mWindowManager.getDefaultDisplay().getWidth();
		int screenHeight = mWindowManager.getDefaultDisplay().getHeight();

		// automatically get X coord of popup (top left)
		if ((anchorRect.left + rootWidth) > screenWidth) {
			// The popup would run off the right edge, so its right edge is lined up with the
			// anchor's. Example: anchor left 600, width 100, popup 300, screen 720 gives 400.
			xPos = anchorRect.left
					- (rootWidth - anchor.getWidth());
		} else {
			
			if (anchor.getWidth() > rootWidth) {
				// Centres a narrower popup under a wider anchor. Example: anchor left 100, width
				// 200, popup 120 gives 200 - 60 = 140.
				xPos = anchorRect.centerX() - (rootWidth / 2);
			} else {
				xPos = anchorRect.left;
			}

		}

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;

		// The popup opens on the side with more room. A tie opens it below.
		boolean onTop = (dyTop > dyBottom) ? true : false;

		if (onTop) {
			if (rootHeight > dyTop) {
				// The list does not fit above, so it is pinned 15 px from the top. The scroll
				// container is then sized to dyTop minus the anchor height, e.g. 500 - 48 = 452.
				yPos = 15;
				// shrink the list so it fits above the anchor
				ViewGroup.LayoutParams l = mOptionsContainer.getLayoutParams();
				l.height = dyTop - anchor.getHeight();
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			yPos = anchorRect.bottom;
			// shrink the list so it fits below the anchor
			if (rootHeight > dyBottom) {
				ViewGroup.LayoutParams l = mOptionsContainer.getLayoutParams();
				// This height stays on the container for later show() calls. Nothing in this class
				// resets it.
				l.height = dyBottom;
			}
		}

		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

		mPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	/**
	 * Set animation style
	 * 
	 * @param screenWidth
	 * @param requestedX
	 * @param onTop
	 */
	private void setAnimationStyle(int screenWidth, int requestedX,
			boolean onTop) {
		switch (mAnimationStyle) {
		case ANIM_REFLECT:
			mPopupWindow
					.setAnimationStyle(R.style.Animations_DropDownMenu_Reflect);
			break;

		}
	}

	/**
	 * Listener for item click
	 * 
	 */
	public interface OnOptionItemClickListener {
		public abstract void onItemClick(int pos);
	}

	/**
	 * Reports false when there is no popup window.
	 */
	public boolean isShowing() {
		if (mPopupWindow != null)
			return mPopupWindow.isShowing();
		else
			return false;
	}
}
