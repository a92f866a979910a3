package com.BelsaVex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import java.util.Calendar;

/**
 * The home-screen analog clock: draws the skin, digits and hands picked in the app's lists, the
 * hands turned to the current time. It redraws on APPWIDGET_UPDATE, on the app's own explicit
 * broadcast without an action (sent after a pick) and on a minute alarm that runs while a widget
 * is placed.
 */
public class ClockyWidgetProvider extends AppWidgetProvider {

    /**
     * Side of the widget bitmap in pixels. Every picture is scaled to fill this square.
     */
    private static final int SIZE = 256;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The minute tick and the app's own broadcast both carry no action. Both redraw every
        // placed widget.
        if (intent.getAction() == null) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            redraw(context, manager,
                    manager.getAppWidgetIds(new ComponentName(context, ClockyWidgetProvider.class)));
        } else {
            super.onReceive(context, intent);
        }
    }

    /** Also (re)starts the minute tick: a widget was placed, or the device started again. */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // With no ids there is nothing to draw, and no tick is started.
        if (appWidgetIds.length == 0)
            return;
        redraw(context, appWidgetManager, appWidgetIds);
        // Setting the same repeating alarm again replaces it, so this keeps one minute tick.
        Calendar nextMinute = Calendar.getInstance();
        // Rounds up to the next whole minute, e.g. 10:41:37.250 becomes 10:42:00.000, so ticks
        // land as the minute changes.
        nextMinute.set(Calendar.SECOND, 0);
        nextMinute.set(Calendar.MILLISECOND, 0);
        nextMinute.add(Calendar.MINUTE, 1);
        // RTC does not wake the device; a tick due while it sleeps waits for it to wake.
        alarmManager(context).setRepeating(AlarmManager.RTC, nextMinute.getTimeInMillis(),
                DateUtils.MINUTE_IN_MILLIS, minuteTick(context));
    }

    private static void redraw(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One RemoteViews with one bitmap serves all the given ids.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_clock);
        views.setImageViewBitmap(R.id.clockImage, drawClock(context));
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs when the last widget is removed. minuteTick gives a PendingIntent equal to the one
        // scheduled, so that alarm is cancelled.
        alarmManager(context).cancel(minuteTick(context));
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent minuteTick(Context context) {
        // Its target differs from AlarmService's intent, so the two alarms do not replace each
        // other even though both use request code 0.
        return PendingIntent.getBroadcast(context, 0,
                new Intent(context, ClockyWidgetProvider.class), PendingIntent.FLAG_IMMUTABLE);
    }

    private static Bitmap drawClock(Context context) {
        SharedPreferences prefs = context.getSharedPreferences((String) null, Context.MODE_PRIVATE);
        // 1 is the first row of each list, used until something is picked.
        int skin = prefs.getInt(context.getString(R.string.key_CurrentSkin), 1);
        int hands = prefs.getInt(context.getString(R.string.key_CurrentHands), 1);
        int digits = prefs.getInt(context.getString(R.string.key_CurrentDigits), 1);
        // Skin or digits equal to this number draw nothing. The hands are always drawn.
        int transparent = context.getResources().getInteger(R.integer.transparent_background_order_num);

        Bitmap clock = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(clock);
        if (skin != transparent)
            drawPicture(context, canvas, "skin" + skin, 0);
        if (digits != transparent)
            drawPicture(context, canvas, "brojke" + digits, 0);
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.MINUTE);
        // HOUR runs 0 to 11 and each hour is 30 degrees. At 3:30 the angle is (3 + 30 / 60) * 30 =
        // 105.
        drawPicture(context, canvas, "skin" + hands + "_hour",
                (now.get(Calendar.HOUR) + minute / 60f) * 30);
        // 6 degrees a minute, e.g. 45 minutes gives 270.
        drawPicture(context, canvas, "skin" + hands + "_minute", minute * 6);
        return clock;
    }

    /** Draws a square picture over the whole clock, turned by degrees about the centre. */
    private static void drawPicture(Context context, Canvas canvas, String name, float degrees) {
        Resources res = context.getResources();
        // name must match a drawable in this package.
        Bitmap picture = BitmapFactory.decodeResource(res,
                res.getIdentifier(name, "drawable", context.getPackageName()));
        // Saving and restoring keeps this rotation from carrying over to the next picture.
        canvas.save();
        canvas.rotate(degrees, SIZE / 2f, SIZE / 2f);
        // A null source rectangle scales the whole picture into the square.
        canvas.drawBitmap(picture, null, new Rect(0, 0, SIZE, SIZE), null);
        canvas.restore();
    }
}
