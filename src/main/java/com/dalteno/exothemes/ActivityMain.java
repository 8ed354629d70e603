/*
 * Hosts three tabbed pages in a ViewPager over a preview of the current system wallpaper, and
 * shows a live preview of the clock widget face. Two Handler loops run on the main thread. One
 * checks every 5 s and redraws the preview only when the minute has changed. The other checks
 * every 3 s whether any clock widget is placed and shows or hides a warning button, until the user
 * dismisses it. The shared color picker popup saves a picked color under a caller-given preference
 * key, refreshes the preview, notifies the registered FragmentClockInterface and sets "update_now"
 * so the widget receiver redraws every widget. setWallpaper renders a drawable resource into a
 * screen-sized bitmap and installs it as the system wallpaper.
 */
package com.dalteno.exothemes;

import android.Manifest;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class ActivityMain extends AppCompatActivity
{
	/**
	 * Callback for whoever registers through setFragmentClockListener; it is called after each
	 * color pick so shown swatches can follow the newly saved color.
	 */
	public interface FragmentClockInterface
	{
		void fragmentClockUpdateSwatches();
	}


	Context context;
	Calendar calendar;
	SharedPreferences pref;
	Resources resources;
	WallpaperManager wallpaperManager;

	ImageView imageViewWallpaper;
	AppWidgetManager appWidgetManager;
	/**
	 * Filled once in onCreate and used only for the aspect-ratio test that picks the layout.
	 */
	DisplayMetrics displayMetrics = new DisplayMetrics();

	ImageView imageViewWidgetPreview;
	WidgetDraw widgetDraw;
	int previewMinute;
	Handler handlerWidgetPreview = new Handler();
	Handler handlerWidgetChecker = new Handler();
	Button buttonNoWidgetWarning;

	/**
	 * Set when the user taps the warning button, and kept across recreation through the saved
	 * state; once true, the existence-check loop stops reposting itself.
	 */
	boolean warningClosed = false;
	/**
	 * Minute of the last drawn preview; -1 never equals a real minute (0..59), so it means nothing
	 * has been drawn yet.
	 */
	int previewOldMinute = -1;

	private View popupColorPicker;
	ImageView imageViewColorPicker;
	ImageView imageViewColorPickerCloseButton;
	TextView textViewColorPickerTitle;
	/**
	 * Touch state for the picker, used to tell a tap that picks a color from a drag that should
	 * pick nothing.
	 */
	private float colorPatchOldX;
	private float colorPatchOldY;
	private float colorPatchDeltaX, colorPatchDeltaY;
	private boolean colorPatchFingerMove = false;
	FragmentClockInterface fragmentClockListener;

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter
	{
		private SectionsPagerAdapter(final FragmentManager fm)
		{
			// With this behavior only the visible page is moved to the resumed state; the other
			// pages stay started.
			super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}

		@Override
		public Fragment getItem(final int position)
		{
			// Positions 0 to 2 match getCount; any other position falls back to the clock page.
			switch (position)
			{
				case 0:
					return new FragmentClock();
				case 1:
					return new FragmentWallpaper();
				case 2:
					return new FragmentHelp();
				default:
					return new FragmentClock();
			}
		}

		@Override
		public int getCount()
		{
			return 3;
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		context = getApplicationContext();
		resources = getResources();
		pref = context.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);

		calendar = Calendar.getInstance();

		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Height over width of at least 1.75 selects the long layout. For example, 1080x1920 gives
		// 1.78 and uses the long layout, while 1080x1800 gives 1.67 and uses the normal one. The
		// result is stored in the static Constants field.
		Constants.screenRatioLong = displayMetrics.heightPixels / (float) displayMetrics.widthPixels >= 1.75f;
		setContentView(Constants.screenRatioLong ? R.layout.activity_main_long : R.layout.activity_main);

		SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		ViewPager viewPager = (ViewPager) findViewById(R.id.container);
		// A limit of 3 with only 3 pages keeps every page alive off screen, so swiping never
		// rebuilds one.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setAdapter(sectionsPagerAdapter);

		TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

		// These two listeners keep the pager and the tabs in step in both directions.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager)
		{
			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				// A color picker left open over one page is closed before another tab is shown.
				if(popupColorPicker.getVisibility() == View.VISIBLE)
					popupColorPicker.setVisibility(View.GONE);

				super.onTabSelected(tab);
			}
		});

		wallpaperManager = WallpaperManager.getInstance(context);
		imageViewWallpaper = (ImageView) findViewById(R.id.imageViewWallpaper);

		// When permission is missing, the wallpaper preview is set later from
		// onRequestPermissionsResult.
		if(getReadWallpaperPermission()) // Permission granted?
			setWallpaperPreview(); // Otherwise the permission is being asked

		// This must be restored before the visibility check below and before the first existence
		// check reads it.
		if (savedInstanceState != null)
			warningClosed = savedInstanceState.getBoolean("warning_closed");

		buttonNoWidgetWarning = (Button) findViewById(R.id.buttonNoWidgetWarning);
		buttonNoWidgetWarning.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				buttonNoWidgetWarning.setVisibility(View.GONE);
				warningClosed = true;
			}
		});

		// Once warningClosed is true, the existence check never sets the button visible again, so
		// hiding it here keeps a dismissed warning hidden after recreation.
		if (warningClosed)
			buttonNoWidgetWarning.setVisibility(View.GONE);

		appWidgetManager = AppWidgetManager.getInstance(context);
		imageViewWidgetPreview = (ImageView) findViewById(R.id.imageViewWidget);
		widgetDraw = new WidgetDraw(context);
		// Draws the first preview and records its minute, so the refresh loop's first tick does
		// not redraw the same minute.
		updateWidgetPreview();

		// Calling run directly does the first tick at once; each run then reposts itself on its
		// handler.
		runnableWidgetPreviewRefresh.run();
		runnableWidgetExistenceCheck.run();

		popupColorPicker = findViewById(R.id.popupColorPicker);
		// A click listener makes the popup consume taps on its background, so they do not reach
		// the views beneath it.
		popupColorPicker.setOnClickListener
		(
			new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					// stop global click
				}
			}
		);

		textViewColorPickerTitle = (TextView) findViewById(R.id.textViewColorPickerTitle);
		imageViewColorPicker = (ImageView) findViewById(R.id.imageViewColorPicker);

		imageViewColorPickerCloseButton = (ImageView) findViewById(R.id.imageViewColorPickerCloseButton);
		imageViewColorPickerCloseButton.setOnClickListener
		(
			new View.OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					popupColorPicker.setVisibility(View.GONE);
				}
			}
		);

		// Schedules the widget refresh alarm each time this screen is created, restarting the
		// receiver's chain if it had stopped.
		new ClockWidgetStarter(context).run();

		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(Constants.getAdRequest());
	}

	private boolean getReadWallpaperPermission()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) // before API 23?
			return true; // Permissions granted at installation

		if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			// Ask for the "Read external storage" permission, with explanation
			if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
				Toast.makeText(context, R.string.permission_storage_explanation, Toast.LENGTH_LONG).show();
			// The user's answer arrives in onRequestPermissionsResult under this same request
			// code.
			requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.PERMISSIONS_REQUEST_READ_WALLPAPER);

			// False while asking, with or without the explanation shown first.
			return false;
		}
		else
			return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		switch (requestCode)
		{
			case Constants.PERMISSIONS_REQUEST_READ_WALLPAPER:
			{
				// grantResults can be empty if the request was interrupted; only index 0 is
				// checked because exactly one permission was requested.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					setWallpaperPreview();
			}
		}
	}

	private void setWallpaperPreview()
	{
		Drawable wallpaperDrawable = wallpaperManager.getDrawable();
		imageViewWallpaper.setImageDrawable(wallpaperDrawable);
		imageViewWallpaper.setAdjustViewBounds(false);
	}

	/**
	 * Scales the resource so its height equals the screen height, keeping its aspect ratio, then
	 * copies the horizontally centered, screen-wide slice. For example, a 2000x1000 image on a
	 * 1080x1920 screen scales to 3840x1920, and the slice runs from x=1380 to x=2460.
	 */
	public void setWallpaper(final int whichResId)
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Prepare bitmap
		Bitmap bitmapWallpaper = Bitmap.createBitmap(displayMetrics.widthPixels, displayMetrics.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvasWallpaper = new Canvas(bitmapWallpaper);

		// Prepare useful scaling options
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;

		// Load selected drawable
		Bitmap bitmapDrawable = BitmapFactory.decodeResource(getResources(), whichResId, options);

		// Calculate size for drawable scaled to screen vertical resolution
		int origBitmapSizeX = bitmapDrawable.getWidth();
		int origBitmapSizeY = bitmapDrawable.getHeight();
		// Dividing as float before multiplying keeps the fraction of the aspect ratio; the int
		// cast then truncates the width.
		int newBitmapSizeX = (int) ((float)origBitmapSizeX / origBitmapSizeY * displayMetrics.heightPixels);

		// Prepare best-sized bitmap for drawable
		Bitmap bitmapDrawableScaled = Bitmap.createBitmap(newBitmapSizeX, displayMetrics.heightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvasWallpaperPreview = new Canvas(bitmapDrawableScaled);

		// Scale drawable to best size
		Rect destinationRect = new Rect(0, 0, newBitmapSizeX, displayMetrics.heightPixels);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
		canvasWallpaperPreview.drawBitmap(bitmapDrawable, new Rect(0, 0, origBitmapSizeX, origBitmapSizeY), destinationRect, paint);

		// Cut best-sized-bitmap to ready-for-wallpaper-preview
		canvasWallpaper.drawBitmap(bitmapDrawableScaled, new Rect((newBitmapSizeX - bitmapWallpaper.getWidth())/2, 0, bitmapWallpaper.getWidth() + (newBitmapSizeX - bitmapWallpaper.getWidth())/2 , displayMetrics.heightPixels), new Rect(0, 0, bitmapWallpaper.getWidth(), bitmapWallpaper.getHeight()), paint);

		// The view update must happen on the UI thread. The preview is set before setBitmap, so if
		// the wallpaper cannot be applied, the preview still shows the new image while the toast
		// reports the failure.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					imageViewWallpaper.setImageBitmap(bitmapWallpaper);
					wallpaperManager.setBitmap(bitmapWallpaper);
				}
				catch (IOException e)
				{
					Toast.makeText(context, R.string.wallpaper_failed, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Polling every 5 s means the preview trails a minute change by at most about 5 s. Reposting
	 * in finally keeps the loop scheduled on every path out of the try.
	 */
	Runnable runnableWidgetPreviewRefresh = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				calendar.setTime(new Date());
				previewMinute = calendar.get(Calendar.MINUTE);
				if (previewMinute != previewOldMinute)
					updateWidgetPreview();
			}
			finally
			{
				handlerWidgetPreview.postDelayed(runnableWidgetPreviewRefresh, 5000);
			}
		}
	};

	/**
	 * While widgets exist, the button is hidden and the loop keeps running, so the warning comes
	 * back if every widget is removed. After the user dismisses the warning, the next run does not
	 * repost, and the loop ends.
	 */
	Runnable runnableWidgetExistenceCheck = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				if (appWidgetManager.getAppWidgetIds(new ComponentName(context, ClockWidgetProvider.class)).length > 0)
					buttonNoWidgetWarning.setVisibility(View.GONE);
				else
				{
					if (!warningClosed)
						buttonNoWidgetWarning.setVisibility(View.VISIBLE);
				}
			}
			finally
			{
				if (!warningClosed)
					handlerWidgetChecker.postDelayed(runnableWidgetExistenceCheck, 3000);
			}
		}
	};

	/**
	 * Records the drawn minute so the refresh loop skips redrawing it; it is public so a color
	 * change can force a redraw right away.
	 */
	public void updateWidgetPreview()
	{
		calendar.setTime(new Date());
		previewMinute = calendar.get(Calendar.MINUTE);
		previewOldMinute = previewMinute;
		imageViewWidgetPreview.setImageBitmap(widgetDraw.DrawWidgetFace());
	}

	/**
	 * settingsName is the preference key to read and write, and title is a string resource id. The
	 * title swatch is tinted by multiplying it with the stored color. Each call replaces the touch
	 * listener, so a pick always goes to the key from the latest call.
	 */
	public void getColorFromPopupColorPicker(final String settingsName, final int defaultColor, final int title)
	{
		int initialColor = pref.getInt(settingsName, defaultColor);

		popupColorPicker.setVisibility(View.VISIBLE);
		textViewColorPickerTitle.setText(resources.getString(title));
		final Drawable drawableColorSwatch = resources.getDrawable(R.drawable.color_swatch_picker);
		drawableColorSwatch.setColorFilter(new PorterDuffColorFilter(initialColor, PorterDuff.Mode.MULTIPLY));
		textViewColorPickerTitle.setCompoundDrawablesWithIntrinsicBounds(drawableColorSwatch, null, null, null);

		imageViewColorPicker.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent)
			{
				// A tap picks a color only if the finger never moved more than 10 px on either
				// axis since ACTION_DOWN. For example, a down at (100,100) and a move to (105,112)
				// give deltaY 12, which marks a drag, so nothing is picked on ACTION_UP.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
				{
					colorPatchFingerMove = false;
					colorPatchOldX = motionEvent.getX();
					colorPatchOldY = motionEvent.getY();
				}
				else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE)
				{
					colorPatchDeltaX = Math.abs(colorPatchOldX - motionEvent.getX());
					colorPatchDeltaY = Math.abs(colorPatchOldY - motionEvent.getY());

					if(colorPatchDeltaX > 10 || colorPatchDeltaY > 10)
						colorPatchFingerMove = true;
				}
				else if (motionEvent.getAction() == MotionEvent.ACTION_UP)
				{
					if (!colorPatchFingerMove)
					{
						// Map the touch point from view coordinates to bitmap coordinates
						Matrix matrix = new Matrix();
						float[] eventXY = new float[] { motionEvent.getX(), motionEvent.getY() };
						// The inverted image matrix undoes the view's scaling and offset, so the
						// point lands in bitmap pixels.
						imageViewColorPicker.getImageMatrix().invert(matrix);
						matrix.mapPoints(eventXY);
						int x = (int) eventXY[0];
						int y = (int) eventXY[1];

						Drawable imgDrawable = imageViewColorPicker.getDrawable();
						// This cast requires the picker image to be a BitmapDrawable.
						Bitmap bitmap = ((BitmapDrawable) imgDrawable).getBitmap();

						// Touches on margins outside the image map outside the bitmap, and
						// getPixel rejects those coordinates, so both axes are clamped to [0,
						// size-1]. For example, on a 300 px wide bitmap, x=-3 becomes 0 and x=310
						// becomes 299.
						if (x < 0)
							x = 0;
						else
						{
							if (x > bitmap.getWidth() - 1)
								x = bitmap.getWidth() - 1;
						}

						if (y < 0)
							y = 0;
						else
						{
							if (y > bitmap.getHeight() - 1)
								y = bitmap.getHeight() - 1;
						}

						int pixelColor = bitmap.getPixel(x, y);
						drawableColorSwatch.setColorFilter(new PorterDuffColorFilter(pixelColor, PorterDuff.Mode.MULTIPLY));
						textViewColorPickerTitle.setCompoundDrawablesWithIntrinsicBounds(drawableColorSwatch, null, null, null);
						// The color is saved before the preview redraw and the listener call.
						// Setting "update_now" makes the widget receiver redraw every widget on
						// its next run, whatever their stored minutes.
						pref.edit().putInt(settingsName, pixelColor).apply();
						updateWidgetPreview();
						fragmentClockListener.fragmentClockUpdateSwatches();
						pref.edit().putBoolean("update_now", true).apply();
					}
				}
				// Returning true consumes every event, so this view keeps receiving the MOVE and
				// UP events of the gesture.
				return true;
			}
		});
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState)
	{
		outState.putBoolean("warning_closed", warningClosed);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Removing both callbacks stops the polling loops from running against a destroyed
		// activity.
		handlerWidgetPreview.removeCallbacks(runnableWidgetPreviewRefresh);
		handlerWidgetChecker.removeCallbacks(runnableWidgetExistenceCheck);
	}

	public void setFragmentClockListener(FragmentClockInterface listener)
	{
		this.fragmentClockListener = listener;
	}
}
