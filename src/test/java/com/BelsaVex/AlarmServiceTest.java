/*
 * Checks the daily unlock alarm through Robolectric's alarm and notification shadows. One test
 * checks that opening the app schedules the alarm only once; the other checks that firing it posts
 * a notification that opens MainActivity and makes a locked row pickable.
 */
package com.BelsaVex;

import static com.BelsaVex.MainActivityTest.app;
import static com.BelsaVex.MainActivityTest.idle;
import static com.BelsaVex.MainActivityTest.placeWidget;
import static com.BelsaVex.MainActivityTest.row;
import static com.BelsaVex.MainActivityTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The daily notification that unlocks one more row each day. */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    private static ShadowAlarmManager alarms() {
        return shadowOf(app().getSystemService(AlarmManager.class));
    }

    /**
     * Placing the widget schedules its minute tick too, so the daily alarm is found by its one-day
     * interval; returns null when no such alarm is pending.
     */
    private static ShadowAlarmManager.ScheduledAlarm dailyAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (alarm.getIntervalMs() == AlarmManager.INTERVAL_DAY)
                return alarm;
        }
        return null;
    }

    @Test
    public void theFirstStartSchedulesTheDailyAlarmOnce() {
        // A placed widget keeps the settings screen from sending the user to the explanation and
        // closing.
        placeWidget();
        startApp().finish();
        ShadowAlarmManager.ScheduledAlarm daily = dailyAlarm();
        (app().getSystemService(AlarmManager.class)).cancel(daily.operation);
        // With the first daily alarm cancelled, a second start must not schedule another one.
        startApp();
        assertNull(dailyAlarm());
    }

    @Test
    public void eachFiringUnlocksOneMoreRowAndNotifies() {
        placeWidget();
        startApp().finish();
        alarms().fireAlarm(dailyAlarm());
        // One frame step lets the broadcast reach AlarmService before the notification is read.
        idle(0);
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        MainActivity activity = startApp();
        // Row 4 is locked before the firing, so a stored pick of 4 shows that one more row was
        // unlocked.
        row(activity.mSectionsPagerAdapter.skinListSectionFragment, 4).performClick();
        idle(0);
        assertEquals(4, activity.getSharedPreferences((String) null, 0)
                .getInt(activity.getString(R.string.key_CurrentSkin), 1));
    }
}
