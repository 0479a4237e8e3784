/*
 * Holds three ad unit ids and adds a newly built AdView, loaded with a default request, to the
 * caller's layout. The banner call and the native call differ only in ad size and unit id.
 */
package config;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * AdMob unit ids and the banner calls the screens make into their unitads layout.
 */
public class admob {
    public static String bannerID = "ca-app-pub-0000000000000000/0000000001";
    public static String nativeID = "ca-app-pub-0000000000000000/0000000002";
    public static String interstitialID = "ca-app-pub-0000000000000000/0000000003";

    public static void admobBannerCall(Activity activity, LinearLayout layout) {
        addAd(activity, layout, AdSize.BANNER, bannerID);
    }

    public static void nativeAds(Activity activity, LinearLayout layout, AdSize adSize) {
        addAd(activity, layout, adSize, nativeID);
    }

    static void addAd(Activity activity, LinearLayout layout, AdSize adSize, String unitID) {
        AdView adView = new AdView(activity);
        adView.setAdSize(adSize);
        adView.setAdUnitId(unitID);
        // The view is added before loadAd, so it is already in the layout while the ad loads. Each
        // call appends another view.
        layout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
