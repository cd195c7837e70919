package com.cyleno.mediation;

import android.view.View;

/**
 * A banner view whose ad view is its content view.
 */
public interface BannerView extends ProviderView {

  View getContentView();

  @Override
  default View getAdView() {
    return getContentView();
  }
}
