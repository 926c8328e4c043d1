/*
 * Robolectric tests for the local-notification plugin. Each test drives Manager's static calls,
 * then checks two stores: rows read back through a new DBHelper, and alarms recorded by the shadow
 * AlarmManager. setUp clears Manager's static fields before handing it the application, so every
 * test starts like a fresh process. The boot test clears them again to mimic a reboot, where the
 * database survives but alarms and static state do not. Delivery tests fire an alarm or build
 * Service directly, then read what the shadow NotificationManager recorded.
 */
package com.selvaren.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;


import com.melrania.R;
import com.melrania.plugin.UnityPlayerActivity.FPBinding;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest
{
    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        // The shadow keeps the alarms scheduled on the real AlarmManager, so tests can list them
        // and fire them without waiting.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The reset must come before setContext, or the context just set would be wiped and
        // Manager would start each test without one.
        startProcess();
        Manager.setContext(app);
    }

    /** A new process: Manager's static state is gone, what the database holds stays. */
    private static void startProcess()
    {
        // The fields are named by string, so renaming them in Manager fails here at run time, not
        // at compile time.
        ReflectionHelpers.setStaticField(Manager.class, "sContext", null);
        ReflectionHelpers.setStaticField(Manager.class, "sDBHelper", null);
    }

    private List<Integer> storedIds()
    {
        List<Integer> ids = new ArrayList<Integer>();
        // A new DBHelper reads what is stored, independent of any helper Manager caches.
        for (Model model : new DBHelper(app).getItems()) {
            ids.add(model.mID);
        }
        return ids;
    }

    /** The notification ids that the armed alarms would deliver, checking each is exact. */
    private List<Integer> armedIds()
    {
        List<Integer> ids = new ArrayList<Integer>();
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Every armed alarm must be an exact RTC_WAKEUP alarm aimed at Service; the -1 default
            // marks an intent that lacks the id extra.
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(Service.class.getName(), intent.getComponent().getClassName());
            ids.add(intent.getIntExtra(Manager.ID, -1));
        }
        return ids;
    }

    @Test
    public void scheduleAfterDelayStoresRowAndArmsExactAlarm()
    {
        // Taken before the call so the stored time can be bounded: with before=1000 and a 2.5
        // second delay, the timestamp must fall in 3500 to now+2500.
        long before = System.currentTimeMillis();
        Manager.schedule(7, "Lives", "Your lives are full", 2.5);

        Model stored = new DBHelper(app).getItem(7);
        assertEquals("Your lives are full", stored.mMessage);
        assertTrue(stored.mTimestamp >= before + 2500 && stored.mTimestamp <= System.currentTimeMillis() + 2500);
        assertEquals(List.of(7), armedIds());
        // The alarm fires at exactly the stored timestamp, so the row and the alarm agree.
        assertEquals(stored.mTimestamp, alarms.getScheduledAlarms().get(0).getTriggerAtMs());
    }

    @Test
    public void scheduleAtTimeAgainReplacesRowAndAlarm()
    {
        Manager.schedule(3, "Old", "old text", 4_000_000_000_000L);
        Manager.schedule(3, "New", "new text", 4_100_000_000_000L);

        assertEquals("New", new DBHelper(app).getItem(3).mTitle);
        // A single id 3 shows the second call replaced both the row and the alarm instead of
        // adding a second of each.
        assertEquals(List.of(3), armedIds());
        ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(4_100_000_000_000L, alarm.getTriggerAtMs());
        assertEquals("new text", shadowOf(alarm.operation).getSavedIntent().getStringExtra(Manager.MESSAGE));
    }

    @Test
    public void cancelRemovesOnlyThatNotification()
    {
        Manager.schedule(1, "a", "a", 60.0);
        Manager.schedule(2, "b", "b", 60.0);
        Manager.cancel(1);

        assertEquals(List.of(2), storedIds());
        assertEquals(List.of(2), armedIds());
    }

    @Test
    public void clearRemovesEveryNotification()
    {
        Manager.schedule(1, "a", "a", 60.0);
        Manager.schedule(2, "b", "b", 60.0);
        Manager.clear();

        assertTrue(storedIds().isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void bootCompletedReArmsStoredNotifications()
    {
        Manager.schedule(1, "a", "a", 60.0);
        Manager.schedule(2, "b", "b", 60.0);
        // The reboot wipes every alarm and the process.
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        // Manager is not given a context again, so the boot broadcast has to re-arm with Manager's
        // static state cleared.
        startProcess();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast is only queued until the main looper runs, so without idle() the receiver
        // would not run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        List<Integer> armed = armedIds();
        // Sorted because re-arming need not follow id order.
        armed.sort(null);
        assertEquals(List.of(1, 2), armed);
    }

    @Test
    public void firedAlarmPostsNotificationAndDeletesRow()
    {
        Manager.schedule(5, "Chest ready", "Open your chest", 1.0);
        Manager.schedule(6, "Other", "still waiting", 60.0);
        // Expects the first scheduled alarm to be id 5's, the one due in 1 second.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // Firing only records the service start, so the test runs Service itself with that intent.
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(Service.class, started).create().startCommand(0, 1);

        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(5);
        assertEquals("Chest ready", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Open your chest", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.app_icon, posted.getSmallIcon().getResId());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(FPBinding.class.getName(), tap.getComponent().getClassName());
        assertTrue(shadowOf(posted.contentIntent).isActivityIntent());
        // The delivered notification's row is deleted while id 6's row stays.
        assertNull(new DBHelper(app).getItem(5));
        assertEquals(List.of(6), storedIds());
    }

    @Test
    public void stickyRestartWithoutIntentPostsNothing()
    {
        Manager.schedule(4, "a", "a", 60.0);
        // The system restarts the killed service with no intent.
        Robolectric.buildService(Service.class).create().get().onStartCommand(null, 0, 2);

        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
        // Row 4 is kept, so it can still be delivered later.
        assertEquals(List.of(4), storedIds());
    }

    @Test
    public void missingTitleAndMessageShowFallbackText()
    {
        // Only the id is set, with no title or message extras.
        Intent intent = new Intent(app, Service.class).putExtra(Manager.ID, 9);
        Robolectric.buildService(Service.class, intent).create().startCommand(0, 1);

        Notification posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(9);
        // Title and text both fall back to the same string.
        assertEquals("Missing Title!", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Missing Title!", posted.extras.getString(Notification.EXTRA_TEXT));
    }
}
