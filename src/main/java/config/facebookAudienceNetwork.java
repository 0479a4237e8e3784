package config;

/**
 * Facebook Audience Network placement ids.
 */
public class facebookAudienceNetwork {
    public static String fbBannerID = "000000000000000_000000000000001";
    public static String fbInterstitialID = "000000000000000_000000000000002";
}
