/* Stand-in for the ad network's SDK: told when an ad has loaded. */
package com.facebook.ads;

public interface AdListener {
    void onAdLoaded(Ad ad);
}
