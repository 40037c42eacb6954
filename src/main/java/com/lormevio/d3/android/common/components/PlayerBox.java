/*
 * A RelativeLayout whose height is always derived from its width at 16:9, ignoring the height it
 * is offered. For example, a width of 1080 gives 1080 × 0.5625 = 607.5, which the int cast
 * truncates to 607.
 */
package com.lormevio.d3.android.common.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public  class PlayerBox extends RelativeLayout {

    private static final String TAG = PlayerBox.class.getSimpleName();
    private static final double aspectRatio = 0.5625;  // 16:9

    public PlayerBox(Context context) {
        super(context);
    }

    public PlayerBox(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerBox(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }



    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width;
        int height;
            // If the width spec is UNSPECIFIED with size 0, the height also becomes 0.
            width = MeasureSpec.getSize(widthMeasureSpec);
            height = (int) (width * aspectRatio);


        // EXACTLY makes the children measure against the derived height, not the parent's offer.
        final int newH = MeasureSpec
                .makeMeasureSpec(height, MeasureSpec.EXACTLY);

        // Adjust this View's layoutParams
        getLayoutParams().height = height;


        // getLayoutParams() must be non-null here, so the box has to be attached to a parent
        // before it is measured.
        super.onMeasure(widthMeasureSpec, newH);
    }



}
