// Stand-in for Amazon Mobile Ads (com.amazon.device.ads): only the members this project calls.
package com.amazon.device.ads;

/** Ad callbacks; every one does nothing by default. */
public class DefaultAdListener {
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
    }

    public void onAdFailedToLoad(Ad ad, AdError error) {
    }

    public void onAdExpanded(Ad ad) {
    }

    public void onAdDismissed(Ad ad) {
    }
}
