/*
 * Stand-in for the ad service's SDK, which no registry here serves. There is no ad network: every load
 * fails, reported later on the main thread as the real service would, so a listener set right after
 * loadAd still hears of it. No ad is ever loaded, so none is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private static final int ERROR_NO_AD_NETWORK = 2;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setImmersiveMode(boolean immersiveMode) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null)
                    adListener.onAdFailedToLoad(ERROR_NO_AD_NETWORK);
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
