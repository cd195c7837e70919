// Stand-in for Amazon Mobile Ads (com.amazon.device.ads): only the members this project calls.
// loadAd reports a placeholder interstitial through the listener, or onAdFailedToLoad(REQUEST_ERROR)
// when no app key is registered; showAd shows and at once dismisses it.
package com.amazon.device.ads;

import android.app.Activity;

public class InterstitialAd implements Ad {
    private DefaultAdListener listener;
    private int timeout;

    public InterstitialAd(Activity activity) {
    }

    public void setTimeout(int timeoutMs) {
        timeout = timeoutMs;
    }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loadAd(new AdTargetingOptions());
    }

    public void loadAd(AdTargetingOptions options) {
        AdRegistration.deliver(this, listener);
    }

    public boolean showAd() {
        if (AdRegistration.appKey == null || AdRegistration.appKey.isEmpty()) {
            return false;
        }
        if (listener != null) {
            listener.onAdDismissed(this);
        }
        return true;
    }
}
