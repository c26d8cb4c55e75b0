/*
 * Robolectric tests of startup: the splash activity must start MainActivity, whose pager holds
 * five pages with the first titled Messages, and the application must have registered its
 * notification channel.
 */
package com.talvelor.whatsapp_retriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startScreenOpensMainActivityWithFiveScreens() {
        ActivityController<Start_screen> start = Robolectric.buildActivity(Start_screen.class).setup();
        // getNextStartedActivity removes the recorded intent, and that same intent is used to
        // build MainActivity, so MainActivity gets whatever extras the splash screen put on it.
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Messages", pager.getAdapter().getPageTitle(0));
    }

    @Test
    public void applicationCreatesItsNotificationChannel() {
        // No activity is started in this test, so the channel must already exist once Robolectric
        // has created the application.
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // getNotificationChannel returns null for an unknown id, so a missing channel fails here
        // with a NullPointerException rather than an assertion message.
        assertEquals("Whats deleted messages", manager.getNotificationChannel("WhatsDeleted").getDescription());
    }
}
