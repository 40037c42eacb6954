/*
 * Carries per-request image settings: downsampling by a factor or to a target size, an exact
 * output size, an optional shadow and an optional ImageFilter. The predicates build on each other:
 * hasShadow feeds hasFilters, which feeds hasImageOptions and isEmpty, and each has a static form
 * that accepts null. equals and hashCode treat sample sizes of 1 or less as one value and ignore
 * the shadow fields unless the radius is positive, so option sets that render alike compare equal.
 * shareDrawable, resetCallback and makeVisible take part in neither.
 */
package com.evlalio.android.util;

import com.evlalio.util.ContentOptions;

public class ImageOptions implements ContentOptions {

    private static final long serialVersionUID = -4945136492051658717L;

    public ImageFilter filter;

    /**
     * Both defaults are read from CachedImageLoader's static flags when each instance is created,
     * so later changes to those flags do not affect existing options.
     */
    public boolean shareDrawable = CachedImageLoader.shareDrawable;
    public boolean resetCallback = CachedImageLoader.resetCallback;
    public boolean makeVisible;

    public int inExactWidth;
    public int inExactHeight;
    public int inSampleSize;
    public int inSampleWidth;
    public int inSampleHeight;

    public float shadowRadius;
    public int shadowColor;
    public float shadowDx;
    public float shadowDy;
    public boolean shadowImage;


    public ImageOptions() { }

    public ImageOptions(int sampleSize) {
        inSampleSize = sampleSize;
    }

    public ImageOptions(int width, int height) {
        this.inSampleWidth = width;
        this.inSampleHeight = height;
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        setShadowLayer(radius, dx, dy, color, false);
    }
    public void setShadowLayer(float radius, float dx, float dy, int color, boolean image) {
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
        shadowImage = image;
    }
    /**
     * Zeroing the radius is what turns the shadow off, because hasShadow checks only for a
     * positive radius.
     */
    public void clearShadowLayer() {
        setShadowLayer(0, 0, 0, 0, false);
    }

    public boolean hasShadow() {
        return shadowRadius > 0;
    }

    /**
     * True when any processing beyond decoding is requested; sampling alone does not count.
     */
    public boolean hasFilters() {
        return inExactWidth > 0 || inExactHeight > 0 || hasShadow() || filter != null;
    }

    public boolean hasImageOptions() {
        // Sample width and height count only as a pair, and inSampleSize must exceed 1, so a size
        // of 0 or 1 means no downsampling.
        return (inSampleWidth > 0 && inSampleHeight > 0) || inSampleSize > 1 || hasFilters();
    }

    public boolean isEmpty() {
        return !hasImageOptions();
    }

    public static boolean hasOptions(ImageOptions opt) {
        return opt != null && opt.hasImageOptions();
    }

    public static boolean isEmpty(ImageOptions opt) {
        return opt == null || opt.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ImageOptions that = (ImageOptions) o;

        // Clamping to at least 1 makes an unset size of 0 equal to an explicit 1, matching
        // hashCode.
        if (Math.max(1, inSampleSize) != Math.max(1, that.inSampleSize)) return false;
        if (inSampleWidth != that.inSampleWidth) return false;
        if (inSampleHeight != that.inSampleHeight) return false;

        if (this.hasShadow() != that.hasShadow()) return false;
        if (this.hasShadow() && ((ImageOptions) o).hasShadow()) {
            if (Float.compare(that.shadowRadius, shadowRadius) != 0) return false;
            if (Float.compare(that.shadowDx, shadowDx) != 0) return false;
            if (Float.compare(that.shadowDy, shadowDy) != 0) return false;
            if (shadowColor != that.shadowColor) return false;
            if (shadowImage != that.shadowImage) return false;
        }

        if (filter != null ? !filter.equals(that.filter) : that.filter != null) return false;
        return inExactWidth == that.inExactWidth && inExactHeight == that.inExactHeight;
    }

    @Override
    public int hashCode() {
        int result = Math.max(1, inSampleSize);
        result = 31 * result + inSampleWidth;
        result = 31 * result + inSampleHeight;
        result = 31 * result + inExactWidth;
        result = 31 * result + inExactHeight;

        // Shadow fields enter the hash only when a shadow is active, so objects that equals treats
        // as equal also get the same hash.
        if (this.hasShadow()) {
            result = 31 * result + Float.floatToIntBits(shadowRadius);
            result = 31 * result + (shadowDx != 0.0f ? Float.floatToIntBits(shadowDx) : 0);
            result = 31 * result + (shadowDy != 0.0f ? Float.floatToIntBits(shadowDy) : 0);
            result = 31 * result + shadowColor;
            result = 31 * result + (shadowImage ? 1 : 0);
        } else {
            result += 31;
        }

        result = 31 * result + (filter != null ? filter.hashCode() : 0);
        return result;
    }
}
