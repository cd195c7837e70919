/*
 * Receives Amazon interstitial callbacks for one AmazonInterstitialProvider and passes them to
 * that provider's mediation listener, reading its package-private listener and placementId fields
 * on each call. Expansion logs CLICK, a load logs FILL, and load failures are mapped through
 * AmazonErrorMapper. Each callback catches Throwable, then logs and reports it, so nothing reaches
 * the Amazon SDK.
 */
package com.cyleno.providers.amazon;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.DefaultAdListener;
import com.cyleno.adevents.AdEventsManager;
import com.cyleno.adevents.EventType;
import com.cyleno.common.android.CrashReporter;
import com.cyleno.common.android.Logger;

class AmazonInterstitialAdListener extends DefaultAdListener {

    final AmazonInterstitialProvider provider;

    AmazonInterstitialAdListener(AmazonInterstitialProvider provider) {
        this.provider = provider;
    }

    @Override
    public void onAdDismissed(Ad ad) {

        try {

            if (provider.listener != null) {
                provider.listener.onDismissed();
            }

        } catch (Throwable e) {
            Logger.log("error: ", e);
            CrashReporter.getInstance().report(e);
        }
    }

    @Override
    public void onAdExpanded(Ad ad) {

        try {

            // Expansion of the ad is treated as the click, so CLICK is logged before onClicked is
            // forwarded.
            AdEventsManager.getInstance().logEvent(EventType.CLICK, provider.placementId);

            if (provider.listener != null) {
                provider.listener.onClicked();
            }

        } catch (Throwable e) {
            Logger.log("error: ", e);
            CrashReporter.getInstance().report(e);
        }
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError error) {

        try {

            Logger.log();

            // Only the error message is logged; the error code is used just by the mapper below.
            Logger.log("failed with code: " + error.getMessage());

            if (provider.listener != null) {
                provider.listener.onFailedToLoad(AmazonErrorMapper.toAdError(error));
            }

        } catch (Throwable e) {
            Logger.log("error: ", e);
            CrashReporter.getInstance().report(e);
        }
    }

    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {

        try {
            Logger.log();
            // FILL is logged even when no mediation listener is set.
            AdEventsManager.getInstance().logEvent(EventType.FILL, provider.placementId);

            Logger.log("loaded");

            if (provider.listener != null) {

                provider.listener.onLoaded("AmazonInterstitialProvider");
            }

        } catch (Throwable e) {

            Logger.log("error: ", e);
            CrashReporter.getInstance().report(e);
        }
    }
}
