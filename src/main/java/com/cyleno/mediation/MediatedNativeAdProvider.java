/*
 * Native ad provider that forwards every native call to the provider held in the inherited
 * instructions field. While the inherited loading flag is set or no instructions exist, each call
 * logs an error: getters return null and the view and impression methods do nothing. Callers
 * therefore see no ad data until instructions are in place and loading is cleared.
 */
package com.cyleno.mediation;

import android.content.Context;
import android.view.View;

import com.cyleno.common.android.Logger;
import com.cyleno.common.android.Proguard;

public class MediatedNativeAdProvider extends AbstractMediatedProvider implements NativeAdProvider, Proguard.KeepMethods {

  public MediatedNativeAdProvider(Context context, String slotId) {
    super(context, slotId);
  }

  /** Logs that there is no provider to delegate to and returns the given fallback. */
  private static <T> T logNullProviderWarning(T fallback) {
    Logger.error("called but no provider");
    return fallback;
  }

  @Override
  public void destroy() {
    Logger.info(slotId);
    // destroy ignores the loading flag and forwards whenever instructions exist.
    if (instructions != null) { instructions.destroy(); }
  }

  public void init(Object... contextAndFlags) {

  }

  @Override
  public void load(Context applicationContext) {
    loadInBackground(applicationContext);
  }

  @Override
  public NativeAdData getNativeAdData() {
    Logger.info(slotId);
    // The cast requires the instructions to implement NativeAdProvider, or it throws
    // ClassCastException; a set loading flag returns null even when instructions are present.
    NativeAdProvider provider = (NativeAdProvider) instructions;
    return loading.get() || provider == null ? logNullProviderWarning(null) : provider.getNativeAdData();
  }

  @Override
  public Object getProviderSpecificNativeAdInstance() {
    NativeAdProvider provider = (NativeAdProvider) instructions;
    return loading.get() || provider == null ? logNullProviderWarning(null) : provider.getProviderSpecificNativeAdInstance();
  }

  @Override
  public String getProviderSpecificSlotId() {
    NativeAdProvider provider = (NativeAdProvider) instructions;
    return loading.get() || provider == null ? logNullProviderWarning(null) : provider.getProviderSpecificSlotId();
  }

  @Override
  public void registerView(View nativeAdView) {
    NativeAdProvider provider = (NativeAdProvider) instructions;
    // The void methods call the helper only for its log line and discard the null it returns.
    if(loading.get() || provider == null) {
      logNullProviderWarning(null);
    }
    else {
      provider.registerView(nativeAdView);
    }
  }

  @Override
  public void reportImpression() {
    NativeAdProvider provider = (NativeAdProvider) instructions;
    if(loading.get() || provider == null) {
      logNullProviderWarning(null);
    }
    else {
      provider.reportImpression();
    }
  }

  @Override
  public void unregisterView() {
    NativeAdProvider provider = (NativeAdProvider) instructions;
    if(loading.get() || provider == null) {
      logNullProviderWarning(null);
    }
    else {
      provider.unregisterView();
    }
  }
}
