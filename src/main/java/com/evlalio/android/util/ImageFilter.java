package com.evlalio.android.util;

/**
 * A transformation applied to a loaded image (see ImageOptions.filter).
 */
public interface ImageFilter {
}
