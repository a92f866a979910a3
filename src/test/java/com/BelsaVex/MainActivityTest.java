/*
 * Runs the settings screen under Robolectric and checks its tabs, splash, list picks, alarm and
 * help buttons and each ad placement; the other test classes import its helpers statically. Tests
 * place a widget first, open the activity with the Choreographer paused and then step time with
 * idle, so the splash and fade animations reach known states at known times. An interstitial
 * counts as shown once its isAdLoaded turns false, as the assertion messages state.
 */
package com.BelsaVex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.AlarmClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.BelsaVex.fragments.ItemsListSectionFragment;
import com.facebook.ads.NativeAd;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and its ads, run from MainActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the new widget's id; without a placed widget MainActivity opens ExplanationActivity
     * and finishes, as one test below checks.
     */
    static int placeWidget() {
        return shadowOf(AppWidgetManager.getInstance(app()))
                .createWidget(ClockyWidgetProvider.class, R.layout.widget_clock);
    }

    /**
     * Lets time pass frame by frame, at least one frame: a paused Choreographer draws one frame
     * per step, and until a pending layout is drawn it holds back what was posted after it.
     */
    static void idle(long millis) {
        // Steps of 16 ms with t running from 0 through millis: idle(0) is one step, idle(2900) is
        // 182 steps or 2912 ms, and idle(4100) is 257 steps or 4112 ms.
        for (long t = 0; t <= millis; t += 16)
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Opens the settings screen; animations then advance only with the clock. */
    static ActivityController<MainActivity> openApp() {
        // While paused, the Choreographer draws frames only as idle advances the clock, so
        // animation progress follows the test's own timing.
        ShadowChoreographer.setPaused(true);
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Opens the settings screen and lets the splash run out. */
    static MainActivity startApp() {
        MainActivity activity = openApp().get();
        // About 4.1 s of frames, past the point where the splash test finds the splash gone.
        idle(4100);
        return activity;
    }

    /** The list row of the given 1-based number, the ad row not counted. */
    static View row(ItemsListSectionFragment list, int number) {
        ViewGroup items = (ViewGroup) list.getView().findViewById(R.id.items_list);
        for (int i = 0; i < items.getChildCount(); i++) {
            // Only children with the item id count, so the ad row is skipped; number counts down,
            // and the row where it reaches zero is returned, so number 2 returns the second item
            // child.
            if (items.getChildAt(i).getId() == R.id.item && --number == 0)
                return items.getChildAt(i);
        }
        // Reached when the list has fewer item rows than were asked for.
        throw new AssertionError("no such row");
    }

    static void click(Fragment page, int viewId) {
        page.getView().findViewById(viewId).performClick();
        // One frame, so that work posted by the click, such as a page change, has run before the
        // caller checks.
        idle(0);
    }

    private static int backgroundColor(View view) {
        // The cast holds only when the row's background is a plain color; an unselected row reads
        // 0.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void fiveTabsOpenOnTheSavedTabAndTheSplashGoes() {
        placeWidget();
        ActivityController<MainActivity> controller = openApp();
        MainActivity activity = controller.get();
        String[] titles = { "Alarm", "Skin", "Hands", "Digits", "Help" };
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], activity.mSectionsPagerAdapter.getPageTitle(i));
        // With nothing saved, the screen opens on Skin, at position 1.
        assertEquals(1, activity.mViewPager.getCurrentItem());

        View splash = activity.findViewById(R.id.splash);
        // At about 2.9 s the splash is still fully opaque; after another 1.3 s or so it is gone.
        idle(2900);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(1f, splash.getAlpha(), 0f);
        idle(1300);
        assertEquals(View.GONE, splash.getVisibility());

        activity.mViewPager.setCurrentItem(3);
        // Destroying the activity and opening a new one checks that the current tab is kept across
        // launches.
        controller.pause().stop().destroy();
        assertEquals(3, startApp().mViewPager.getCurrentItem());
    }

    @Test
    public void withNoWidgetTheExplanationOpensAndTheScreenCloses() {
        // No widget is placed here, so the screen hands over to the explanation at once and
        // closes.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExplanationActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        ExplanationActivity explanation =
                Robolectric.buildActivity(ExplanationActivity.class, started).setup().get();
        ViewGroup content = (ViewGroup) explanation.findViewById(android.R.id.content);
        // The explanation's first content child carries the explanation text.
        assertEquals(explanation.getString(R.string.explanation),
                ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void pickingAnUnlockedRowStoresAndHighlightsItAndComesBackToIt() {
        placeWidget();
        MainActivity activity = startApp();
        ItemsListSectionFragment skins = activity.mSectionsPagerAdapter.skinListSectionFragment;
        int selected = activity.getResources().getColor(R.color.selected_skin_color);
        // The onSelect interstitial is loaded before the pick, so a false isAdLoaded afterwards
        // shows that the pick used it.
        assertTrue(AdHelper.getInstance(activity).interstitials.get("onSelect").isAdLoaded());
        row(skins, 2).performClick();
        idle(0);
        assertFalse("onSelect interstitial shown",
                AdHelper.getInstance(activity).interstitials.get("onSelect").isAdLoaded());
        assertEquals(2, activity.getSharedPreferences((String) null, 0)
                .getInt(activity.getString(R.string.key_CurrentSkin), 1));
        // Only the picked row takes the selected color; the other row keeps 0.
        assertEquals(selected, backgroundColor(row(skins, 2)));
        assertEquals(0, backgroundColor(row(skins, 1)));

        activity.finish();
        skins = startApp().mSectionsPagerAdapter.skinListSectionFragment;
        View second = row(skins, 2);
        View list = skins.getView().findViewById(R.id.tab);
        assertEquals(selected, backgroundColor(second));
        // The second row ends below the list's visible height, so finding it inside the scrolled
        // window shows that the reopened list scrolled to the stored pick.
        assertTrue(list.getHeight() < second.getBottom());
        assertTrue(list.getScrollY() <= second.getTop());
        assertTrue(second.getBottom() <= list.getScrollY() + list.getHeight());
    }

    @Test
    public void aLockedRowShowsTheNoticeAndStoresNothing() {
        placeWidget();
        MainActivity activity = startApp();
        View locked = row(activity.mSectionsPagerAdapter.skinListSectionFragment, 4);
        // Row 4 is locked from the start and carries no tag.
        assertNull(locked.getTag());
        locked.performClick();
        idle(0);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.alert_message_background_locked), dialog.getMessage());
        // After a locked pick nothing is stored at all, not even the default.
        assertFalse(activity.getSharedPreferences((String) null, 0)
                .contains(activity.getString(R.string.key_CurrentSkin)));
    }

    @Test
    public void theAlarmButtonAsksForTheAlarmOrToastsWhenNoAppTakesIt() {
        placeWidget();
        MainActivity activity = startApp();
        Fragment alarm = activity.mSectionsPagerAdapter.getItem(0);
        TimePicker picker = (TimePicker) alarm.getView().findViewById(R.id.alarmTimePicker);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        ((EditText) alarm.getView().findViewById(R.id.alarmEditText)).setText("Wake up");
        click(alarm, R.id.alarmBtn);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SET_ALARM, intent.getAction());
        assertEquals(7, intent.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(30, intent.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        assertEquals("Wake up", intent.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        assertFalse("onAlarm interstitial shown",
                AdHelper.getInstance(activity).interstitials.get("onAlarm").isAdLoaded());

        // Makes startActivity throw when no activity resolves the intent, so the second press
        // takes the error path and shows the toast.
        shadowOf(app()).checkActivities(true);
        click(alarm, R.id.alarmBtn);
        assertEquals(activity.getString(R.string.set_alarm_error_string), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void arrowButtonsMoveOneTabAndPagesComeBack() {
        placeWidget();
        MainActivity activity = startApp();
        // Each press must move exactly one tab. Left from Skin reaches Alarm, and right from Alarm
        // comes back; the checks go from Digits to Help and back, then two lefts from Digits end
        // on Skin.
        click(activity.mSectionsPagerAdapter.skinListSectionFragment, R.id.goLeftButton);
        assertEquals(0, activity.mViewPager.getCurrentItem());
        click(activity.mSectionsPagerAdapter.getItem(0), R.id.goRightButton);
        assertEquals(1, activity.mViewPager.getCurrentItem());
        activity.mViewPager.setCurrentItem(3);
        click(activity.mSectionsPagerAdapter.digitsListSectionFragment, R.id.goRightButton);
        assertEquals(4, activity.mViewPager.getCurrentItem());
        click(activity.mSectionsPagerAdapter.helpFragment, R.id.goLeftButton);
        assertEquals(3, activity.mViewPager.getCurrentItem());
        click(activity.mSectionsPagerAdapter.digitsListSectionFragment, R.id.goLeftButton);
        click(activity.mSectionsPagerAdapter.handsListSectionFragment, R.id.goLeftButton);
        assertEquals(1, activity.mViewPager.getCurrentItem());
    }

    @Test
    public void theHelpTabOpensTheExplanationAndMoreApps() {
        placeWidget();
        MainActivity activity = startApp();
        activity.mViewPager.setCurrentItem(4);
        click(activity.mSectionsPagerAdapter.helpFragment, R.id.help_button);
        // The explanation is started for a result, while more apps opens a plain view intent on
        // the more_apps address.
        Intent help = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ExplanationActivity.class.getName(), help.getComponent().getClassName());
        click(activity.mSectionsPagerAdapter.helpFragment, R.id.more_apps_button);
        Intent moreApps = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.more_apps)), moreApps.getData());
    }

    @Test
    public void theSetButtonShowsLoadingThenItsInterstitialAndCloses() {
        placeWidget();
        MainActivity activity = startApp();
        ViewGroup main = (ViewGroup) activity.findViewById(R.id.main);
        Button set = null;
        // The set button is a direct Button child of the main layout; if there are several, the
        // last one found is used.
        for (int i = 0; i < main.getChildCount(); i++) {
            if (main.getChildAt(i) instanceof Button)
                set = (Button) main.getChildAt(i);
        }
        set.performClick();
        // The loading view shows at once, while the activity is still open.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        assertFalse(activity.isFinishing());
        // About 2.1 s of frames: by then the main layout has faded to alpha 0, the onSet
        // interstitial has been used and the activity is finishing.
        idle(2100);
        assertEquals(0f, main.getAlpha(), 0f);
        assertFalse("onSet interstitial shown",
                AdHelper.getInstance(activity).interstitials.get("onSet").isAdLoaded());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backShowsTheExitInterstitialAndThenCloses() {
        placeWidget();
        MainActivity activity = startApp();
        activity.onBackPressed();
        // Back uses the exit interstitial, and the activity is finishing right after.
        assertFalse(AdHelper.getInstance(activity).interstitials.get("onExit").isAdLoaded());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterTheSplashTheAdsFillTheBannerAndTheTabs() {
        placeWidget();
        MainActivity activity = startApp();
        AdHelper ads = AdHelper.getInstance(activity);
        // Once the splash is over, the start interstitial has been used and one banner view sits
        // in bannerR.
        assertFalse("start interstitial shown", ads.startInterstitial.isAdLoaded());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.bannerR)).getChildCount());
        activity.mViewPager.setCurrentItem(4);
        idle(0);
        Fragment[] tabs = { activity.mSectionsPagerAdapter.skinListSectionFragment,
                activity.mSectionsPagerAdapter.handsListSectionFragment,
                activity.mSectionsPagerAdapter.digitsListSectionFragment,
                activity.mSectionsPagerAdapter.helpFragment };
        // Native ad i goes to the i-th tab in the order skin, hands, digits, help. Its title and
        // call to action fill the page, one view sits in mustIncludeViewContainer1R, and the ad
        // container and both of its lines are visible.
        for (int i = 0; i < tabs.length; i++) {
            NativeAd ad = ads.getNativeAds().get(i);
            View view = tabs[i].getView();
            assertEquals(ad.getAdTitle(), ((TextView) view.findViewById(R.id.nativeTitleT)).getText().toString());
            assertEquals(ad.getAdCallToAction(), ((TextView) view.findViewById(R.id.nativeGetT)).getText().toString());
            assertEquals(1, ((ViewGroup) view.findViewById(R.id.mustIncludeViewContainer1R)).getChildCount());
            for (int id : new int[] { R.id.nativeAdContainerR, R.id.topLineV, R.id.bottomLineV })
                assertEquals(View.VISIBLE, view.findViewById(id).getVisibility());
        }
    }

    @Test
    public void backDuringTheSplashAsksForNoAds() {
        placeWidget();
        MainActivity activity = openApp().get();
        // Back comes at about 1 s, while the splash is still up.
        idle(1000);
        activity.onBackPressed();
        idle(4000);
        // Four more seconds pass, yet no banner was added, no native ad arrived and the skin page
        // holds none.
        assertTrue(activity.isFinishing());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.bannerR)).getChildCount());
        assertTrue(AdHelper.getInstance(activity).getNativeAds().isEmpty());
        assertNull(activity.mSectionsPagerAdapter.skinListSectionFragment.nativeAd);
    }
}
