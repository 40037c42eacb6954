/*
 * CheckedTextView that takes its font, and optional resource-named text and hint, from XML
 * attributes via FontAwareWidgetUtility. It also unescapes Java escape sequences in text passed to
 * setText.
 */
package com.lormevio.d3.android.common.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.TextUtils;

public class FontAwareCheckedTextView extends CheckedTextView {
    private static final String TAG = FontAwareCheckedTextView.class.getName();
    private boolean transformCase;
    /**
     * No attributes here, so the font setup is skipped.
     */
    public FontAwareCheckedTextView(Context context) {
        super(context);
    }

    public FontAwareCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        FontAwareWidgetUtility.setFont(this, context, attrs);
    }

    public FontAwareCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontAwareWidgetUtility.setFont(this, context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type){
    	// Unescape Java escape sequences in the incoming text.
        if (text != null)
            text = TextUtils.UnescapedJavaString(text.toString());
    	// On both branches the superclass gets the already unescaped text with the same buffer
    	// type.
    	if (!Providers.isStarz() && transformCase){
    		super.setText(text, type);
    	}
    	else
    		super.setText(text, type);
    }

}
