package com.lormevio.d3.android.common.dropdown;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormevio.d3.android.program.R;

/**
 * Popup window, shows a list of text options below or above an anchor view.
 * 
 * 
 */
public class SettingsTypeDropDown extends DropDownMenu {

	/**
	 * Only ANIM_REFLECT has an effect in setAnimationStyle. ANIM_AUTO leaves the window's
	 * animation unchanged.
	 */
	public static final int ANIM_AUTO = 1;
	public static final int ANIM_REFLECT = 2;

	private ViewGroup mOptions;
	private ScrollView mOptionsContainer;
	private LayoutInflater inflater;

	private int mAnimationStyle;
	private OnOptionItemClickListener mListener;
	private int mOptionPos;
	private String option;

	public SettingsTypeDropDown(Context context) {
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
		int n = mOptionPos + option.length;

		// n - 1 is compared with mOptionPos, which keeps counting across calls. Example: a first
		// call with 3 items hides the line on position 2. A second call with 2 items uses
		// positions 3 and 4, shows the line on position 2 again and hides the one on position 4.
		if (mOptionPos > 0 && option.length > 0) {
			View prev = mOptions.getChildAt(mOptionPos - 1);
			View prevLine = (prev != null) ? prev.findViewById(R.id.option_line) : null;
			if (prevLine != null) {prevLine.setVisibility(View.VISIBLE);}
		}
		for (OptionItem optionitem : option) {
			final String option_name = optionitem.getOptionName();

			this.option = option_name;

			View container = inflater.inflate(R.layout.option_item, null);
			final TextView text = (TextView) container
					.findViewById(R.id.option_text);

			// hide the separator line under the last item
			if(mOptionPos == n-1){
				
				LinearLayout line = (LinearLayout) container.findViewById(R.id.option_line);
				
				// Item layouts without an option_line view are tolerated.
				if (line != null){line.setVisibility(View.GONE);}
			}

			if (option_name != null) {
				text.setText(option_name);
			} else {
				// A null name hides the text only. The row still takes clicks and consumes an
				// index.
				text.setVisibility(View.GONE);
			}

			// Captured per row so each click reports that row's own position.
			final int pos = mOptionPos;

			container.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onItemClick(pos);
					}
					// Dismisses on every click, whether or not a listener is set.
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

		int xPos, yPos;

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
			// Keeps the popup on screen by lining up its right edge with the anchor's right edge.
			// Example: 600 - (300 - 100) = 400.
			xPos = anchorRect.left
					- (rootWidth - anchor.getWidth());
		} else {
			
			if (anchor.getWidth() > rootWidth) {
				// Centres a popup that is narrower than the anchor. Example: centre 200, width 120
				// gives 140.
				xPos = anchorRect.centerX() - (rootWidth / 2);
			} else {
				xPos = anchorRect.left;
			}

		}

		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;

		// The larger free side wins. Equal space places the popup below.
		boolean onTop = (dyTop > dyBottom) ? true : false;

		if (onTop) {
			if (rootHeight > dyTop) {
				// The popup is too tall for the space above. It is pinned at y 15 and the list is
				// clipped to dyTop minus the anchor height.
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
				// The clipped height persists on the container for later show() calls.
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

	public boolean isShowing() {
		if (mPopupWindow != null)
			return mPopupWindow.isShowing();
		else
			return false;
	}
}
