/*
 * Schedules one broadcast to ClockWidgetReceiver 5 s from now; the receiver calls this again,
 * which forms the refresh loop. The request code, intent and flags are the same on every call, so
 * a new call replaces the pending alarm instead of adding another.
 */
package com.dalteno.exothemes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

class ClockWidgetStarter
{
	private Context context;

	ClockWidgetStarter(final Context outerContext)
	{
		context = outerContext;
	}

	void run()
	{
		Intent intent = new Intent(context, ClockWidgetReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, Constants.REQUEST_CODE_INTENT_ALARM, intent, 0);

		long alarmTime = SystemClock.elapsedRealtime() + 5000L;

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager != null)
		{
			// ELAPSED_REALTIME, unlike the _WAKEUP variant, does not wake a sleeping device; the
			// alarm is delivered when the device next wakes.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME, alarmTime, pendingIntent);
		}
	}
}
