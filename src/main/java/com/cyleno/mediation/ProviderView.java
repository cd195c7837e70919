package com.cyleno.mediation;

import android.view.View;

/**
 * The view of a loaded banner, to add to a layout.
 */
public interface ProviderView {

  View getAdView();

  void destroy();
}
