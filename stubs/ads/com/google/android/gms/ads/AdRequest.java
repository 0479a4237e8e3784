// Plain stand-in for the ad service's SDK; ad services are not rebuilt. Called members only; no ads are fetched.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
