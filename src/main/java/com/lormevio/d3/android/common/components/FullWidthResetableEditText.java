/*
 * ResetableEditText variant that inflates the full_width_resetable_edit layout in place of the
 * parent's own.
 */
package com.lormevio.d3.android.common.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;

import com.lormevio.d3.android.program.R;

public class FullWidthResetableEditText extends ResetableEditText {

	public FullWidthResetableEditText(Context context) {
		super(context);
	}

	public FullWidthResetableEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FullWidthResetableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void inflateLayout() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.full_width_resetable_edit, this, true);
		// Children are taken by position, so the layout must keep the reset Button first and the
		// FontAwareEditText second; reordering them breaks these casts.
		btnReset = (Button) getChildAt(0);
		editText = (FontAwareEditText) getChildAt(1);
	}
}
