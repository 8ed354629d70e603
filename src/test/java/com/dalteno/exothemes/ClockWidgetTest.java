/*
 * Exercises the clock widget's alarm chain through the widget and alarm shadows: opening the app
 * or enabling the provider arms one elapsed-time alarm aimed at ClockWidgetReceiver, each firing
 * redraws the widgets that need it and arms the next one, and with no widget placed the chain
 * stops. Redraw decisions rest on per-widget minute keys and the update_now flag in shared
 * preferences, which the tests seed directly. Tap actions and provider disabling are covered as
 * well.
 */
package com.dalteno.exothemes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = app.getSharedPreferences("exothemes_v1.1", Context.MODE_PRIVATE);
    /**
     * Shadows of the application's managers, fetched for each test instance, let tests place
     * widgets, read their views, and inspect or fire alarms.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private void broadcastToProvider(String action) {
        // The explicit component makes the provider receive the action; idling the looper then
        // delivers the broadcast.
        app.sendBroadcast(new Intent(action).setComponent(new ComponentName(app, ClockWidgetProvider.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fireAlarm() {
        // Always fires the first scheduled alarm; the tests assert that only one is ever pending,
        // so it is the chain's current one.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean drawn(int widgetId) {
        // A widget view has no drawable until the widget is drawn, so this tells whether a firing
        // redrew it.
        return ((ImageView) widgets.getViewFor(widgetId)).getDrawable() != null;
    }

    @Test
    public void placingTheFirstWidgetOrOpeningTheAppArmsOneAlarmForTheReceiver() {
        // Setting up the activity alone arms an alarm; the enable broadcast after it leaves the
        // count at one, so arming again replaces it instead of adding another.
        Robolectric.buildActivity(ActivityMain.class).setup();
        assertEquals(1, alarms.getScheduledAlarms().size());
        broadcastToProvider(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        assertEquals(1, alarms.getScheduledAlarms().size());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        // The alarm is due 5000 ms after now on the elapsed clock; the clock has not moved since
        // it was armed, so the sum matches exactly.
        assertEquals(SystemClock.elapsedRealtime() + 5000, alarm.triggerAtTime);
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
        assertEquals(ClockWidgetReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmRedrawsWidgetsOnANewMinuteOrAllOnUpdateNowAndArmsTheNext() {
        // Two widgets, and only the first is given the current minute: a firing redraws the second
        // alone, unless the minute changed since it was read, in which case both are drawn and the
        // check on the first is skipped.
        int[] ids = widgets.createWidgets(ClockWidgetProvider.class, R.layout.clock_widget, 2);
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        pref.edit().putBoolean("update_now", false).putInt("minute" + ids[0], minute).apply();
        new ClockWidgetStarter(app).run();
        fireAlarm();
        if (minute == Calendar.getInstance().get(Calendar.MINUTE))
            assertFalse(drawn(ids[0]));
        assertTrue(drawn(ids[1]));
        // After the firing both widgets hold the same stored minute.
        assertEquals(pref.getInt("minute" + ids[0], -1), pref.getInt("minute" + ids[1], -2));
        assertEquals(1, alarms.getScheduledAlarms().size());

        // update_now forces every widget to be redrawn; the firing resets it to false and arms the
        // next alarm.
        pref.edit().putBoolean("update_now", true).apply();
        fireAlarm();
        assertTrue(drawn(ids[0]));
        assertFalse(pref.getBoolean("update_now", true));
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void alarmWithNoWidgetPlacedEndsTheChain() {
        // With no widget placed, the firing arms nothing and leaves update_now unwritten.
        new ClockWidgetStarter(app).run();
        fireAlarm();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertFalse(pref.contains("update_now"));
    }

    @Test
    public void tappingTheWidgetDoesWhatTapActionSays() {
        int id = widgets.createWidget(ClockWidgetProvider.class, R.layout.clock_widget);
        for (int tapAction = 0; tapAction <= 2; tapAction++) {
            // Each pass stores a tap action and forces a redraw through the receiver, so the
            // widget gets its new click behaviour before its view is clicked: 0 starts nothing, 1
            // opens ActivityStartup, 2 opens the alarm list.
            pref.edit().putInt("tap_action", tapAction).putBoolean("update_now", true).apply();
            app.sendBroadcast(new Intent(app, ClockWidgetReceiver.class));
            shadowOf(Looper.getMainLooper()).idle();
            widgets.getViewFor(id).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (tapAction == 0)
                assertNull(started);
            else if (tapAction == 1)
                assertEquals(ActivityStartup.class.getName(), started.getComponent().getClassName());
            else
                assertEquals(AlarmClock.ACTION_SHOW_ALARMS, started.getAction());
        }
    }

    @Test
    public void removingTheLastWidgetCancelsTheAlarmAndSetsUpdateNow() {
        broadcastToProvider(AppWidgetManager.ACTION_APPWIDGET_ENABLED);
        // Cleared after enabling, so the check below shows that disabling set it; disabling also
        // cancels the pending alarm.
        pref.edit().putBoolean("update_now", false).apply();
        broadcastToProvider(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(pref.getBoolean("update_now", false));
    }
}
