// Stand-in for the ad network SDK (not served by any registry here): called members only; no ads are fetched.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.view.View;

/** A banner: an empty view. */
public class Banner extends View {
    public Banner(Context context) {
        super(context);
    }
}
