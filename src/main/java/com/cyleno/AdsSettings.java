package com.cyleno;

/**
 * App-wide ad settings: whether ads load at all, and whether they are for children.
 */
public class AdsSettings {

    private static boolean adsEnabled = true;
    private static Boolean forKids;

    public static boolean isAdsEnabled() {
        return adsEnabled;
    }

    /**
     * @param enabled false stops NativeAd and Interstitial from loading, e.g. once the user paid
     *                for no ads
     */
    public static void setAdsEnabled(boolean enabled) {
        adsEnabled = enabled;
    }

    /**
     * @return null when the app never set it: the networks keep their own default
     */
    public static Boolean isForKids() {
        return forKids;
    }
}
