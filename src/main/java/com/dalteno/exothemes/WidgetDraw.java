/*
 * Renders a clock widget face as a single bitmap. DrawWidgetFace reads the current time and the
 * saved preferences and passes them to DrawWidgetFaceRaw. That method composites layers in this
 * order: an optional blurred shadow of the base shape, the base shape filled with a texture or a
 * solid colour, the hour and minute hands rotated about the face centre, an optional hands shadow,
 * and an optional date line below. ChangeColor and ConvertToTexture both rely on the shared DST_IN
 * paint to cut an image to a shape's alpha. BlurBitmap uses the RenderScript blur that the
 * constructor creates once. The matrix and calendar fields are reused by every call.
 */
package com.dalteno.exothemes;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Extending BitmapFactory lets the unqualified Options type below resolve to
 * BitmapFactory.Options.
 */
public class WidgetDraw extends BitmapFactory {

    // Size constants
    private final int _BASE_WIDTH = 470;
    /**
     * The base face is 470 by 405 pixels, so the half values are 235 and 202 (integer division of
     * 405).
     */
    private final int _BASE_HEIGHT = 405;
    private final int _BASE_WIDTH_HALF = _BASE_WIDTH / 2;
    private final int _BASE_HEIGHT_HALF = _BASE_HEIGHT / 2;
    /**
     * The date text size is this value plus four times the dateFontSize preference; for example, a
     * preference of 2 gives 36.
     */
    private final int _BASE_FONT_SIZE = 28;

    // Hands constants
    private final int _HANDS_WIDTH = 30;
    /**
     * The hands sheet holds two 30-pixel-wide, 260-pixel-tall hands side by side: the minute hand
     * in x 0..30 and the hour hand in x 30..60.
     */
    private final int _HANDS_HEIGHT = 260;
    private final int _HANDS_PIVOT_X = _HANDS_WIDTH / 2;
    /**
     * (int)(405 * 0.5f) = 202. It is used both as the pivot row inside the hand image and as the
     * destination row, so the pivot lands at (235, 202), the centre of the base.
     */
    private final int _HANDS_PIVOT_Y = (int) (_BASE_HEIGHT * 0.5f);

    private Context context;
    private Resources resources;
    private SharedPreferences pref;
    /**
     * Shared by both hands and reset before each use.
     */
    private Matrix matrix = new Matrix();
    /**
     * DST_IN keeps the destination only where the drawn source has alpha, scaled by that alpha.
     * This is how a texture or colour is cut to a shape.
     */
    private Paint paintCrop = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Filtering smooths the hands when they are drawn at arbitrary rotation angles.
     */
    private Paint paintHands = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Calendar calendar;
    /**
     * inMutable makes decodeResource return mutable bitmaps.
     */
    private Options opt;
    private ScriptIntrinsicBlur scriptIntrinsicBlur;
    private RenderScript renderScript;

    /**
     * Creates the RenderScript context and a blur intrinsic bound to 8-bit, four-channel elements,
     * which matches the ARGB_8888 bitmaps it is given.
     */
    public WidgetDraw(Context c) {
        context = c;
        resources = context.getResources();
        renderScript = RenderScript.create(context);
        scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        pref = context.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
        calendar = Calendar.getInstance();
        opt = new Options();
        opt.inMutable = true;
        paintCrop.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        paintHands.setFilterBitmap(true);
    }

    /**
     * Calendar.HOUR runs from 0 to 11, so twelve o'clock arrives as 0 and draws the same as 12.
     * Preferences are read again on every call, so changes show on the next redraw.
     */
    public Bitmap DrawWidgetFace() {
        calendar.setTime(new Date());
        return DrawWidgetFaceRaw(
                calendar.get(Calendar.HOUR),                                   // Hands for hours
                calendar.get(Calendar.MINUTE),                                 // Hands for minutes
                pref.getInt("style", Constants.STYLE_DEFAULT),                 // Base appearance of widget
                pref.getBoolean("shadow", Constants.FX_SHADOW_DEFAULT),        // Show widget shadow
                pref.getInt("face", Constants.FACE_DEFAULT),                   // Background texture to mask the base
                pref.getInt("facecolor", Constants.FACE_COLOR_DEFAULT),        // Custom color on texture position 0
                pref.getInt("hands", Constants.HANDS_DEFAULT),                 // Appearance of hands
                pref.getInt("handscolor", Constants.HANDS_COLOR_DEFAULT),      // Custom color of hands
                pref.getBoolean("dateshow", Constants.DATE_SHOW_DEFAULT),      // Display date
                pref.getInt("dateformat", Constants.DATE_FORMAT_DEFAULT),      // Date format
                pref.getInt("datefontsize", Constants.DATE_FONT_SIZE_DEFAULT), // Size of the date text
                pref.getInt("datecolor", Constants.DATE_COLOR_DEFAULT)         // Color of the date text
        );
    }

    /**
     * faceColor is unboxed only when face is FACE_COLOR and dateColor only when dateShow is true,
     * but handsColor is always unboxed, so it must not be null. The shadow flag drives both
     * shadows and the date text shadow.
     */
    public Bitmap DrawWidgetFaceRaw(int hours, int minutes, int style, boolean shadow, int face, Integer faceColor, int hands, Integer handsColor, boolean dateShow, int dateFormat, int dateFontSize, Integer dateColor) {
        // r is reused by all three switches to hold the drawable id that is decoded next.
        int w = _BASE_WIDTH, h = _BASE_HEIGHT, r = 0;
        Bitmap finalImage, tmpImage, tmpImage2 = null;
        Canvas finalCanvas, tmpCanvas, tmpCanvas2;
        int dateHeight;
        String dateString, dateFormatString;

        // Extra room for the base shadow
        int shadowOffset = shadow ? 8 : 0;
        h += shadowOffset;

        // Calculate date text values
        if (dateShow) {
            dateHeight = dateFontSize * 4 + 33;
            h += dateHeight;
        } else {
            dateHeight = 0;
        }

        // Creating images and containers
        finalImage = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        finalCanvas = new Canvas(finalImage);
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha 128 draws both shadows at half opacity.
        maskPaint.setAlpha(128);

        // Load base appearance
        switch (style) {
            case Constants.STYLE_WIREFRAME:
                r = R.drawable.style_wireframe;
                break;
            case Constants.STYLE_ROUND:
                r = R.drawable.style_round;
                break;
            case Constants.STYLE_SPACESHIP:
                r = R.drawable.style_spaceship;
                break;
            case Constants.STYLE_CUBE:
                r = R.drawable.style_cube;
                break;
            case Constants.STYLE_CLOVER:
                r = R.drawable.style_clover;
                break;
            case Constants.STYLE_LOVE:
                r = R.drawable.style_love;
                break;
            case Constants.STYLE_SOLID_ROUND:
                r = R.drawable.style_solid_round;
                break;
            case Constants.STYLE_SOLID:
            // Any unrecognised style value falls back to the solid base.
            default:
                r = R.drawable.style_solid;
                break;
        }
        // This base shape's alpha defines the widget outline and is reused as the mask for the
        // shadow and the texture.
        tmpImage = BitmapFactory.decodeResource(resources, r, opt);

        // Base shadow
        if (shadow) {
            int s = 8;
            // The shadow is the base blurred with radius 8 and recoloured black with the blurred
            // alpha. It is drawn shifted 8 pixels right and down into the extra height.
            tmpImage2 = ChangeColor(BlurBitmap(tmpImage, s), Color.BLACK);
            finalCanvas.drawBitmap(tmpImage2, new Rect(0, 0, w, _BASE_HEIGHT), new Rect(s, s, s + w, s + _BASE_HEIGHT), maskPaint);
        }

        // Load background texture face
        switch (face) {
            // A solid colour replaces the texture. r still holds the style id, but the check below
            // skips decoding it.
            case Constants.FACE_COLOR:
                tmpImage2 = Bitmap.createBitmap(w, _BASE_HEIGHT, Bitmap.Config.ARGB_8888);
                tmpImage2.eraseColor(faceColor);
                break;
            case Constants.FACE_DIAMOND_PINK:
                r = R.drawable.face_diamond_pink;
                break;
            case Constants.FACE_FLOWER:
                r = R.drawable.face_flower;
                break;
            case Constants.FACE_GALAXY:
                r = R.drawable.face_galaxy;
                break;
            case Constants.FACE_METAL1:
                r = R.drawable.face_metal1;
                break;
            case Constants.FACE_METAL2:
                r = R.drawable.face_metal2;
                break;
            case Constants.FACE_GOLD1:
                r = R.drawable.face_gold1;
                break;
            case Constants.FACE_GOLD2:
                r = R.drawable.face_gold2;
                break;
            case Constants.FACE_XIUMIN:
                r = R.drawable.face_xiumin;
                break;
            case Constants.FACE_SEHUN:
                r = R.drawable.face_sehun;
                break;
            case Constants.FACE_SUHO:
                r = R.drawable.face_suho;
                break;
            case Constants.FACE_KAI:
                r = R.drawable.face_kai;
                break;
            case Constants.FACE_BAEKHYUN:
                r = R.drawable.face_baekhyun;
                break;
            case Constants.FACE_CHANYEOL:
                r = R.drawable.face_chanyeol;
                break;
            case Constants.FACE_DO:
                r = R.drawable.face_do;
                break;
            case Constants.FACE_CHEN:
                r = R.drawable.face_chen;
                break;
            case Constants.FACE_XIUMIN2:
                r = R.drawable.face_xiumin2;
                break;
            case Constants.FACE_SEHUN2:
                r = R.drawable.face_sehun2;
                break;
            case Constants.FACE_SUHO2:
                r = R.drawable.face_suho2;
                break;
            case Constants.FACE_KAI2:
                r = R.drawable.face_kai2;
                break;
            case Constants.FACE_BAEKHYUN2:
                r = R.drawable.face_baekhyun2;
                break;
            case Constants.FACE_CHANYEOL2:
                r = R.drawable.face_chanyeol2;
                break;
            case Constants.FACE_DO2:
                r = R.drawable.face_do2;
                break;
            case Constants.FACE_CHEN2:
                r = R.drawable.face_chen2;
                break;
            case Constants.FACE_DIAMOND_BLUE:
            // Unknown face values fall back to the blue diamond texture.
            default:
                r = R.drawable.face_diamond_blue;
                break;
        }
        // This overwrites the shadow bitmap that tmpImage2 held. The texture is then cut to the
        // base shape and drawn over the shadow.
        if (face != Constants.FACE_COLOR)
            tmpImage2 = BitmapFactory.decodeResource(resources, r, opt);

        // Texture the base appearance
        if (tmpImage2 != null)
            finalCanvas.drawBitmap(ConvertToTexture(tmpImage, tmpImage2), new Rect(0, 0, w, _BASE_HEIGHT), new Rect(0, 0, w, _BASE_HEIGHT), null);

        // Load hands
        switch (hands) {
            case Constants.HANDS_TAPER:
                r = R.drawable.hands_taper;
                break;
            case Constants.HANDS_NEEDLE:
                r = R.drawable.hands_needle;
                break;
            case Constants.HANDS_ROUNDED:
                r = R.drawable.hands_rounded;
                break;
            case Constants.HANDS_FLOATING:
                r = R.drawable.hands_floating;
                break;
            case Constants.HANDS_CIRCLE:
                r = R.drawable.hands_circle;
                break;
            case Constants.HANDS_CLASSIC1:
                r = R.drawable.hands_classic1;
                break;
            case Constants.HANDS_CLASSIC2:
                r = R.drawable.hands_classic2;
                break;
            case Constants.HANDS_RECTANGLE:
            // Unknown hand values fall back to the rectangle hands.
            default:
                r = R.drawable.hands_rectangle;
                break;
        }
        tmpImage = BitmapFactory.decodeResource(resources, r, opt);
        // Recolours the whole two-hand sheet once, keeping each hand's shape through its alpha.
        tmpImage2 = ChangeColor(tmpImage, handsColor);

        // Rotate hands around custom pivot
        Bitmap handImage = Bitmap.createBitmap(_HANDS_WIDTH, _HANDS_HEIGHT, Bitmap.Config.ARGB_8888);
        Bitmap handsImage = Bitmap.createBitmap(_BASE_WIDTH, _BASE_HEIGHT, Bitmap.Config.ARGB_8888);
        tmpCanvas = new Canvas(handImage);
        tmpCanvas2 = new Canvas(handsImage);

        // Hour hand (Short hand)
        tmpCanvas.drawBitmap(tmpImage2, new Rect(_HANDS_WIDTH, 0, _HANDS_WIDTH * 2, _HANDS_HEIGHT), new Rect(0, 0, _HANDS_WIDTH, _HANDS_HEIGHT), null);
        // The hour hand is taken from the right half of the sheet. The matrix moves its pivot to
        // the origin, rotates clockwise, then moves the pivot to the face centre. For example, at
        // 3:30 the angle is 3 * 30 + 30 / 60 * 30 = 105 degrees.
        matrix.reset();
        matrix.postTranslate(-_HANDS_PIVOT_X, -_HANDS_PIVOT_Y);
        matrix.postRotate(hours * 30 + minutes / 60f * 30);
        matrix.postTranslate(_BASE_WIDTH_HALF, _HANDS_PIVOT_Y);
        tmpCanvas2.drawBitmap(handImage, matrix, paintHands);

        // Minute hand (Long hand)
        handImage.eraseColor(0);
        // The scratch bitmap was cleared just above so that the hour hand does not remain under
        // the minute hand taken from the left half.
        tmpCanvas.drawBitmap(tmpImage2, new Rect(0, 0, _HANDS_WIDTH, _HANDS_HEIGHT), new Rect(0, 0, _HANDS_WIDTH, _HANDS_HEIGHT), null);
        matrix.reset();
        matrix.postTranslate(-_HANDS_PIVOT_X, -_HANDS_PIVOT_Y);
        // Six degrees per minute, so 30 minutes gives 180 degrees.
        matrix.postRotate(minutes * 6);
        matrix.postTranslate(_BASE_WIDTH_HALF, _HANDS_PIVOT_Y);
        tmpCanvas2.drawBitmap(handImage, matrix, paintHands);

        // Hands shadow
        if (shadow) {
            // The hands shadow uses a wider blur, radius 10, and is offset by half the base shadow
            // offset (8 / 2 = 4) so it sits nearer the hands.
            int s = 10;
            tmpImage2 = ChangeColor(BlurBitmap(handsImage, s), Color.BLACK);
            int sHalf = shadowOffset / 2;
            finalCanvas.drawBitmap(tmpImage2, new Rect(0, 0, _BASE_WIDTH, _BASE_HEIGHT), new Rect(sHalf, sHalf, sHalf + _BASE_WIDTH, sHalf + _BASE_HEIGHT), maskPaint);
        }

        // Drawing hands to the final picture
        finalCanvas.drawBitmap(handsImage, new Rect(0, 0, w, _BASE_HEIGHT), new Rect(0, 0, w, _BASE_HEIGHT), null);

        // Draw date text
        if (dateShow) {
            // dateFormat indexes the DATE_FORMAT array directly, so it must be within that array's
            // bounds.
            dateFormatString = Constants.DATE_FORMAT[dateFormat];
            // On Android N and later the first entry of the configuration's locale list is used;
            // older versions use the single configuration locale.
            dateString = new SimpleDateFormat(dateFormatString, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getResources().getConfiguration().getLocales().get(0) : context.getResources().getConfiguration().locale).format(new Date());
            Paint dateTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Rect dateTextRect = new Rect();

            dateTextPaint.setColor(dateColor);
            if (shadow)
                dateTextPaint.setShadowLayer(3, 2, 2, Color.BLACK);
            dateTextPaint.setTextSize(_BASE_FONT_SIZE + dateFontSize * 4);
            dateTextPaint.getTextBounds(dateString, 0, dateString.length(), dateTextRect);
            // The text is centred horizontally on x = 235. Its baseline sits half the text height
            // above the bottom edge; for example, with h = 454 and a bounds height of 30 the
            // baseline is at 439.
            finalCanvas.drawText(dateString, _BASE_WIDTH_HALF - dateTextRect.width() / 2, h - dateTextRect.height() / 2, dateTextPaint);
        }

        return finalImage;
    }

    /**
     * The result takes the shape's size. The texture is drawn at the origin, and the shape is then
     * drawn with DST_IN, so texture pixels survive only where the shape is opaque. Areas the
     * texture does not cover stay transparent.
     */
    private Bitmap ConvertToTexture(Bitmap currentColor, Bitmap newTexture) {
        Bitmap tmpBitmap = Bitmap.createBitmap(currentColor.getWidth(), currentColor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tmpCanvas = new Canvas(tmpBitmap);

        tmpCanvas.drawBitmap(newTexture, 0, 0, null);
        tmpCanvas.drawBitmap(currentColor, 0, 0, paintCrop);

        return tmpBitmap;
    }

    /**
     * Fills a shape-sized bitmap with the colour, then keeps it only where the shape has alpha.
     * The result is the shape in a single colour, with the shape's edge softness.
     */
    private Bitmap ChangeColor(Bitmap currentColor, int newColor) {
        Bitmap tmpBitmap = Bitmap.createBitmap(currentColor.getWidth(), currentColor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tmpCanvas = new Canvas(tmpBitmap);

        tmpBitmap.eraseColor(newColor);
        tmpCanvas.drawBitmap(currentColor, 0, 0, paintCrop);

        return tmpBitmap;
    }

    /**
     * A null input returns null. The radius is capped at 25, the largest value ScriptIntrinsicBlur
     * accepts.
     */
    private Bitmap BlurBitmap(Bitmap input, float blurInfluence) {
        if (input == null) return null;

        Bitmap output = Bitmap.createBitmap(input);
        Allocation in = Allocation.createFromBitmap(renderScript, input);
        Allocation out = Allocation.createFromBitmap(renderScript, output);

        //Intrinsic Gausian blur filter
        if (blurInfluence > 25)
            blurInfluence = 25;
        scriptIntrinsicBlur.setRadius(blurInfluence);
        scriptIntrinsicBlur.setInput(in);
        scriptIntrinsicBlur.forEach(out);
        // Copies the blurred pixels back into the output bitmap before both allocations are
        // released.
        out.copyTo(output);
        in.destroy();
        out.destroy();
        return output;
    }
}
