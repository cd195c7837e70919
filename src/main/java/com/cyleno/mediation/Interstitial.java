/*
 * Public interstitial for one slot. The constructor makes a MediatedInterstitialProvider and a
 * main-looper Handler, and loadAd and show post their tasks to that Handler. This object
 * implements AdListener: its callbacks set the loaded flag that isReady reads, then pass on to the
 * app's listener. Each callback catches every Throwable, so an exception in the app listener is
 * logged and reported through ErrorReporter rather than thrown back to the caller.
 */
package com.cyleno.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cyleno.AdsSettings;
import com.cyleno.common.android.ErrorReporter;
import com.cyleno.common.android.Logger;
import com.cyleno.common.android.Proguard;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Public interstitial handle of one slot, shown over the given Activity. Load and show run on the
 * main thread; callbacks go on to the app listener.
 */
public class Interstitial implements AdListener, Proguard.KeepMethods {

  Context context;
  InterstitialProvider provider;
  /**
   * Written by onLoaded and onFailedToLoad and read by isReady; AtomicBoolean makes each write
   * visible to other threads.
   */
  final AtomicBoolean loaded = new AtomicBoolean(false);
  private Handler handler;
  private AdListener listener;

  public Interstitial(Activity activity, String slotId) {
    try {
      context = activity;
      provider = new MediatedInterstitialProvider(activity, slotId);
      handler = new Handler(Looper.getMainLooper());
    } catch (Throwable t) {
      Logger.debug("error: ", t);
      ErrorReporter.getInstance().report(t);
    }
  }

  public void setListener(AdListener listener) {
    this.listener = listener;
  }

  public boolean isReady() {
    return loaded.get();
  }

  public void loadAd() {
    // With ads disabled no task is posted, and the listener gets no callback for this call.
    if (!AdsSettings.isAdsEnabled()) {
      Logger.notice("Ads disabled. not loading interstitial");
    } else {
      // Posted rather than run directly, so loading starts on the main thread whichever thread
      // calls loadAd.
      handler.post(new InterstitialLoadTask(this));
    }
  }

  public void show() {
    // Posted like loadAd, so showing runs on the main thread.
    handler.post(new InterstitialShowTask(this));
  }

  public void destroy() {
    // Passes on to the mediated provider, which destroys the instructions' current provider if
    // instructions exist.
    provider.destroy();
  }

  @Override
  public void onClicked() {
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
      // Cleared before the app's callback, so isReady already answers false inside its
      // onFailedToLoad.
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
      // Set before the app's callback, so the app can call isReady or show from within its
      // onLoaded.
      loaded.set(true);
      if (null != listener) {
        listener.onLoaded(id);
      }
    } catch (Throwable t) {
      Logger.debug("error: ", t);
      ErrorReporter.getInstance().report(t);
    }
  }
}
