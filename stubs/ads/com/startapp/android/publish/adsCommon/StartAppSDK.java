// Stand-in for the ad network SDK (not served by any registry here): called members only; no ads are fetched.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
