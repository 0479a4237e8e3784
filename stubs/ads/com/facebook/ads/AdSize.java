// Stand-in for the ad network SDK (not served by any registry here): called members only; no ads are fetched.
package com.facebook.ads;

public enum AdSize {
    BANNER_320_50
}
