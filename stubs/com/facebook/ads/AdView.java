/* Stand-in for the ad network's SDK: a banner, a plain view that shows its placement once loaded. */
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

public class AdView extends TextView {

    private final String placementId;

    public AdView(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    public void loadAd() {
        setText("Banner: " + placementId);
    }
}
