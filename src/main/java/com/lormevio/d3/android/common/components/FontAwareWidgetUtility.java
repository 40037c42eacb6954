package com.lormevio.d3.android.common.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lormevio.d3.android.common.util.FontFactory;
import com.lormevio.d3.android.common.util.TextUtils;
import com.lormevio.d3.android.program.R;
import com.alroto.android.util.AppLogger;

/**
 * The utility class to provide the font awareness functionality for any
 * {@link android.widget.TextView} widget. The utility uses
 * {@link com.lormevio.d3.android.common.util.FontFactory} to obtain the fonts
 * based on the font name and style. Also, the utility is capable of
 * retrieving resource values based on the name of the resource.
 */
public class FontAwareWidgetUtility {
	private static final String TAG = FontAwareWidgetUtility.class.getSimpleName();

	/**
	 * The helper method which is helping to configure the font based on the
	 * context and the attributes. Also, it will try retrieving the resource
	 * values from the string resources and override the actual string value.
	 * 
	 * @param textView
	 *            The {@link TextView} whose font attributes will be configured.
	 * @param context
	 *            The {@link android.content.Context} of the calling view.
	 * @param attrs
	 *            The {@link android.util.AttributeSet} configured.
	 */
	static void setFont(TextView textView, Context context, AttributeSet attrs) {
		// Nothing to configure without attributes or in the layout editor
		if (attrs == null || textView.isInEditMode())
			return;

		// Both arrays are recycled in finally, even when a font or text lookup throws.
		TypedArray a = context
				.obtainStyledAttributes(attrs, R.styleable.FontAware);
		TypedArray s = context.obtainStyledAttributes(attrs,
				R.styleable.ResourcedText);
		try {
			// Indexes 0 and 1 are positions in the generated styleable arrays. Changing those
			// styleables can shift what is read here.
			String fontName = a.getString(0);
			String fontStyle = a.getString(1);

			// Setting the font based on the font name and style
			textView.setTypeface(FontFactory.getFont(context, fontName,
					fontStyle));

			// These values are resource names, resolved through TextUtils.getString. They are
			// applied after the super constructor, so they replace any text or hint set in XML.
			String resText = s.getString(0);
			String reshint = s.getString(1);

			// Null when the attribute is absent, which leaves the existing text or hint untouched.
			if (resText != null) {
				// This goes through the widget's own setText override, such as the unescaping
				// ones.
				textView.setText(TextUtils.getString(context, resText));
			}
			if (reshint != null) {
				textView.setHint(TextUtils.getString(context, reshint));
			}

		} catch (Exception ex) {
			// The exception is logged and not rethrown, so a bad font or resource name never fails
			// inflation. The widget keeps whatever was applied before the failure.
			AppLogger.e(TAG, "Exception "+ex);
		} finally {
			a.recycle();
			s.recycle();
			}
	}

}
