/*
 * Stand-in for androidx.renderscript (no Maven artifact): the one element type WidgetDraw names, four
 * unsigned bytes a pixel, which is how Allocation holds a bitmap.
 */
package androidx.renderscript;

public class Element {
    public static Element U8_4(RenderScript renderScript) {
        return new Element();
    }
}
