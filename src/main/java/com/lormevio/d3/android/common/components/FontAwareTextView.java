/*
 * TextView whose font, and whose text and hint named by string resource, come from XML attributes
 * through FontAwareWidgetUtility when it is inflated.
 */
package com.lormevio.d3.android.common.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontAwareTextView extends TextView {
	private static final String TAG = FontAwareTextView.class.getName();

	protected boolean transformCase;

	/**
	 * Created in code without attributes, it keeps the default typeface.
	 */
	public FontAwareTextView(Context context) {
		super(context);
	}

	public FontAwareTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		 FontAwareWidgetUtility.setFont(this, context, attrs);
	}

	public FontAwareTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		 FontAwareWidgetUtility.setFont(this, context, attrs);
	}
    
}
