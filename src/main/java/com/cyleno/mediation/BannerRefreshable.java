package com.cyleno.mediation;

import android.content.Context;

/**
 * A banner that can be loaded again and again; Amazon and Facebook need an Activity to load.
 */
public interface BannerRefreshable {

  void load(Context context);

  ProviderView getView();

  void pause();

  void resume();

  void destroy();

  void setListener(AdListener listener);
}
