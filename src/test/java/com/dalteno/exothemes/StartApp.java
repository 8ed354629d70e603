/*
 * Runs the app's real start-up path and saves what it draws. The order of steps matters: the
 * startup activity's queued work must run before its started intent can be read, the widget must
 * exist before ENABLED is broadcast so the fired alarm has something to draw, and looper time must
 * pass after the firing before the main screen is captured. Output goes to the target folder under
 * the working directory.
 */
package com.dalteno.exothemes;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The start command (see README), not a test: starts the app in Robolectric from its launcher activity,
 * places one clock widget as a home screen would, lets the widget alarm fire, and saves the main screen
 * and the widget as PNGs under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        ActivityStartup startup = Robolectric.buildActivity(ActivityStartup.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle(); // the ad fails to load
        Intent next = shadowOf(startup).getNextStartedActivity();
        System.out.println("ActivityStartup opened " + next.getComponent().getClassName());
        // The recorded intent is passed on, so the main screen opens as the startup activity
        // asked.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(appWidgetManager).createWidget(ClockWidgetProvider.class, R.layout.clock_widget);
        // ENABLED sent explicitly to the provider arms the widget alarm; the idle after it
        // delivers the broadcast.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED)
                .setComponent(new ComponentName(app, ClockWidgetProvider.class)));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Firing the single pending alarm draws the widget now instead of at its trigger time.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the screen sees the widget

        View screen = main.getWindow().getDecorView();
        // Sized to the decor view's laid-out size, so the whole window is captured.
        Bitmap screenBitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(screenBitmap));
        save(screenBitmap, "main-screen.png");
        ImageView widget = (ImageView) shadowOf(appWidgetManager).getViewFor(widgetId);
        // The widget's own bitmap is saved at its drawn size, separate from the screen capture.
        save(((BitmapDrawable) widget.getDrawable()).getBitmap(), "widget.png");
    }

    private static void save(Bitmap bitmap, String name) throws IOException {
        // Relative to the working directory; the absolute path is what gets printed.
        File file = new File("target", name).getAbsoluteFile();
        // FileOutputStream does not create folders, so target must already exist;
        // try-with-resources closes the stream even when an exception is thrown.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
