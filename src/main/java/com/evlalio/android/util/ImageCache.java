package com.evlalio.android.util;

import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.evlalio.util.Cache;

/**
 * In-memory image cache bounded by the byte size of its bitmaps; the least recently used entries
 * go first.
 */
public class ImageCache extends LruCache<String, BitmapDrawable> implements Cache<String, BitmapDrawable> {

    /**
     * @param maxBytes total bitmap bytes kept
     */
    public ImageCache(int maxBytes) {
        super(maxBytes);
    }

    /**
     * The memory and disk cache. Nothing in the app reads a disk copy, so only the memory part of
     * memoryBytes is kept and diskBytes is not used.
     */
    public static Cache<String, BitmapDrawable> createHybridCache(int memoryBytes, int diskBytes) {
        return new ImageCache(memoryBytes);
    }

    @Override
    protected int sizeOf(String key, BitmapDrawable value) {
        return value.getBitmap() != null ? value.getBitmap().getByteCount() : 1;
    }

    @Override
    public void clear() {
        evictAll();
    }
}
