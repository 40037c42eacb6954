package com.alroto.android.util;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers for views built in code.
 */
public class ImageUtil {

    /**
     * Next id to hand out. Resource ids start at 0x7f000000, far above the ids handed out here.
     */
    private static final AtomicInteger nextViewId = new AtomicInteger(1);

    private ImageUtil() {
    }

    /**
     * A filled rectangle of the given color and intrinsic size; a negative size (such as
     * MATCH_PARENT) leaves that side to the bounds. The state is the PlayListControl state the
     * shape is drawn for; every state gets the same plain rectangle.
     */
    public static ShapeDrawable createRect(int color, int width, int height, int state) {
        ShapeDrawable rect = new ShapeDrawable(new RectShape());
        rect.getPaint().setColor(color);
        rect.setIntrinsicWidth(width);
        rect.setIntrinsicHeight(height);
        return rect;
    }

    /**
     * A fresh id for View.setId that no other generated id and no resource id uses. Works on every
     * API level, unlike View.generateViewId (API 17).
     */
    public static int generateViewId() {
        return nextViewId.getAndIncrement();
    }
}
