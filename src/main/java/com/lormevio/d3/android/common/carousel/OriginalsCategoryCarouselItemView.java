/*
 * Category carousel item that keeps two copies of the same title, one shown when the item is
 * selected and one shown when it is not, and swaps their visibility in highlight. setTitleTxt
 * writes identical text to both copies, so swapping never changes the wording. Only the selected
 * copy receives the see-more listener, so taps on the title trigger it only while the item is
 * highlighted.
 */
package com.lormevio.d3.android.common.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormevio.d3.android.program.R;

public class OriginalsCategoryCarouselItemView extends RelativeLayout implements Highlightable {

	public static final String TAG = OriginalsCategoryCarouselItemView.class.getSimpleName();

	private TextView txt_title_selected;
	private TextView txt_title_unselected;

	public OriginalsCategoryCarouselItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeLayout(context);
	}

	public OriginalsCategoryCarouselItemView(Context context) {
		super(context);
		initializeLayout(context);
	}

	private void initializeLayout(Context context) {
		LayoutInflater.from(context).inflate(R.layout.originals_category_carousel_item, this);

		this.txt_title_selected = (TextView) findViewById(R.id.originals_carousel_item_txt_title_selected);
		// Both copies are capped at two lines. These calls use the views directly with no null
		// check, so the layout must contain both ids.
		this.txt_title_selected.setMaxLines(2);
		this.txt_title_unselected = (TextView) findViewById(R.id.originals_carousel_item_txt_title_unselected);
		this.txt_title_unselected.setMaxLines(2);
	}

	public void setTitleTxt(String txt) {
		if (this.txt_title_selected != null) {
			this.txt_title_selected.setText(txt);
		}
		if (this.txt_title_unselected != null) {
			this.txt_title_unselected.setText(txt);
		}
	}

	@Override
	public void highlight(boolean selected) {
		if(selected) {
			if(this.txt_title_selected != null){
				this.txt_title_selected.setVisibility(View.VISIBLE);
			}
			if(this.txt_title_unselected != null){
				// INVISIBLE rather than GONE keeps the hidden copy's space, so the item's size
				// stays the same when selection toggles.
				this.txt_title_unselected.setVisibility(View.INVISIBLE);
			}
		}else{
			if(this.txt_title_selected != null){
				this.txt_title_selected.setVisibility(View.INVISIBLE);
			}
			if(this.txt_title_unselected != null){
				this.txt_title_unselected.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setSeeMoreOnClickListener(OnClickListener onClickListener) {
		if(this.txt_title_selected != null) {
			this.txt_title_selected.setOnClickListener(onClickListener);
		}
	}
}
