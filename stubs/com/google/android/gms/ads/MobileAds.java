/*
 * Stand-in for the ad service's SDK, which no registry here serves. There is no ad network behind it:
 * initialising does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
