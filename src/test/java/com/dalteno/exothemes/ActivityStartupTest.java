/*
 * Checks the launch path: once the main looper has run the startup activity's queued work, it has
 * started ActivityMain and is finishing. The recorded intent then opens the main screen, whose
 * three tabs are checked by their English titles.
 */
package com.dalteno.exothemes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityStartupTest {
    @Test
    public void failedAdOpensMainScreenWithThreeTabs() {
        ActivityStartup startup = Robolectric.buildActivity(ActivityStartup.class).setup().get();
        // Runs everything the startup activity queued during setup, which ends with it starting
        // the main screen.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(startup).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(startup.isFinishing());

        // Built from the recorded intent, so the main screen opens as the startup activity asked.
        TabLayout tabs = Robolectric.buildActivity(ActivityMain.class, next).setup().get().findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Clock", tabs.getTabAt(0).getText().toString());
        assertEquals("Wallpaper", tabs.getTabAt(1).getText().toString());
        assertEquals("Help", tabs.getTabAt(2).getText().toString());
    }
}
