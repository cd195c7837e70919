/*
 * Exposes an AmazonBannerProvider's adLayout as a BannerView; both methods read the field at call
 * time, so the content view is null before load has run.
 */
package com.cyleno.providers.amazon;

import android.view.View;

import com.cyleno.mediation.BannerView;

class AmazonBannerView implements BannerView {

    final AmazonBannerProvider provider;

    AmazonBannerView(AmazonBannerProvider provider) {
        this.provider = provider;
    }

    @Override
    public View getContentView() {

        return provider.adLayout;
    }

    @Override
    public void destroy() {

        if(provider.adLayout != null) {
            provider.adLayout.destroy();
        }
    }
}
