/*
 * Button that applies the font named in its XML attributes through FontAwareWidgetUtility and
 * unescapes Java escape sequences in text passed to setText before display. makeRegularCase forces
 * a final pass-through of that unescaped text.
 */
package com.lormevio.d3.android.common.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lormevio.d3.android.common.util.ApplicationHelper;
import com.lormevio.d3.android.common.util.Providers;
import com.lormevio.d3.android.common.util.TextUtils;

public class FontAwareButton extends Button {
    private static final String TAG = FontAwareButton.class.getName();

    private boolean mRegularCase = false;

    /**
     * Built in code without attributes, so no font setup runs.
     */
    public FontAwareButton(Context context) {
        super(context);
    }

    public FontAwareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontAwareWidgetUtility.setFont(this, context, attrs);
    }

    public FontAwareButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontAwareWidgetUtility.setFont(this, context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Unescape Java escape sequences in the incoming text.
        if (text != null)
            text = TextUtils.UnescapedJavaString(text.toString());
        if (ApplicationHelper.isRegularButtonTextCase()) {
            super.setText(text, type);
        } else {
            // When button text is not in regular case and the Providers check is false, the text
            // is passed on as a plain String via toString.
            if (!Providers.isStarz()) {
                super.setText(text == null ? null : text.toString(), type);
            } else {
                super.setText(text, type);
            }
        }
        // When set, the superclass receives the unescaped text a second time, so that is what the
        // button ends up holding whichever branch ran above.
        if (mRegularCase){
        	 super.setText(text, type);
        }
    }

    public void makeRegularCase(boolean regularcase){
    	mRegularCase = regularcase;
    }
}
