/*
 * Wraps an AdmobBannerProvider as a BannerView and reads its adView field on each call, so the
 * content view stays null until the provider's load has run.
 */
package com.cyleno.providers.admob;

import android.view.View;

import com.cyleno.mediation.BannerView;

class AdmobBannerView implements BannerView {

    final AdmobBannerProvider provider;

    AdmobBannerView(AdmobBannerProvider provider) {
        this.provider = provider;
    }

    @Override
    public View getContentView() {

        return provider.adView;
    }

    @Override
    public void destroy() {

        if (provider.adView != null) {
            provider.adView.destroy();
        }
    }
}
