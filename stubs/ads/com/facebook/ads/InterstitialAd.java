// Plain stand-in for the ad service's SDK; ad services are not rebuilt. Called members only; no ads are fetched.
package com.facebook.ads;

import android.content.Context;

/** An interstitial that never has an ad loaded. */
public class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
