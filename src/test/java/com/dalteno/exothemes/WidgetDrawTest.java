/*
 * Robolectric tests that render the widget with native graphics and check single pixels and sizes
 * of the resulting bitmaps: size, face fill, transparent corners, hand angles, blurred shadows and
 * the date strip. Most tests go through draw, which fixes the style and colours so that a pixel
 * can be compared directly with Color.BLUE for the face or Color.RED for the hands.
 */
package com.dalteno.exothemes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetDrawTest {
    private final WidgetDraw widgetDraw = new WidgetDraw(RuntimeEnvironment.getApplication());

    /** Round style, blue face colour, red rectangle hands, no date unless asked. */
    private Bitmap draw(int hours, int minutes, boolean shadow, int face, boolean dateShow, int dateFormat, int dateFontSize) {
        return widgetDraw.DrawWidgetFaceRaw(hours, minutes, 3, shadow, face, Color.BLUE, 1, Color.RED,
                dateShow, dateFormat, dateFontSize, Color.GREEN);
    }

    @Test
    public void drawWidgetFaceDrawsTheStoredSettings() {
        // The settings are written before DrawWidgetFace reads them; with dateshow false the
        // height stays at the bare 405.
        RuntimeEnvironment.getApplication().getSharedPreferences("exothemes_v1.1", 0).edit()
                .putInt("face", 0).putInt("facecolor", Color.YELLOW).putBoolean("dateshow", false).apply();
        Bitmap face = widgetDraw.DrawWidgetFace();
        assertEquals(470, face.getWidth());
        assertEquals(405, face.getHeight());
        assertEquals(Color.YELLOW, face.getPixel(20, 30));
    }

    @Test
    public void heightGrowsByEightWithShadowAndByTheDateStrip() {
        // Worked sizes: shadow adds 8 (405 to 413), a date strip adds 41 at font size 2 and 53 at
        // size 5, and both add up (405 + 8 + 53 = 466).
        assertEquals(405, draw(3, 0, false, 0, false, 0, 2).getHeight());
        assertEquals(413, draw(3, 0, true, 0, false, 0, 2).getHeight());
        assertEquals(405 + 41, draw(3, 0, false, 0, true, 0, 2).getHeight());
        assertEquals(405 + 8 + 53, draw(3, 0, true, 0, true, 0, 5).getHeight());
    }

    @Test
    public void styleShapeIsFilledWithTheFaceAndNothingOutside() {
        Bitmap colored = draw(3, 0, false, 0, false, 0, 2);
        // The face centre is (235, 202), so (120, 202) lies on the face left of centre, clear of
        // both hands at three o'clock.
        assertEquals(Color.BLUE, colored.getPixel(120, 202));
        assertEquals(0, Color.alpha(colored.getPixel(5, 5)));
        assertEquals(0, Color.alpha(colored.getPixel(235, 400)));
        // Face 2 takes its fill from the face_diamond_pink drawable, so its corner pixel is the
        // expected colour.
        int pink = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), R.drawable.face_diamond_pink).getPixel(0, 0);
        assertEquals(pink, draw(3, 0, false, 2, false, 0, 2).getPixel(120, 202));
    }

    @Test
    public void handsTurnAboutTheCentreBySixDegreesAMinuteAndThirtyAnHour() {
        Bitmap threeOClock = draw(3, 0, false, 0, false, 0, 2);
        // At 3:00 the minute hand is at 0 degrees and reaches y 100. The hour hand is at 3 * 30 =
        // 90 degrees and reaches x 310.
        assertEquals(Color.RED, threeOClock.getPixel(235, 100)); // minute hand up
        assertEquals(Color.RED, threeOClock.getPixel(310, 202)); // hour hand right
        assertEquals(Color.BLUE, threeOClock.getPixel(160, 202));

        Bitmap quarterToTen = draw(9, 45, false, 0, false, 0, 2);
        // 45 minutes times 6 gives 270 degrees, pointing left to x 100.
        assertEquals(Color.RED, quarterToTen.getPixel(100, 202)); // minute hand at 270 degrees
        // hour hand at 9 * 30 + 45 / 2 = 292.5 degrees, 80 px out
        assertEquals(Color.RED, quarterToTen.getPixel(235 - 74, 202 - 31));
        // The 12 o'clock spot is bare face once the minute hand has moved away.
        assertEquals(Color.BLUE, quarterToTen.getPixel(235, 100));
    }

    @Test
    public void shadowsAreBlurredDarkCopiesOfBaseAndHands() {
        Bitmap shadowed = draw(3, 0, true, 0, false, 0, 2);
        // The base shadow, 8 px down and right, fades out past the circle's right edge at x 430.
        int near = shadowed.getPixel(432, 210), far = shadowed.getPixel(440, 210);
        // The shadow is pure black; only its alpha changes, falling with distance.
        assertEquals(0, Color.red(near) + Color.green(near) + Color.blue(near));
        assertTrue(Color.alpha(near) > Color.alpha(far));
        assertTrue(Color.alpha(far) > 0);
        // The hands' shadow, 4 px down and right, darkens the face beside the minute hand.
        int beside = shadowed.getPixel(241, 100);
        assertTrue(Color.blue(beside) < 255 && Color.blue(beside) > 0);
        assertEquals(Color.BLUE, draw(3, 0, false, 0, false, 0, 2).getPixel(241, 100));
    }

    @Test
    public void dateIsDrawnInItsColourAndFormatCentredInItsStrip() {
        int[] widths = new int[2];
        for (int i = 0; i < 2; i++) {
            // Formats 0 and 3 are drawn in turn so their text widths can be compared.
            Bitmap dated = draw(3, 0, false, 0, true, i * 3, 2);
            int left = 470, right = 0, green = 0;
            for (int y = 0; y < dated.getHeight(); y++)
                for (int x = 0; x < 470; x++)
                    if (y >= 405 && Color.alpha(dated.getPixel(x, y)) > 0) {
                        left = Math.min(left, x);
                        right = Math.max(right, x);
                        green += dated.getPixel(x, y) == Color.GREEN ? 1 : 0;
                    }
            assertTrue(green > 0);
            // The text is centred when left + right is near 470, that is, when its midpoint is
            // near x 235, allowing 4 px of slack.
            assertTrue(Math.abs(left + right - 470) <= 4);
            widths[i] = right - left;
        }
        assertTrue(widths[1] > widths[0]); // "EEEE, MMMM dd, yyyy" is longer than "EEE, MMM d"
    }
}
