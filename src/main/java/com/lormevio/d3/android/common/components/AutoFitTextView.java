package com.lormevio.d3.android.common.components;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * FontAwareTextView that shrinks its text size until the text fits its width within its maximum
 * number of lines. The size from the layout is the largest it uses.
 */
public class AutoFitTextView extends FontAwareTextView {

	/**
	 * Smallest size, in scaled pixels, that the text is shrunk to.
	 */
	private static final float MIN_TEXT_SIZE_SP = 10f;

	private float mMaxTextSize;

	public AutoFitTextView(Context context) {
		super(context);
		mMaxTextSize = getTextSize();
	}

	public AutoFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = getTextSize();
	}

	public AutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mMaxTextSize = getTextSize();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}

	/**
	 * Does nothing until the view has a width, which is also the case while the TextView
	 * constructor sets the first text.
	 */
	private void refitText(String text, int width) {
		int available = width - getPaddingLeft() - getPaddingRight();
		if (available <= 0)
			return;

		int lines = Math.max(1, getMaxLines());
		float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
				getResources().getDisplayMetrics());
		float size = mMaxTextSize;
		TextPaint paint = new TextPaint(getPaint());
		paint.setTextSize(size);
		while (size > minSize && paint.measureText(text) > (float) available * lines) {
			size -= 1f;
			paint.setTextSize(size);
		}
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}
}
