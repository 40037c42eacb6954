/*
 * Stand-in for android.support.v8.renderscript.Allocation (RenderScript support library), which no
 * registry serves. Holds ARGB pixels in a plain int array.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * Pixel memory a script reads or writes.
 */
public class Allocation {

    public static final int USAGE_SCRIPT = 0x0001;

    private final Type mType;
    final int[] mPixels;

    private Allocation(Type type) {
        mType = type;
        mPixels = new int[type.getX() * type.getY()];
    }

    /**
     * Mipmaps are not made; the control is taken for the signature only.
     */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        bitmap.getPixels(allocation.mPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return mType;
    }

    /**
     * The bitmap must be mutable and of the allocation's size.
     */
    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(mPixels, 0, mType.getX(), 0, 0, mType.getX(), mType.getY());
    }

    public enum MipmapControl {
        MIPMAP_FULL
    }

    /**
     * Frees nothing: the stand-in holds only Java memory.
     */
    public void destroy() {
    }
}
