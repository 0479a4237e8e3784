// Plain stand-in for the ad service's SDK; ad services are not rebuilt. Called members only; no ads are fetched.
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

    /** As tall as a banner, as wide as its parent allows. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) (50 * getResources().getDisplayMetrics().density));
    }
}
