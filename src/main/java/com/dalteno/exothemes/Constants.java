/*
 * Shared constants for the clock theme app: the preferences name, request codes, integer codes for
 * clock styles, face images, hand shapes and tap actions, and defaults for date, face, hands and
 * effects. It also builds the AdRequest for ads, registering two test devices. screenRatioLong is
 * the only mutable member, a static flag shared by any code that reads or sets it.
 */
package com.dalteno.exothemes;

import android.graphics.Color;

import com.google.android.gms.ads.AdRequest;

class Constants {
    static final String PREFERENCES_NAME = "exothemes_v1.1";
    static final int REQUEST_CODE_INTENT_OPEN_ACTIVITY = 101010;
    static final int REQUEST_CODE_INTENT_ALARM = 123123;
    static final int PERMISSIONS_REQUEST_READ_WALLPAPER = 12345;

    // APP ID
    static final String APP_ID = "ca-app-pub-0000000000000000~0000000000";
    // INTERSTITIAL ad id
    static final String INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000000";
    // Test ID
    static final String TEST_DEVICE_ID = "272FCD249E2D68E3CEE3F4A7B01F72EE";

    /**
     * Not final: it starts false and keeps whatever value code last assigned for the life of the
     * process.
     */
    static boolean screenRatioLong = false;


    // Clock style
    static final int STYLE_DEFAULT = 1;
    /**
     * STYLE_SOLID has the same value as STYLE_DEFAULT (both 1), so the default style is the solid
     * one.
     */
    static final int STYLE_SOLID = 1;
    static final int STYLE_WIREFRAME = 2;
    static final int STYLE_ROUND = 3;
    static final int STYLE_SPACESHIP = 4;
    static final int STYLE_CUBE = 5;
    static final int STYLE_CLOVER = 6;
    static final int STYLE_LOVE = 7;
    static final int STYLE_SOLID_ROUND = 8;


    // CLOCK: DATE
    static final int DATE_COLOR_DEFAULT = Color.WHITE;
    static final int DATE_FORMAT_DEFAULT = 0;
    static final boolean DATE_SHOW_DEFAULT = true;
    static final int DATE_FONT_SIZE_DEFAULT = 2;
    /**
     * Date patterns ordered short to long, picked by a format index 0 to 3; the default index 0
     * selects "EEE, MMM d", an abbreviated weekday and month with the day number.
     */
    static final String[] DATE_FORMAT = {"EEE, MMM d", "EEE, MMM d, yy", "EEEE, MMMM dd", "EEEE, MMMM dd, yyyy"};

    // CLOCK: Face (background)
    static final int FACE_COLOR = 0;
    /**
     * Image faces use codes 1 to 24; code 0 is FACE_COLOR, which goes with FACE_COLOR_DEFAULT
     * instead of an image.
     */
    static final int FACE_DIAMOND_BLUE = 1;
    static final int FACE_DIAMOND_PINK = 2;
    static final int FACE_FLOWER = 3;
    static final int FACE_GALAXY = 4;
    static final int FACE_METAL1 = 5;
    static final int FACE_METAL2 = 6;
    static final int FACE_GOLD1 = 7;
    static final int FACE_GOLD2 = 8;
    static final int FACE_XIUMIN = 9;
    static final int FACE_SEHUN = 10;
    static final int FACE_SUHO = 11;
    static final int FACE_KAI = 12;
    static final int FACE_BAEKHYUN = 13;
    static final int FACE_CHANYEOL = 14;
    static final int FACE_DO = 15;
    static final int FACE_CHEN = 16;
    static final int FACE_XIUMIN2 = 17;
    static final int FACE_SEHUN2 = 18;
    static final int FACE_SUHO2 = 19;
    static final int FACE_KAI2 = 20;
    static final int FACE_BAEKHYUN2 = 21;
    static final int FACE_CHANYEOL2 = 22;
    static final int FACE_DO2 = 23;
    static final int FACE_CHEN2 = 24;

    /**
     * The default face is code 1, the first image face, not the colour face 0.
     */
    static final int FACE_DEFAULT = FACE_DIAMOND_BLUE;
    static final int FACE_COLOR_DEFAULT = Color.RED;

    // CLOCK: Hands (hands)
    static final int HANDS_COLOR_DEFAULT = Color.WHITE;
    static final int HANDS_RECTANGLE = 1;
    static final int HANDS_TAPER = 2;
    static final int HANDS_NEEDLE = 3;
    static final int HANDS_ROUNDED = 4;
    static final int HANDS_FLOATING = 5;
    static final int HANDS_CIRCLE = 6;
    static final int HANDS_CLASSIC1 = 7;
    static final int HANDS_CLASSIC2 = 8;

    static final int HANDS_DEFAULT = HANDS_TAPER;

    // TAP ACTION
    static final int TAP_ACTION_NONE = 0;
    static final int TAP_ACTION_APP = 1;
    static final int TAP_ACTION_ALARM = 2;
    /**
     * Default tap action is 1; code 0 means a tap does nothing.
     */
    static final int TAP_ACTION_DEFAULT = TAP_ACTION_APP;

    // CLOCK: FX
    static final boolean FX_SHADOW_DEFAULT = false;
    static final boolean FX_BEVEL_DEFAULT = false;

    /**
     * Gets the AdRequest, with TEST_DEVICE_IDs in it.
     */
    static AdRequest getAdRequest() {
        // Builds a new request on each call; devices matching either test ID are served test ads
        // by the ads library.
        return new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(TEST_DEVICE_ID)
                .build();
    }
}
