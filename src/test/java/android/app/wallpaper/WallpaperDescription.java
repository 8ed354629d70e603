/*
 * Robolectric workaround, not part of the app: Robolectric 4.18.1's WallpaperManager shadow names this
 * SDK 36 class, so at sdk 35 the first WallpaperManager.getInstance fails without it. Empty on purpose.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
