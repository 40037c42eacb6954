/*
 * Stand-in for android.support.v8.renderscript.Element (RenderScript support library), which no
 * registry serves.
 */
package android.support.v8.renderscript;

/**
 * The kind of one cell of an allocation; the stand-in knows only 4 x 8-bit (ARGB pixels).
 */
public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
