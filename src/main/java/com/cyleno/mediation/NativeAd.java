/*
 * Public native ad that wraps a MediatedNativeAdProvider, registers itself as the provider's
 * listener and tracks whether an ad is loaded. It forwards each callback to an app-supplied
 * listener. Content getters delegate to the provider's NativeAdData and return null until that
 * data exists. Exceptions thrown by the app listener are logged and reported instead of
 * propagating into the provider.
 */
package com.cyleno.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cyleno.AdsSettings;
import com.cyleno.common.android.ErrorReporter;
import com.cyleno.common.android.Logger;
import com.cyleno.common.android.Proguard;

import java.util.concurrent.atomic.AtomicBoolean;

public class NativeAd implements AdListener, Proguard.KeepMethods {

  private static final String TAG = NativeAd.class.getSimpleName();

  private Context appContext;
  private NativeAdProvider provider;
  private Handler handler;
  private AtomicBoolean loaded = new AtomicBoolean(false);
  private AdListener listener;

  public NativeAd(final Context context, final String slotId) {
    // On any failure the remaining fields stay null and the error is reported; the getters then
    // return null because they test provider first.
    try {
      // Only the application context is kept for loading, while the provider is built with the
      // context passed in.
      appContext = context.getApplicationContext();
      provider = new MediatedNativeAdProvider(context, slotId);
      handler = new Handler(Looper.getMainLooper());
    } catch (Throwable t) {
      Logger.debug("error: ", t);
      ErrorReporter.getInstance().report(t);
    }
  }

  public void destroy() {
    provider.destroy();
  }

  public Object getProviderSpecificNativeAdInstance() {
    // Every getter first asks for NativeAdData, which the mediated provider withholds while
    // loading or without instructions; for example, getTitle mid-load returns null, and each such
    // call logs an error in the provider.
    return (provider == null || provider.getNativeAdData() == null) ? null : provider.getProviderSpecificNativeAdInstance();
  }

  public String getProviderSpecificSlotId() {
    return (provider == null || provider.getNativeAdData() == null) ? null : provider.getProviderSpecificSlotId();
  }

  public NativeAdData.Image getAdChoicesIcon() {
    return (provider == null || provider.getNativeAdData() == null) ? null : provider.getNativeAdData().getAdChoicesIcon();
  }

  public String getAdChoicesUrl() {
    return (provider == null || provider.getNativeAdData() == null) ? null : provider.getNativeAdData().getAdChoicesUrl();
  }

  public String getBody() {
    return (provider == null || provider.getNativeAdData() == null) ? null : provider.getNativeAdData().getBody();
  }

  public String getCallToAction() {
    return (provider == null || provider.getNativeAdData() == null) ? null : provider.getNativeAdData().getCallToAction();
  }

  public NativeAdData.Image getIcon() {
    return (provider == null || provider.getNativeAdData() == null) ? null : provider.getNativeAdData().getIcon();
  }

  public NativeAdData.Image getImage() {
    return (provider == null || provider.getNativeAdData() == null) ? null : provider.getNativeAdData().getImage();
  }

  public String getSocialContext() {
    return (provider == null || provider.getNativeAdData() == null) ? null : provider.getNativeAdData().getSocialContext();
  }

  public String getSubtitle() {
    return (provider == null || provider.getNativeAdData() == null) ? null : provider.getNativeAdData().getSubtitle();
  }

  public String getTitle() {
    return (provider == null || provider.getNativeAdData() == null) ? null : provider.getNativeAdData().getTitle();
  }

  /**
   * True from onLoaded until onFailedToLoad; nothing else in this class clears it.
   */
  public boolean isReady() {
    return loaded.get();
  }

  /**
   * The listener is re-attached on every call, and a load starts only when no ad is loaded; with
   * ads disabled nothing happens and no callback fires.
   */
  public void loadAd() {
    if(!AdsSettings.isAdsEnabled()) {
      Logger.notice("Ads disabled. not loading native ad");
    }
    else {
      provider.setListener(this);
      if (!loaded.get()) {
        provider.load(appContext);
      }
    }
  }

  @Override
  public void onClicked() {
    Logger.debug();
    try {
      if (null != listener) {
        listener.onClicked();
      }
    } catch (Throwable t) {
      Logger.debug("error: ", t);
      ErrorReporter.getInstance().report(t);
    }
  }

  @Override
  public void onDismissed() {
    Logger.debug();
    try {
      if (null != listener) {
        listener.onDismissed();
      }
    } catch (Throwable t) {
      Logger.debug("error: ", t);
      ErrorReporter.getInstance().report(t);
    }
  }

  @Override
  public void onFailedToLoad(AdError error) {
    Logger.info(error.name());
    try {
      // Clearing the flag lets the next loadAd start a new load.
      loaded.set(false);
      if (null != listener) {
        listener.onFailedToLoad(error);
      }
    } catch (Throwable t) {
      Logger.debug("error: ", t);
      ErrorReporter.getInstance().report(t);
    }
  }

  @Override
  public void onLoaded(String id) {
    Logger.info(id);
    try {
      // The flag is set before notifying, so a listener that calls isReady sees true.
      loaded.set(true);
      if (null != listener) {
        listener.onLoaded(id);
      }
    } catch (Throwable t) {
      Logger.debug("error: ", t);
      ErrorReporter.getInstance().report(t);
    }
  }

  public void registerView(View view) {
    provider.registerView(view);
  }

  /**
   * A null listener is allowed; callbacks then only update the loaded flag.
   */
  public void setListener(AdListener listener) {
    this.listener = listener;
  }

  public void unregisterView() {
    provider.unregisterView();
  }
}
