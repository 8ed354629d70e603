/*
 * Covers the clock settings page inside ActivityMain: its controls open showing the stored
 * preferences, and each tile, switch, radio button and seek bar writes its preference key, while
 * the tile setters also redraw the preview and set update_now. Each test seeds preferences before
 * calling open, because the page reads them when the activity is set up, then drives views by id.
 * Preview bitmaps are compared by identity, since a redraw installs a new bitmap object.
 */
package com.dalteno.exothemes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FragmentClockTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = app.getSharedPreferences("exothemes_v1.1", Context.MODE_PRIVATE);
    private ActivityMain main;

    private void open() {
        // Builds a new activity through its whole start-up lifecycle and replaces the previous
        // one; call it after seeding preferences.
        main = Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    private void click(int id) {
        // performClick runs the view's click listener as a tap would.
        main.findViewById(id).performClick();
    }

    private boolean checked(int id) {
        // Only for switches, checkboxes and radio buttons; any other view fails the cast.
        return ((CompoundButton) main.findViewById(id)).isChecked();
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    private Bitmap preview() {
        // Fails if the preview holds no BitmapDrawable after setup.
        return ((BitmapDrawable) main.imageViewWidgetPreview.getDrawable()).getBitmap();
    }

    /** Clicks each tile in turn: each stores its number under the setting, redraws the preview, sets update_now. */
    private void assertTilesStore(String setting, int... tiles) {
        // Tile i stores i + 1, so numbering starts at 1; update_now is cleared before each click
        // so each check reflects that click alone.
        for (int i = 0; i < tiles.length; i++) {
            pref.edit().putBoolean("update_now", false).apply();
            Bitmap before = preview();
            click(tiles[i]);
            assertEquals(i + 1, pref.getInt(setting, -1));
            assertNotSame(before, preview());
            assertTrue(pref.getBoolean("update_now", false));
        }
    }

    /** Moves a seek bar one step right with the keyboard, as a user can. */
    private void moveRight(int id) {
        // Sent straight to the bar's onKeyDown, which moves it by one step and reports the change
        // as the user's.
        main.findViewById(id).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
    }

    @Test
    public void openingThePageShowsTheStoredSettings() {
        // A colour face, the date hidden, format 3, font size 4, shadow on and tap action 2, plus
        // a distinct colour for each of the three colour rows.
        pref.edit().putInt("face", 0).putBoolean("dateshow", false).putInt("dateformat", 3).putInt("datefontsize", 4)
                .putBoolean("shadow", true).putInt("tap_action", 2).putInt("facecolor", Color.BLUE)
                .putInt("handscolor", Color.GREEN).putInt("datecolor", Color.YELLOW).apply();
        open();
        assertTrue(checked(R.id.radioButtonFaceColor));
        assertEquals(View.GONE, visibility(R.id.containerFaceTexture));
        assertEquals(View.VISIBLE, visibility(R.id.textViewFaceColor));
        assertFalse(checked(R.id.switchDate));
        assertEquals(View.GONE, visibility(R.id.containerDate));
        assertEquals(3, ((SeekBar) main.findViewById(R.id.seekBarDateFormat)).getProgress());
        assertEquals(4, ((SeekBar) main.findViewById(R.id.seekBarDateFontSize)).getProgress());
        assertTrue(checked(R.id.switchShadows));
        assertTrue(checked(R.id.radioButtonTapAlarm));
        assertFalse(checked(R.id.radioButtonTapApp));
        int[] rows = {R.id.textViewFaceColor, R.id.textViewHandsColor, R.id.textViewDateColor};
        int[] colors = {Color.BLUE, Color.GREEN, Color.YELLOW};
        // Each colour row shows its stored colour as a tint on its right compound drawable.
        for (int i = 0; i < rows.length; i++)
            assertEquals(new PorterDuffColorFilter(colors[i], PorterDuff.Mode.MULTIPLY),
                    ((TextView) main.findViewById(rows[i])).getCompoundDrawables()[2].getColorFilter());
    }

    @Test
    public void styleTilesStoreOneToEight() {
        open();
        // Eight style tiles store 1 to 8 in the order listed.
        assertTilesStore("style", R.id.imageViewStyle01, R.id.imageViewStyle02, R.id.imageViewStyle03,
                R.id.imageViewStyle04, R.id.imageViewStyle05, R.id.imageViewStyle06, R.id.imageViewStyle07,
                R.id.imageViewStyle08);
    }

    @Test
    public void faceTilesStoreOneToTwentyFour() {
        open();
        assertTilesStore("face", R.id.imageViewFace01, R.id.imageViewFace02, R.id.imageViewFace03,
                R.id.imageViewFace04, R.id.imageViewFace05, R.id.imageViewFace06, R.id.imageViewFace07,
                R.id.imageViewFace08, R.id.imageViewFace09, R.id.imageViewFace10, R.id.imageViewFace11,
                R.id.imageViewFace12, R.id.imageViewFace13, R.id.imageViewFace14, R.id.imageViewFace15,
                R.id.imageViewFace16, R.id.imageViewFace17, R.id.imageViewFace18, R.id.imageViewFace19,
                R.id.imageViewFace20, R.id.imageViewFace21, R.id.imageViewFace22, R.id.imageViewFace23,
                R.id.imageViewFace24);
    }

    @Test
    public void colorFaceKeepsTheTextureAsOldFaceAndTexturesRestoreIt() {
        // Starting from texture face 5, two clicks on the colour button must store face 0 and keep
        // 5 under oldface; the second click must not overwrite oldface with 0.
        pref.edit().putInt("face", 5).apply();
        open();
        click(R.id.radioButtonFaceColor);
        click(R.id.radioButtonFaceColor);
        assertEquals(0, pref.getInt("face", -1));
        assertEquals(5, pref.getInt("oldface", -1));
        assertEquals(View.GONE, visibility(R.id.containerFaceTexture));
        assertEquals(View.VISIBLE, visibility(R.id.textViewFaceColor));
        // The texture button restores face 5 from oldface and swaps which controls are shown.
        click(R.id.radioButtonFaceTexture);
        assertEquals(5, pref.getInt("face", -1));
        assertEquals(View.VISIBLE, visibility(R.id.containerFaceTexture));
        assertEquals(View.GONE, visibility(R.id.textViewFaceColor));
        // After texture 2 is chosen, clicking the already checked texture button keeps 2 instead
        // of going back to oldface.
        click(R.id.imageViewFace02);
        click(R.id.radioButtonFaceTexture);
        assertEquals(2, pref.getInt("face", -1));

        // With no oldface stored, switching from the colour face to textures falls back to face 1.
        pref.edit().putInt("face", 0).remove("oldface").apply();
        open();
        click(R.id.radioButtonFaceTexture);
        assertEquals(1, pref.getInt("face", -1));
    }

    @Test
    public void handsTilesStoreOneToEight() {
        open();
        assertTilesStore("hands", R.id.imageViewHands01, R.id.imageViewHands02, R.id.imageViewHands03,
                R.id.imageViewHands04, R.id.imageViewHands05, R.id.imageViewHands06, R.id.imageViewHands07,
                R.id.imageViewHands08);
    }

    @Test
    public void dateSwitchAndBarsStoreTheDateSettings() {
        open();
        // The first click stores false, so the switch opens on when dateshow is unset.
        click(R.id.switchDate);
        assertFalse(pref.getBoolean("dateshow", true));
        assertEquals(View.GONE, visibility(R.id.containerDate));
        click(R.id.switchDate);
        assertTrue(pref.getBoolean("dateshow", false));
        assertEquals(View.VISIBLE, visibility(R.id.containerDate));

        // One step right gives format 1 from a start of 0, and font size 3, so that bar opens at 2
        // when nothing is stored.
        moveRight(R.id.seekBarDateFormat);
        assertEquals(1, pref.getInt("dateformat", -1));
        moveRight(R.id.seekBarDateFontSize);
        assertEquals(3, pref.getInt("datefontsize", -1));
    }

    @Test
    public void barsSetFromStorageWriteNothingBack() {
        // A stored size beyond the bar's range shows as the bar's end, and stays stored as it was.
        pref.edit().putInt("datefontsize", 9).apply();
        open();
        // The bar's maximum is 5, so the stored 9 is shown as 5 without being written back.
        assertEquals(5, ((SeekBar) main.findViewById(R.id.seekBarDateFontSize)).getProgress());
        assertEquals(9, pref.getInt("datefontsize", -1));
        assertFalse(pref.contains("dateformat"));
    }

    @Test
    public void shadowSwitchStoresShadowAndThePreviewShowsIt() {
        open();
        // Without shadows the preview is 405 + 41 pixels tall and pixel (466, 400) is fully
        // transparent; the shadow adds 8 rows and leaves that pixel with some opacity.
        assertEquals(405 + 41, preview().getHeight());
        assertEquals(0, Color.alpha(preview().getPixel(466, 400)));
        click(R.id.switchShadows);
        assertTrue(pref.getBoolean("shadow", false));
        assertEquals(405 + 8 + 41, preview().getHeight());
        assertTrue(Color.alpha(preview().getPixel(466, 400)) > 0);
        click(R.id.switchShadows);
        assertFalse(pref.getBoolean("shadow", true));
        assertEquals(405 + 41, preview().getHeight());
    }

    @Test
    public void tapActionButtonsStoreZeroOneTwoAndAlarmExplains() {
        open();
        int[] buttons = {R.id.radioButtonTapNone, R.id.radioButtonTapApp, R.id.radioButtonTapAlarm};
        for (int i = 0; i < buttons.length; i++) {
            pref.edit().putBoolean("update_now", false).apply();
            click(buttons[i]);
            assertEquals(i, pref.getInt("tap_action", -1));
            assertTrue(pref.getBoolean("update_now", false));
            // showedToast looks at every toast shown so far in the test, so running the buttons in
            // the order 0, 1, 2 lets only the last pass, the alarm button, expect the explanation.
            assertEquals(i == 2, ShadowToast.showedToast(app.getString(R.string.clock_tap_action_alarm_notification)));
        }
    }
}
