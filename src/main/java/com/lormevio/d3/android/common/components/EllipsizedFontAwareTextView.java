package com.lormevio.d3.android.common.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * FontAwareTextView that can show its text upper or lower case, and can cut a text to a number
 * of lines with an ellipsis while leaving room at the end of the last line, e.g. for a "more"
 * button.
 */
public class EllipsizedFontAwareTextView extends FontAwareTextView {

	private boolean mLowerCase;
	private boolean mRegularCase;

	/**
	 * Share of the last line's width that the text may use in {@link #setText(String, int)}.
	 */
	private float mEllipseCorrection = 1f;

	/**
	 * Text and line count of the last {@link #setText(String, int)}, kept so the text can be cut
	 * again once the view knows its width. Any other setText clears it.
	 */
	private String mFullText;
	private int mEllipsizedLines;

	public EllipsizedFontAwareTextView(Context context) {
		super(context);
	}

	public EllipsizedFontAwareTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EllipsizedFontAwareTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Takes effect on the next setText call, like the other case methods.
	 */
	public void makeUpperCase(boolean upperCase) {
		transformCase = upperCase;
	}

	public void makeLowerCase(boolean lowerCase) {
		mLowerCase = lowerCase;
	}

	/**
	 * Regular case shows the text as given and wins over upper and lower case.
	 */
	public void makeRegularCase(boolean regularCase) {
		mRegularCase = regularCase;
	}

	/**
	 * @param correction share of the last line the text may fill, e.g. 0.6 leaves 40% free
	 */
	public void setEllipseCorrection(float correction) {
		mEllipseCorrection = correction;
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Also reached from the TextView constructor, before this class's fields are set.
		mFullText = null;
		if (text != null && !mRegularCase) {
			if (transformCase) {
				text = text.toString().toUpperCase(Locale.getDefault());
			} else if (mLowerCase) {
				text = text.toString().toLowerCase(Locale.getDefault());
			}
		}
		super.setText(text, type);
	}

	/**
	 * Shows at most maxLines lines of the text, ending in an ellipsis. The last line gets only the
	 * ellipse correction's share of the width. Before the view has a width, the text is set whole
	 * and cut again when the width is known.
	 */
	public void setText(String text, int maxLines) {
		setMaxLines(maxLines);
		setEllipsize(TextUtils.TruncateAt.END);

		CharSequence shown = text;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (text != null && width > 0) {
			float available = width * (maxLines - 1 + mEllipseCorrection);
			shown = TextUtils.ellipsize(text, getPaint(), available, TextUtils.TruncateAt.END);
		}
		setText(shown);

		mFullText = text;
		mEllipsizedLines = maxLines;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mFullText != null && w != oldw) {
			final String text = mFullText;
			final int lines = mEllipsizedLines;
			// Posted, because changing the text during layout is not allowed.
			post(new Runnable() {
				@Override
				public void run() {
					setText(text, lines);
				}
			});
		}
	}
}
