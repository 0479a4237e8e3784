// Plain stand-in for the ad service's SDK; ad services are not rebuilt. Called members only; no ads are fetched.
package com.facebook.ads;

public enum AdSize {
    BANNER_320_50
}
