package com.dalteno.exothemes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * onUpdate is left empty; the alarm-driven ClockWidgetReceiver does all drawing.
 */
public class ClockWidgetProvider extends AppWidgetProvider
{
	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds)
	{ // Widget drawing is done by ClockWidgetReceiver
	}

	@Override
	public void onEnabled(Context context)
	{
		// Start the periodic widget refresh
		new ClockWidgetStarter(context).run();
	}

	@Override
	public void onDisabled(Context context)
	{
		// This request code and intent must match ClockWidgetStarter, or the cancel won't
		// match the pending alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context,
				Constants.REQUEST_CODE_INTENT_ALARM,
				new Intent(context, ClockWidgetReceiver.class),
				0);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager != null)
			alarmManager.cancel(pendingIntent);

		// Force a full redraw on the next update
		context.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putBoolean("update_now", true).apply();
	}
}
