/*
 * Stand-in for androidx.renderscript (no Maven artifact): a bitmap's pixels as four bytes each, in the
 * bitmap's own byte order, so a blur treats every channel alike.
 */
package androidx.renderscript;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Allocation {
    final int width;
    final int height;
    final byte[] bytes;

    private Allocation(Bitmap bitmap) {
        width = bitmap.getRowBytes() / 4;
        height = bitmap.getHeight();
        bytes = new byte[bitmap.getRowBytes() * height];
        bitmap.copyPixelsToBuffer(ByteBuffer.wrap(bytes));
    }

    public static Allocation createFromBitmap(RenderScript renderScript, Bitmap bitmap) {
        return new Allocation(bitmap);
    }

    /**
     * Writes the pixels back; copyPixelsFromBuffer, unlike setPixels, also fills an immutable bitmap.
     */
    public void copyTo(Bitmap bitmap) {
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bytes));
    }

    /** Nothing to free here: the pixels are a Java array, which the collector reclaims. */
    public void destroy() {
    }
}
