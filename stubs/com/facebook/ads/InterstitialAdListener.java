/* Stand-in for the ad network's SDK: told when a full-screen ad is shown and closed. */
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
