/*
 * Stand-in for the ad network's SDK: a full-screen ad. Showing a loaded one uses it up and
 * reports it displayed and then dismissed; nothing is drawn.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends Ad {

    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    /** Returns false, showing nothing, when no ad is loaded. */
    public boolean show() {
        if (!loaded)
            return false;
        loaded = false;
        // Unlike the real SDK, dismissal comes at once.
        if (listener instanceof InterstitialAdListener) {
            ((InterstitialAdListener) listener).onInterstitialDisplayed(this);
            ((InterstitialAdListener) listener).onInterstitialDismissed(this);
        }
        return true;
    }
}
