// Plain stand-in for the ad service's SDK; ad services are not rebuilt. Called members only; no ads are fetched.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    final int height;

    public AdSize(int width, int height) {
        this.height = height;
    }
}
