/*
 * Stand-in for the ad network's SDK: an ad that the app lays out itself. Its title names the
 * placement it was asked for; its icon is the asking app's own icon.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends Ad {

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public String getAdTitle() {
        return "Sponsored: " + placementId;
    }

    public String getAdCallToAction() {
        return "Learn more";
    }

    public Image getAdIcon() {
        return new Image("drawable://" + context.getApplicationInfo().icon);
    }

    /** The stand-in sends taps nowhere, so it keeps no views. */
    public void registerViewForInteraction(View view) {
    }

    /**
     * Ignored; the real SDK makes the listed views tappable.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }
}
