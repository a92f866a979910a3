/*
 * Raises the count of unlocked rows once a day and tells the user so. startAlarm, called on an
 * instance built with a context, schedules a repeating broadcast aimed back at this receiver, and
 * each delivery runs onReceive with the system's context. The count lives under
 * key_NumOfUnlockedSkins in the preference file opened with a null name, the same file the widget
 * and the tests read.
 */
package com.BelsaVex;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * The daily notification: startAlarm sets a repeating daily alarm whose broadcast comes back
 * here; each time it fires one more row of the lists is unlocked and a notification says so.
 */
public class AlarmService extends BroadcastReceiver {

    private static final String CHANNEL_ID = "daily_unlocks";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Set only by the one-argument constructor; an instance the system builds to deliver the
     * broadcast leaves it null, so startAlarm needs the other constructor.
     */
    private Context context;

    /** Used by the system to deliver the alarm. */
    public AlarmService() {
    }

    public AlarmService(Context context) {
        this.context = context;
    }

    public void startAlarm() {
        // Request code 0 and the same explicit intent give the same PendingIntent on every call,
        // so scheduling again replaces the earlier daily alarm instead of adding a second one.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AlarmService.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The first firing comes one full day after this call, and then one every day; RTC_WAKEUP
        // wakes the device for it.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY,
                alarmIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences((String) null, Context.MODE_PRIVATE);
        String key = context.getString(R.string.key_NumOfUnlockedSkins);
        // With nothing stored yet, counting starts from the start_num_of_unlocked_skins resource,
        // so with that resource at N the first firing stores N + 1.
        int unlocked = prefs.getInt(key,
                context.getResources().getInteger(R.integer.start_num_of_unlocked_skins));
        prefs.edit().putInt(key, unlocked + 1).apply();

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel is required from Android O on; creating one whose id already exists adds
            // no second channel, so doing it on every firing still leaves one.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        PendingIntent openApp = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // The fixed id makes each day's notification replace the one before it; tapping opens
        // MainActivity, and auto-cancel then removes the notification.
        notificationManager.notify(NOTIFICATION_ID, builder
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.notification_unlocked))
                .setContentIntent(openApp)
                .setAutoCancel(true)
                .build());
    }
}
