/*
 * Handles each alarm broadcast. If at least one clock widget is placed, it draws the face once and
 * pushes it to every widget whose last drawn minute, stored as "minute" plus the widget id,
 * differs from now, or to all widgets when "update_now" is set. It then clears that flag and
 * schedules the next alarm through ClockWidgetStarter. With no widgets placed, nothing is
 * scheduled, so the chain stops until something calls ClockWidgetStarter again. The "tap_action"
 * preference selects what tapping a widget opens.
 */
package com.dalteno.exothemes;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.AlarmClock;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

public class ClockWidgetReceiver extends BroadcastReceiver
{
	/**
	 * Assigned at the start of each onReceive; putMinute and getMinute fall back to doing nothing
	 * or returning -1 while it is null.
	 */
	SharedPreferences pref = null;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		pref = context.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds;
		PendingIntent pendingIntent;

		appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, ClockWidgetProvider.class));
		if (appWidgetIds.length > 0)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			int nowMinute = calendar.get(Calendar.MINUTE);
			RemoteViews remoteViews = null;
			Bitmap bitmapWidgetFace = null;
			// TAP_ACTION_NONE leaves taps without an action, and TAP_ACTION_APP opens
			// ActivityStartup. Any other value shows the alarm list from API 19 (KitKat) on, where
			// ACTION_SHOW_ALARMS exists; below that it falls back to no action.
			switch(pref.getInt("tap_action", Constants.TAP_ACTION_DEFAULT))
			{
			case Constants.TAP_ACTION_NONE:
				pendingIntent = null;
				break;

			case Constants.TAP_ACTION_APP:
				Intent startupIntent = new Intent();
				startupIntent.setComponent(new ComponentName(context.getPackageName(), ActivityStartup.class.getName()));
				pendingIntent = PendingIntent.getActivity(context, Constants.REQUEST_CODE_INTENT_OPEN_ACTIVITY, startupIntent, 0);
				break;

			default: // Show alarms
				pendingIntent = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
				{
					Intent alarmIntent = new Intent();
					alarmIntent.setAction(AlarmClock.ACTION_SHOW_ALARMS);
					pendingIntent = PendingIntent.getActivity(context, Constants.REQUEST_CODE_INTENT_OPEN_ACTIVITY, alarmIntent, 0);
				}
			}

			// The default is true, so a first run with no stored flag redraws every widget.
			boolean updateNow = pref.getBoolean("update_now", true); // Forces redraw of every widget
			for (int widgetId : appWidgetIds)
			{
				// For example, a widget last drawn at minute 14 is redrawn when the current minute
				// is 15 and skipped while it is still 14.
				if (updateNow || getMinute(widgetId) != nowMinute)
				{
					// Draw the face only once and share it between all widgets
					if(bitmapWidgetFace == null)
					{
						bitmapWidgetFace = (new WidgetDraw(context)).DrawWidgetFace();
						remoteViews = new RemoteViews(context.getPackageName(), R.layout.clock_widget);
						remoteViews.setImageViewBitmap(R.id.imageViewClock, bitmapWidgetFace);
						remoteViews.setOnClickPendingIntent(R.id.imageViewClock, pendingIntent);
					}

					appWidgetManager.updateAppWidget(widgetId, remoteViews);
					putMinute(widgetId, nowMinute);
				}
			}

			// The flag is cleared only after the loop, so one setting forces exactly one full
			// redraw pass.
			pref.edit().putBoolean("update_now", false).apply();

			// Start the next check shot
			new ClockWidgetStarter(context).run();
		}
	}

	void putMinute(int id, int newMinute)
	{
		if(pref != null)
			pref.edit().putInt("minute" + id, newMinute).apply();
	}

	/**
	 * -1 never equals a minute from 0 to 59, so a widget with no stored minute is always redrawn.
	 */
	int getMinute(int id)
	{
		if(pref == null)
			return -1;
		else
			return pref.getInt("minute" + id, -1);
	}
}
