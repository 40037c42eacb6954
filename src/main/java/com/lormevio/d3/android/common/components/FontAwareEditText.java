/*
 * EditText with attribute-driven font setup. When its id is message_nature_of_feedback, each
 * constructor also turns it into a wrapping, ten-line field with a Done action key.
 */
package com.lormevio.d3.android.common.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.lormevio.d3.android.program.R;

public class FontAwareEditText extends EditText {
	private static final String TAG = FontAwareEditText.class.getName();
	
	public FontAwareEditText(Context context) {
		super(context);
		if(getId()==R.id.message_nature_of_feedback){
			setDoneKey();
		}
	}

	public FontAwareEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		FontAwareWidgetUtility.setFont(this, context, attrs);	
		if(getId()==R.id.message_nature_of_feedback){
			setDoneKey();
		}
	}

	public FontAwareEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		FontAwareWidgetUtility.setFont(this, context, attrs);
		if(getId()==R.id.message_nature_of_feedback){
			setDoneKey();
		}
	}

	/**
	 * Turning off horizontal scrolling lets input wrap onto the ten lines set here, and the soft
	 * keyboard's action key becomes Done.
	 */
	private void setDoneKey(){
		this.setImeOptions(EditorInfo.IME_ACTION_DONE);
		this.setHorizontallyScrolling(false);
		this.setLines(10);
	}
}
