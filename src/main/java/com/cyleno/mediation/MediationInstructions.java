/*
 * Runs a waterfall over the parsed providers in list order. load starts at index 0 and makes this
 * object each provider's listener. A failure destroys that provider and loads the next one, so
 * current points at the provider being tried or the one that loaded. Loads, clicks and dismissals
 * pass straight to the outer listener, but a failure reaches it only when no provider is left. The
 * native, banner and interstitial methods cast the current provider to their kind, so they are
 * used after a load and only with the kind the instructions list.
 */
package com.cyleno.mediation;

import android.content.Context;
import android.view.View;

import com.cyleno.common.android.Logger;

import java.util.List;

/**
 * The providers the instructions name, in order. load tries them one after the other until one
 * loads; the calls of the ad kinds then go to that one.
 */
public class MediationInstructions implements NativeAdProvider, BannerRefreshable, InterstitialProvider, AdListener {

  private final List<Object> providers;
  /**
   * Index into providers of the provider being tried or the one that loaded; load resets it to 0.
   */
  private int current;
  private Context context;
  private AdListener listener;

  MediationInstructions(List<Object> providers) {
    this.providers = providers;
  }

  private Object provider() {
    return providers.get(current);
  }

  private void loadCurrent() {
    Object provider = provider();
    // current + 1 makes the count one-based, as in "loading provider 2/3".
    Logger.debug("loading provider " + (current + 1) + "/" + providers.size() + ": " + provider.getClass().getSimpleName());
    // The order of the checks decides for a class that is both a native and a banner provider: it
    // is loaded as native.
    if (provider instanceof NativeAdProvider) {
      ((NativeAdProvider) provider).setListener(this);
      ((NativeAdProvider) provider).load(context);
    } else if (provider instanceof BannerRefreshable) {
      ((BannerRefreshable) provider).setListener(this);
      ((BannerRefreshable) provider).load(context);
    } else {
      ((InterstitialProvider) provider).setListener(this);
      ((InterstitialProvider) provider).load(context);
    }
  }

  private void destroyCurrent() {
    Object provider = provider();
    if (provider instanceof NativeAdProvider) {
      ((NativeAdProvider) provider).destroy();
    } else if (provider instanceof BannerRefreshable) {
      ((BannerRefreshable) provider).destroy();
    } else {
      ((InterstitialProvider) provider).destroy();
    }
  }

  @Override public void load(Context context) {
    this.context = context;
    // Resetting here makes every load start again from the first provider, not from the one that
    // loaded last.
    current = 0;
    loadCurrent();
  }

  @Override public void destroy() {
    // Destroys only the current provider. Earlier ones were destroyed when they failed, and later
    // ones were never loaded.
    destroyCurrent();
  }

  @Override public void setListener(AdListener listener) {
    this.listener = listener;
  }

  // region AdListener: the current provider's callbacks

  @Override public void onLoaded(String partnerId) {
    if (listener != null) {
      listener.onLoaded(partnerId);
    }
  }

  /** Falls back to the next provider; when none is left, the listener gets the last error. */
  @Override public void onFailedToLoad(AdError error) {
    Logger.debug(provider().getClass().getSimpleName() + " failed: " + error);
    // Destroyed before moving on, while current still points at the failed provider.
    destroyCurrent();
    // With three providers, failures at 0 and 1 load 1 and then 2. A failure at 2 passes that last
    // error to the listener, and current stays at 2.
    if (current + 1 < providers.size()) {
      current++;
      loadCurrent();
    } else if (listener != null) {
      listener.onFailedToLoad(error);
    }
  }

  @Override public void onClicked() {
    if (listener != null) {
      listener.onClicked();
    }
  }

  @Override public void onDismissed() {
    if (listener != null) {
      listener.onDismissed();
    }
  }

  // endregion

  // region the loaded provider

  @Override public NativeAdData getNativeAdData() {
    // Throws ClassCastException if the current provider is not a native provider; the same holds
    // for the other cast methods and their kinds.
    return ((NativeAdProvider) provider()).getNativeAdData();
  }

  @Override public Object getProviderSpecificNativeAdInstance() {
    return ((NativeAdProvider) provider()).getProviderSpecificNativeAdInstance();
  }

  @Override public String getProviderSpecificSlotId() {
    return ((NativeAdProvider) provider()).getProviderSpecificSlotId();
  }

  @Override public void registerView(View view) {
    ((NativeAdProvider) provider()).registerView(view);
  }

  @Override public void unregisterView() {
    ((NativeAdProvider) provider()).unregisterView();
  }

  @Override public void reportImpression() {
    ((NativeAdProvider) provider()).reportImpression();
  }

  @Override public ProviderView getView() {
    return ((BannerRefreshable) provider()).getView();
  }

  @Override public void pause() {
    ((BannerRefreshable) provider()).pause();
  }

  @Override public void resume() {
    ((BannerRefreshable) provider()).resume();
  }

  @Override public boolean showInterstitial(Context context) {
    return ((InterstitialProvider) provider()).showInterstitial(context);
  }

  // endregion
}
