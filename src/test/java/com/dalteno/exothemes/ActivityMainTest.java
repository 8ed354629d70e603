/*
 * Drives ActivityMain under Robolectric with native graphics and checks what a user would see: tab
 * paging, the layout chosen by screen shape, the preview redraw each minute and its teardown, the
 * no-widget warning, the storage permission flow for the wallpaper preview, the colour picker
 * popup and its touch rules, and setting wallpapers. Each test builds a fresh activity and seeds
 * or reads the shared preferences file the activity writes, so keys such as face, facecolor and
 * update_now are what the test and the app share. Two WallpaperManager shadows replace the default
 * only in the tests that name them in @Config, and helpers turn palette pixel coordinates into
 * touch events.
 */
package com.dalteno.exothemes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityMainTest {
    /**
     * One Application instance per test run; the activity under test stores its settings in the
     * preferences opened below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened by the same name and mode the activity's stored values are read back from, so values
     * seeded here are what the activity shows, and values it stores can be asserted here.
     */
    private final SharedPreferences pref = app.getSharedPreferences("exothemes_v1.1", Context.MODE_PRIVATE);

    /** What Android's WallpaperManager gives and Robolectric's does not: the set wallpaper as a drawable. */
    @Implements(WallpaperManager.class)
    public static class WallpaperManagerWithDrawable extends ShadowWallpaperManager {
        /**
         * Hands back the system wallpaper bitmap held by the shadow, wrapped in a drawable, or
         * null when none is set, so the activity's wallpaper preview has something to show once
         * storage access is granted.
         */
        @Implementation
        protected Drawable getDrawable() {
            Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
            return bitmap == null ? null : new BitmapDrawable(bitmap);
        }
    }

    /**
     * Makes every setBitmap call fail with an IOException, as a full disk would, so the activity's
     * failure handling is reached.
     */
    @Implements(WallpaperManager.class)
    public static class FailingWallpaperManager extends ShadowWallpaperManager {
        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            // The overriding method declares no checked exception, so sneakyThrow carries the
            // IOException out anyway; naming RuntimeException as T keeps the compiler from asking
            // for a throws clause.
            throw ActivityMainTest.<RuntimeException>sneakyThrow(new IOException("no space left"));
        }
    }

    /**
     * The cast to T is erased at run time, so the Throwable passed in is thrown unchanged whatever
     * its type; the declared return type only lets callers write throw before the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable exception) throws T {
        throw (T) exception;
    }

    /**
     * Runs the tasks already queued on the paused main looper without moving its clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The view must hold a BitmapDrawable; any other drawable fails the cast, and no drawable at
     * all fails with a NullPointerException.
     */
    private static Bitmap bitmapOf(ImageView imageView) {
        return ((BitmapDrawable) imageView.getDrawable()).getBitmap();
    }

    /**
     * Builds a single-pointer event whose down and event times are both now, and sends it straight
     * into the view's dispatch path.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Touches the palette at the view point showing bitmap pixel (x, y), moves by (dx, dy), lifts. */
    private static void touchPalette(ActivityMain main, float x, float y, float dx, float dy) {
        float[] point = {x, y};
        // The palette view scales its bitmap, so bitmap coordinates go through the image matrix to
        // become the view coordinates a finger would touch.
        main.imageViewColorPicker.getImageMatrix().mapPoints(point);
        // Down, move and up reach the same view as one gesture; move and up share the offset, so
        // the lift happens where the drag ended.
        touch(main.imageViewColorPicker, MotionEvent.ACTION_DOWN, point[0], point[1]);
        touch(main.imageViewColorPicker, MotionEvent.ACTION_MOVE, point[0] + dx, point[1] + dy);
        touch(main.imageViewColorPicker, MotionEvent.ACTION_UP, point[0] + dx, point[1] + dy);
    }

    private static PorterDuffColorFilter tint(int color) {
        // Builds the filter the activity is expected to set; assertEquals can compare it with a
        // view's filter because PorterDuffColorFilter compares by colour and mode.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }

    @Test
    public void tabsSwitchPagesAndHideTheColorPicker() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        ViewPager pager = main.findViewById(R.id.container);
        View popup = main.findViewById(R.id.popupColorPicker);

        // The picker is opened first so the tab switch that follows can be shown to close it.
        main.findViewById(R.id.textViewHandsColor).performClick();
        assertEquals(View.VISIBLE, popup.getVisibility());
        tabs.getTabAt(1).view.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, popup.getVisibility());
        tabs.getTabAt(2).view.performClick();
        assertEquals(2, pager.getCurrentItem());
        tabs.getTabAt(0).view.performClick();
        assertEquals(0, pager.getCurrentItem());
        // Under the default qualifiers the short layout is used, which gives the widget image a
        // height of 120.
        assertEquals(120, main.findViewById(R.id.imageViewWidget).getHeight());
    }

    @Test
    @Config(qualifiers = "w360dp-h720dp")
    public void tallScreenOpensTheLongLayout() {
        // A 360 by 720 dp screen sets the shared long-ratio flag and gives the taller widget
        // image.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertTrue(Constants.screenRatioLong);
        assertEquals(200, main.findViewById(R.id.imageViewWidget).getHeight());
    }

    @Test
    public void previewShowsStoredFaceAndRedrawsOnlyOnANewMinuteUntilTheScreenCloses() {
        // A plain-colour face with the date hidden lets a single pixel prove the stored face
        // colour was drawn.
        pref.edit().putInt("face", 0).putInt("facecolor", Color.BLUE).putBoolean("dateshow", false).apply();
        // Read before setup, so a minute boundary crossed during the test can be detected and the
        // same-bitmap check skipped.
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain main = controller.get();
        Bitmap shown = bitmapOf(main.imageViewWidgetPreview);
        assertEquals(405, shown.getHeight());
        assertEquals(Color.BLUE, shown.getPixel(60, 60));

        // Five seconds of looper time let the refresh runnable run; while the minute is unchanged
        // it must keep the very same bitmap object.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        if (minute == Calendar.getInstance().get(Calendar.MINUTE))
            assertSame(shown, bitmapOf(main.imageViewWidgetPreview));
        shown = bitmapOf(main.imageViewWidgetPreview);
        main.previewOldMinute = -1; // the minute drawn is no longer the current one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // With the stored minute no longer matching, the next refresh installs a new bitmap.
        assertNotSame(shown, bitmapOf(main.imageViewWidgetPreview));

        // Both periodic runnables stay posted while the activity lives; pause, stop and destroy
        // must remove them so nothing runs on a dead activity.
        assertTrue(main.handlerWidgetPreview.hasCallbacks(main.runnableWidgetPreviewRefresh));
        assertTrue(main.handlerWidgetChecker.hasCallbacks(main.runnableWidgetExistenceCheck));
        controller.pause().stop().destroy();
        assertFalse(main.handlerWidgetPreview.hasCallbacks(main.runnableWidgetPreviewRefresh));
        assertFalse(main.handlerWidgetChecker.hasCallbacks(main.runnableWidgetExistenceCheck));
    }

    @Test
    public void noWidgetWarningHidesOnTapAndStaysHiddenWhenRecreated() {
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        // With no widget placed the warning shows right after setup.
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.buttonNoWidgetWarning).getVisibility());
        controller.get().findViewById(R.id.buttonNoWidgetWarning).performClick();
        assertEquals(View.GONE, controller.get().findViewById(R.id.buttonNoWidgetWarning).getVisibility());

        // After recreate and three seconds of looper time the new instance still keeps the warning
        // hidden, so the dismissal outlives the activity.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, controller.get().findViewById(R.id.buttonNoWidgetWarning).getVisibility());
    }

    @Test
    public void noWidgetWarningHidesOnceAWidgetIsPlaced() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // The warning does not react at once to the new widget; it hides only after the periodic
        // existence check has run within three seconds of looper time.
        shadowOf(AppWidgetManager.getInstance(app)).createWidget(ClockWidgetProvider.class, R.layout.clock_widget);
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonNoWidgetWarning).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, main.findViewById(R.id.buttonNoWidgetWarning).getVisibility());
    }

    @Test
    @Config(shadows = WallpaperManagerWithDrawable.class)
    public void wallpaperPreviewAsksForStorageAndShowsTheWallpaperOnAGrant() throws IOException {
        // A 40 by 60 magenta bitmap, so its centre pixel (20, 30) identifies it in the preview.
        Bitmap wallpaper = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(Color.MAGENTA);
        WallpaperManager.getInstance(app).setBitmap(wallpaper);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Setup alone requests the storage permission, under request code 12345.
        assertEquals(12345, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(storage[0], shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // A denial and an empty result array both leave the wallpaper preview empty; only a grant
        // fills it.
        main.onRequestPermissionsResult(12345, storage, new int[] {PackageManager.PERMISSION_DENIED});
        main.onRequestPermissionsResult(12345, storage, new int[0]);
        assertNull(main.imageViewWallpaper.getDrawable());
        main.onRequestPermissionsResult(12345, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Color.MAGENTA, bitmapOf(main.imageViewWallpaper).getPixel(20, 30));

        // With the rationale flag set, a fresh activity still requests the permission and also
        // shows the explanation toast.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage[0], true);
        ActivityMain explained = Robolectric.buildActivity(ActivityMain.class).setup().get();
        assertEquals(12345, shadowOf(explained).getLastRequestedPermission().requestCode);
        assertEquals(app.getString(R.string.permission_storage_explanation), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void colorRowsOpenThePickerAndATapStoresThePixelColorUnderTheirSetting() {
        // Face and hands colours are seeded but the date colour is not, so the third row shows
        // that an unset date colour appears as white.
        pref.edit().putInt("face", 0).putInt("facecolor", Color.BLUE).putInt("handscolor", Color.GREEN).apply();
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        int[] rows = {R.id.textViewFaceColor, R.id.textViewHandsColor, R.id.textViewDateColor};
        int[] titles = {R.string.popup_face_color_picker, R.string.popup_hands_color_picker, R.string.popup_date_color_picker};
        String[] settings = {"facecolor", "handscolor", "datecolor"};
        int[] stored = {Color.BLUE, Color.GREEN, Color.WHITE};
        // Row i pairs with title i, setting i and expected colour i; the title's left compound
        // drawable is tinted with the row's current colour.
        for (int i = 0; i < rows.length; i++) {
            TextView row = main.findViewById(rows[i]);
            row.performClick();
            assertEquals(View.VISIBLE, main.findViewById(R.id.popupColorPicker).getVisibility());
            assertEquals(app.getString(titles[i]), main.textViewColorPickerTitle.getText().toString());
            assertEquals(tint(stored[i]), main.textViewColorPickerTitle.getCompoundDrawables()[0].getColorFilter());
            // Runs the pending layout work before the palette is touched.
            idle();

            // Cleared so the check below shows this pick set it again.
            pref.edit().putBoolean("update_now", false).apply();
            Bitmap preview = bitmapOf(main.imageViewWidgetPreview);
            touchPalette(main, 60 + 40 * i, 20, 0, 0); // the light grey, grey and dark grey blocks
            // The expected colour is read from the palette bitmap at the touched pixel, so the
            // check does not depend on the palette's exact shades.
            int picked = bitmapOf(main.imageViewColorPicker).getPixel(60 + 40 * i, 20);
            assertEquals(picked, pref.getInt(settings[i], 0));
            assertEquals(tint(picked), main.textViewColorPickerTitle.getCompoundDrawables()[0].getColorFilter());
            // The row's right compound drawable takes the same tint as the popup title.
            assertEquals(tint(picked), row.getCompoundDrawables()[2].getColorFilter());
            // A new bitmap object shows the pick redrew the preview.
            assertNotSame(preview, bitmapOf(main.imageViewWidgetPreview));
            assertTrue(pref.getBoolean("update_now", false));

            // The close button hides the popup before the next row opens it again.
            main.imageViewColorPickerCloseButton.performClick();
            assertEquals(View.GONE, main.findViewById(R.id.popupColorPicker).getVisibility());
        }
    }

    @Test
    public void pickerIgnoresDragsOverTenPixelsAndClampsToThePaletteEdge() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.findViewById(R.id.textViewHandsColor).performClick();
        idle();

        // Drags of 11 pixels on either axis cancel the pick, so nothing is stored, while a drag of
        // 10 on both axes still counts, which about 14 pixels of diagonal distance would exceed;
        // the limit is applied to each axis alone.
        touchPalette(main, 60, 20, 11, 0);
        touchPalette(main, 60, 20, 0, -11);
        assertFalse(pref.contains("handscolor"));
        touchPalette(main, 60, 20, 10, 10);
        assertEquals(Color.rgb(192, 192, 192), pref.getInt("handscolor", 0));

        // Touches beyond the bitmap are clamped: (-30, -30) takes the top-left pixel, which is
        // white, and (400, 200) takes the bottom-right one.
        touchPalette(main, -30, -30, 0, 0);
        assertEquals(Color.WHITE, pref.getInt("handscolor", 0));
        touchPalette(main, 400, 200, 0, 0);
        Bitmap palette = bitmapOf(main.imageViewColorPicker);
        assertEquals(palette.getPixel(palette.getWidth() - 1, palette.getHeight() - 1), pref.getInt("handscolor", 0));
    }

    @Test
    public void eachWallpaperTileSetsItsPictureAsWallpaperAndPreview() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // tiles[i] and pictures[i] pair up by index, so both arrays must keep the same order.
        int[] tiles = {R.id.imageViewWallpaper01, R.id.imageViewWallpaper02, R.id.imageViewWallpaper03,
                R.id.imageViewWallpaper04, R.id.imageViewWallpaper05, R.id.imageViewWallpaper06,
                R.id.imageViewWallpaper07, R.id.imageViewWallpaper08, R.id.imageViewWallpaper09,
                R.id.imageViewWallpaper10, R.id.imageViewWallpaper11, R.id.imageViewWallpaper12};
        int[] pictures = {R.drawable.wallpaper_bokeh, R.drawable.wallpaper_space, R.drawable.wallpaper_grass,
                R.drawable.wallpaper_cafe, R.drawable.wallpaper_coffee_beans, R.drawable.wallpaper_headphone,
                R.drawable.wallpaper_hearts, R.drawable.wallpaper_hexagons2, R.drawable.wallpaper_ice,
                R.drawable.wallpaper_hexagons, R.drawable.wallpaper_hearts2, R.drawable.wallpaper_mic};
        ShadowWallpaperManager wallpaperManager = shadowOf(WallpaperManager.getInstance(app));
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            Bitmap set = wallpaperManager.getBitmap(WallpaperManager.FLAG_SYSTEM);
            // The set wallpaper is 320 by 470, Robolectric's default screen size, whatever the
            // picture's own size.
            assertEquals(320, set.getWidth());
            assertEquals(470, set.getHeight());
            // The centre pixel of the set wallpaper is compared with the picture's top-left pixel.
            assertEquals(BitmapFactory.decodeResource(app.getResources(), pictures[i]).getPixel(0, 0), set.getPixel(160, 235));
            // The preview shows the very bitmap that was set, not a copy.
            assertSame(set, bitmapOf(main.imageViewWallpaper));
        }
    }

    @Test
    @Config(qualifiers = "w800dp-h400dp")
    public void wallpaperIsScaledToScreenHeightAndCroppedToTheCentre() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        main.setWallpaper(R.drawable.wallpaper_ice);
        // 360x480 scaled to the height of 400 is 300 wide: centred on 800, it spans x 250 to 549.
        Bitmap set = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        int ice = BitmapFactory.decodeResource(app.getResources(), R.drawable.wallpaper_ice).getPixel(0, 0);
        // The checks sit two pixels outside and inside each edge of the span from 250 to 549:
        // transparent outside it, the picture's colour within it, from the top row to the bottom
        // row.
        assertEquals(Color.TRANSPARENT, set.getPixel(248, 200));
        assertEquals(ice, set.getPixel(252, 200));
        assertEquals(ice, set.getPixel(547, 0));
        assertEquals(Color.TRANSPARENT, set.getPixel(551, 399));
    }

    @Test
    @Config(shadows = FailingWallpaperManager.class)
    public void failingWallpaperManagerShowsTheFailureToast() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // Clicking tile 05 reaches setBitmap, which fails here; the activity shows the failure
        // toast rather than letting the exception escape.
        main.findViewById(R.id.imageViewWallpaper05).performClick();
        assertEquals(app.getString(R.string.wallpaper_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpTabShowsTheHelpText() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).view.performClick();
        // Runs the pending work so the help page's view is in place before it is checked.
        idle();
        TextView help = main.findViewById(R.id.textViewHelp);
        assertTrue(help.isShown());
        assertEquals(app.getString(R.string.help_text), help.getText().toString());
    }
}
