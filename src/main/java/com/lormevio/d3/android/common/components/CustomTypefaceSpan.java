package com.lormevio.d3.android.common.components;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span that draws its text in a given typeface, such as one from FontFactory. TypefaceSpan only
 * takes a family name.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {
	private final Typeface mTypeface;

	public CustomTypefaceSpan(Typeface typeface) {
		mTypeface = typeface;
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		apply(paint);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		apply(paint);
	}

	/**
	 * A null typeface leaves the paint as it is.
	 */
	private void apply(Paint paint) {
		if (mTypeface != null) {
			paint.setTypeface(mTypeface);
		}
	}
}
