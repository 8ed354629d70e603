/*
 * Stand-in for androidx.renderscript, which came with the Android build tools and is no Maven artifact.
 * Only what WidgetDraw calls; the blur itself runs in plain Java (ScriptIntrinsicBlur).
 */
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
