// Stand-in for the ad network SDK (not served by any registry here): called members only; no ads are fetched.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A banner: an empty view. */
public class AdView extends View {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}
