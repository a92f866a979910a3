/*
 * Checks what the clock widget draws and when it redraws. It reads the widget's ImageView from the
 * shadow AppWidgetManager and the description of its bitmap, which names each picture drawn into
 * it. Picks in the lists, the app's explicit broadcast and the minute alarm each lead to a redraw,
 * and disabling the widget must leave no alarm.
 */
package com.BelsaVex;

import static com.BelsaVex.MainActivityTest.app;
import static com.BelsaVex.MainActivityTest.idle;
import static com.BelsaVex.MainActivityTest.placeWidget;
import static com.BelsaVex.MainActivityTest.row;
import static com.BelsaVex.MainActivityTest.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.BelsaVex.customComponents.SectionsPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** The home-screen clock, as placed by the home screen and redrawn by the app. */
@RunWith(RobolectricTestRunner.class)
public class ClockyWidgetProviderTest {

    /** What the widget shows: the pictures drawn into its clock bitmap. */
    private static String drawn(int widgetId) {
        ImageView clock = (ImageView) shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widgetId);
        // The description names drawn resources; the checks add a trailing space so that "skin3"
        // cannot match inside "skin3_hour".
        return shadowOf(((BitmapDrawable) clock.getDrawable()).getBitmap()).getDescription();
    }

    private static void store(int keyResId, int number) {
        // commit rather than apply makes the write finish before the broadcast that follows makes
        // the provider read the preferences.
        app().getSharedPreferences((String) null, 0).edit().putInt(app().getString(keyResId), number).commit();
    }

    @Test
    public void picksInTheListsRedrawTheWidget() {
        int widget = placeWidget();
        SectionsPagerAdapter tabs = startApp().mSectionsPagerAdapter;
        row(tabs.skinListSectionFragment, 2).performClick();
        row(tabs.handsListSectionFragment, 3).performClick();
        idle(0);
        String clock = drawn(widget);
        assertTrue(clock, clock.contains("drawable/skin2 "));
        // Digits were never picked, so the default number 1 is drawn; the hands pick of 3 selects
        // both skin3 hand pictures.
        assertTrue(clock, clock.contains("drawable/brojke1 "));
        assertTrue(clock, clock.contains("drawable/skin3_hour "));
        assertTrue(clock, clock.contains("drawable/skin3_minute "));
    }

    @Test
    public void theTransparentSkinDrawsNoBackground() {
        int widget = placeWidget();
        int transparent = app().getResources().getInteger(R.integer.transparent_background_order_num);
        store(R.string.key_CurrentSkin, transparent);
        store(R.string.key_CurrentDigits, 2);
        // An explicit intent with no action is the provider's own redraw signal, not an
        // APPWIDGET_UPDATE.
        app().sendBroadcast(new Intent(app(), ClockyWidgetProvider.class));
        idle(0);
        String clock = drawn(widget);
        assertFalse(clock, clock.contains("drawable/skin" + transparent + " "));
        // Neither the transparent number nor the default skin 1 may appear, because no background
        // is drawn at all.
        assertFalse(clock, clock.contains("drawable/skin1 "));
        assertTrue(clock, clock.contains("drawable/brojke2 "));
    }

    @Test
    public void aMinuteTickRedrawsUntilTheLastWidgetGoes() {
        int widget = placeWidget();
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        // With the app not started, the only pending alarm is the minute tick that onUpdate
        // scheduled when the widget was placed.
        ShadowAlarmManager.ScheduledAlarm tick = alarms.peekNextScheduledAlarm();
        assertEquals(60 * 1000, tick.getIntervalMs());
        store(R.string.key_CurrentSkin, 3);
        // Firing the tick redraws from the preferences, so the skin stored just before it shows
        // up.
        alarms.fireAlarm(tick);
        idle(0);
        assertTrue(drawn(widget).contains("drawable/skin3 "));

        // This is the broadcast sent when the last widget is removed; onDisabled must cancel the
        // tick and leave no alarm scheduled.
        app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED)
                .setClass(app(), ClockyWidgetProvider.class));
        idle(0);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
