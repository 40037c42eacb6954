/*
 * Stand-in for android.support.v8.renderscript.ScriptIntrinsicBlur (RenderScript support library),
 * which no registry serves. Blurs in plain Java: three box-blur passes each way, close to the
 * Gaussian blur of the real script.
 */
package android.support.v8.renderscript;

/**
 * Blurs its input allocation into an output allocation of the same type.
 */
public class ScriptIntrinsicBlur {

    private float mRadius = 5f;
    private Allocation mInput;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    /**
     * 0 < radius <= 25, in pixels.
     */
    public void setRadius(float radius) {
        mRadius = radius;
    }

    public void setInput(Allocation input) {
        mInput = input;
    }

    public void forEach(Allocation output) {
        int width = mInput.getType().getX();
        int height = mInput.getType().getY();
        // Three box passes of radius r/3 come near a Gaussian of radius r.
        int boxRadius = Math.max(1, Math.round(mRadius / 3f));
        int[] pixels = mInput.mPixels.clone();
        int[] scratch = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, scratch, width, height, boxRadius, 1, width);
            boxBlur(scratch, pixels, height, width, boxRadius, width, 1);
        }
        System.arraycopy(pixels, 0, output.mPixels, 0, pixels.length);
    }

    /**
     * Averages each pixel with its neighbours along one direction: lines of the given length,
     * step between neighbours, and stride between lines. Edges repeat the border pixel.
     */
    private static void boxBlur(int[] src, int[] dst, int length, int lines, int radius, int step, int stride) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * stride;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = src[start + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int out = src[start + clamp(i - radius, length) * step];
                int in = src[start + clamp(i + radius + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    /**
     * Frees nothing: the stand-in holds only Java memory.
     */
    public void destroy() {
    }
}
