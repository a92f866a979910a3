/*
 * Stand-in for the ad network's SDK (no package of it is served): an ad asked for by placement
 * id. Loading answers at once, on the calling thread, with the ad built from the request.
 */
package com.facebook.ads;

import android.content.Context;

public abstract class Ad {

    protected final Context context;
    protected final String placementId;
    protected AdListener listener;
    protected boolean loaded;

    protected Ad(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void loadAd() {
        // Always succeeds; the real SDK can fail.
        loaded = true;
        if (listener != null)
            listener.onAdLoaded(this);
    }
}
