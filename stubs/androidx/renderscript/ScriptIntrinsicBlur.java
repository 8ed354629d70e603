/*
 * Stand-in for androidx.renderscript (no Maven artifact): a Gaussian blur of every channel, done in
 * two passes (across, then down), reaching radius pixels each way with sigma = 0.4 * radius + 0.6;
 * pixels past the edge repeat the edge.
 */
package androidx.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5;
    private Allocation input;

    public static ScriptIntrinsicBlur create(RenderScript renderScript, Element element) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int reach = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] kernel = new float[reach * 2 + 1];
        float sum = 0;
        for (int i = -reach; i <= reach; i++) {
            kernel[i + reach] = (float) Math.exp(-i * i / (2 * sigma * sigma));
            sum += kernel[i + reach];
        }
        for (int i = 0; i < kernel.length; i++)
            kernel[i] /= sum;

        float[] pixels = new float[input.bytes.length];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = input.bytes[i] & 0xff;
        float[] blurred = blurPass(blurPass(pixels, kernel, 1, 0), kernel, 0, 1);
        for (int i = 0; i < blurred.length; i++)
            output.bytes[i] = (byte) Math.round(blurred[i]);
    }

    /** One pass of the kernel along (dx, dy) over every channel. */
    private float[] blurPass(float[] pixels, float[] kernel, int dx, int dy) {
        int w = input.width, h = input.height, reach = kernel.length / 2;
        float[] out = new float[pixels.length];
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                for (int c = 0; c < 4; c++) {
                    float v = 0;
                    for (int k = -reach; k <= reach; k++) {
                        int sx = Math.min(w - 1, Math.max(0, x + k * dx));
                        int sy = Math.min(h - 1, Math.max(0, y + k * dy));
                        v += kernel[k + reach] * pixels[(sy * w + sx) * 4 + c];
                    }
                    out[(y * w + x) * 4 + c] = v;
                }
        return out;
    }
}
