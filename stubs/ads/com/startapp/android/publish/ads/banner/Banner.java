// Plain stand-in for the ad service's SDK; ad services are not rebuilt. Called members only; no ads are fetched.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.view.View;

/** A banner: an empty view. */
public class Banner extends View {
    public Banner(Context context) {
        super(context);
    }

    /** As tall as a banner, as wide as its parent allows. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), (int) (50 * getResources().getDisplayMetrics().density));
    }
}
