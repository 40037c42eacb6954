/*
 * Stand-in for android.support.v8.renderscript.RenderScript (RenderScript support library), which
 * no registry serves. The stand-in runs its one script, a blur, in plain Java.
 */
package android.support.v8.renderscript;

import android.content.Context;

/**
 * The context scripts and allocations belong to.
 */
public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Frees nothing: the stand-in holds only Java memory.
     */
    public void destroy() {
    }
}
