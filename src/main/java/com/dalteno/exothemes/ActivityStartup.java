/*
 * Shows at most one interstitial ad at launch, then opens ActivityMain and finishes itself. The ad
 * is shown either from onAdLoaded or from onResume, whichever comes while the screen is in the
 * foreground (safeToOpenAd) and no ad has been shown (alreadyShowing). Closing the ad or a failed
 * load leads to startMainActivity. Both flags are saved across recreation, so a screen recreated
 * after its ad goes straight to the main screen.
 */
package com.dalteno.exothemes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

public class ActivityStartup extends AppCompatActivity
{
	Context context;
	InterstitialAd interstitialAd;
	/**
	 * alreadyShowing limits the ad to one show; safeToOpenAd is false while this screen is not in
	 * the foreground.
	 */
	boolean alreadyShowing = false;
	boolean safeToOpenAd = true;

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);

		context = getApplicationContext();

		if(savedInstanceState != null)
		{
			alreadyShowing = savedInstanceState.getBoolean("already_showing");
			// Read under the same key that onSaveInstanceState writes.
			safeToOpenAd = savedInstanceState.getBoolean("save_to_open_ad");
		}

		// Recreated after its one ad was shown: no other ad is shown, so the main screen opens now.
		if (alreadyShowing)
		{
			startMainActivity();
			return;
		}

		MobileAds.initialize(context, Constants.APP_ID);

		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdUnitId(Constants.INTERSTITIAL_ID);
		interstitialAd.setImmersiveMode(false);
		interstitialAd.loadAd(Constants.getAdRequest());

		interstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdOpened()
			{
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				startMainActivity();
			}

			@Override
			public void onAdLoaded()
			{
				// An ad that loads while the screen is paused is not shown here; onResume shows it
				// when the user comes back.
				if (! alreadyShowing && safeToOpenAd)
				{
					alreadyShowing = true;
					interstitialAd.show();
				}
			}

			@Override
			public void onAdClosed()
			{
				startMainActivity();
			}
		});
	}

	private void startMainActivity()
	{
		interstitialAd = null;
		startActivity(new Intent(context, ActivityMain.class));
		// Finishing removes this screen from the back stack, so pressing back in the main screen
		// does not return here.
		finish();
	}

	@Override
	public void onBackPressed()
	{
		moveTaskToBack(true);
		safeToOpenAd = false;
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() // Home button and overview button
	{
		safeToOpenAd = false;
		super.onUserLeaveHint();
	}

	@Override
	protected void onPause()
	{
		// Clearing the flag here covers every way of leaving the foreground, including ones that
		// onUserLeaveHint does not report.
		safeToOpenAd = false;
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		safeToOpenAd = true;

		// This is the second chance to show an ad that finished loading while the screen was not
		// in the foreground.
		if(! alreadyShowing)
		{
			if (interstitialAd.isLoaded())
			{
				alreadyShowing = true;
				interstitialAd.show();
			}
		}

		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		outState.putBoolean("already_showing", alreadyShowing);
		outState.putBoolean("save_to_open_ad", safeToOpenAd);

		super.onSaveInstanceState(outState);
	}
}
