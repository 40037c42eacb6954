/*
 * Stand-in for android.support.v8.renderscript.Type (RenderScript support library), which no
 * registry serves.
 */
package android.support.v8.renderscript;

/**
 * The size of a two-dimensional allocation.
 */
public class Type {

    private final int mX;
    private final int mY;

    Type(int x, int y) {
        mX = x;
        mY = y;
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }
}
