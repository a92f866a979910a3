package com.BelsaVex;

import android.app.Activity;
import android.content.Context;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's ads, one helper per activity: a start interstitial, an interstitial for each named
 * action and one on exit, a banner and native ads. Placement ids are the resource
 * ad_placement_id followed by the ad's name.
 */
public class AdHelper implements InterstitialAdListener {

    /** For onReload: every interstitial that was shown is loaded again. */
    public static final int LOAD_ALL = 0;

    /**
     * Each action gets its own interstitial with this helper as listener. Only "onExit" is looked
     * up by name inside the helper, and its dismissal closes the activity.
     */
    private static final String[] ACTIONS = { "onSelect", "onAlarm", "onSet", "onExit" };

    public interface AdsListener {
        /** Called once all the native ads asked for have arrived. */
        void nativeListen();
    }

    /**
     * Only one helper lives at a time. It is replaced whenever getInstance is asked for another
     * context.
     */
    private static AdHelper instance;

    private final Context context;
    final InterstitialAd startInterstitial;
    final Map<String, InterstitialAd> interstitials = new LinkedHashMap<String, InterstitialAd>();
    private final ArrayList<NativeAd> nativeAds = new ArrayList<NativeAd>();

    public static AdHelper getInstance(Context context) {
        // Contexts are compared by identity, so a new activity instance gets a new helper with
        // freshly made ads.
        if (instance == null || instance.context != context)
            instance = new AdHelper(context);
        return instance;
    }

    private AdHelper(Context context) {
        this.context = context;
        // Gets no listener and is kept out of interstitials, so its dismissal does nothing and
        // onReload never loads it again.
        startInterstitial = new InterstitialAd(context, placement("onStart"));
        for (String action : ACTIONS) {
            InterstitialAd interstitial = new InterstitialAd(context, placement(action));
            interstitial.setAdListener(this);
            interstitials.put(action, interstitial);
        }
    }

    private String placement(String name) {
        return context.getString(R.string.ad_placement_id) + "_" + name;
    }

    public void loadStartInterstitial() {
        startInterstitial.loadAd();
    }

    /** Shows the start interstitial unless the activity was paused since it started. */
    public void showStartInterstitial() {
        // The context must be a MainActivity, or this cast throws.
        if (((MainActivity) context).mayFireAppStartInterstitial)
            startInterstitial.show();
    }

    public void initializeNativeAds(final int count, final AdsListener listener) {
        // Cleared first so the arrival count below starts from zero on every call. With count 0
        // the listener is never called.
        nativeAds.clear();
        for (int i = 0; i < count; i++) {
            NativeAd nativeAd = new NativeAd(context, placement("native" + i));
            nativeAd.setAdListener(ad -> {
                // The list fills in arrival order, which need not be the order of the "native" + i
                // placements.
                nativeAds.add((NativeAd) ad);
                if (nativeAds.size() == count)
                    listener.nativeListen();
            });
            nativeAd.loadAd();
        }
    }

    public ArrayList<NativeAd> getNativeAds() {
        return nativeAds;
    }

    public void addBanner(RelativeLayout layout) {
        AdView banner = new AdView(context, placement("banner"));
        layout.addView(banner);
        banner.loadAd();
    }

    /** Loads again each interstitial that was used up; LOAD_ALL is the only kind. */
    public void onReload(int kind) {
        // kind is not read: every interstitial that is not loaded is asked to load.
        for (InterstitialAd interstitial : interstitials.values()) {
            if (!interstitial.isAdLoaded())
                interstitial.loadAd();
        }
    }

    public void showInterstitalForActionName(String actionName) {
        // actionName must be one of ACTIONS. Any other name gets null from the map and throws.
        interstitials.get(actionName).show();
    }

    /** Closes the activity once the exit interstitial is dismissed, or at once if none is loaded. */
    public void showAppExitInterstitial() {
        // When show() returns false nothing is on screen to dismiss, so the activity is finished
        // here instead.
        if (!interstitials.get("onExit").show())
            ((Activity) context).finish();
    }

    @Override
    public void onAdLoaded(Ad ad) {
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // Only the exit interstitial closes the activity. Dismissing any of the others leaves it
        // open.
        if (ad == interstitials.get("onExit"))
            ((Activity) context).finish();
    }
}
