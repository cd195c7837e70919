/*
 * Exposes the banner provider's adView to mediation, reading the provider field on each call, so
 * it follows whatever AdView the latest load created, and destroy tears that AdView down.
 */
package com.cyleno.providers.facebook;

import android.view.View;

import com.cyleno.mediation.ProviderView;

class FacebookBannerView implements ProviderView {
    final FacebookBannerProvider provider;

    FacebookBannerView(final FacebookBannerProvider provider) {

        this.provider = provider;
    }

    @Override
    public View getAdView() {

        return this.provider.adView;
    }

    @Override
    public void destroy() {

        if (this.provider.adView != null) {
            this.provider.adView.destroy();
        }
    }
}
