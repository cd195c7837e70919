package com.cyleno.mediation;

import android.app.Activity;
import android.content.Context;

import com.cyleno.common.android.Logger;
import com.cyleno.common.android.Proguard;

import java.util.Timer;

/**
 * A mediated banner for one slot, shown in an Activity (Amazon and Facebook need it). Once its
 * view was handed out, it is reloaded every bannerRefreshRateSeconds (when the instructions set
 * one) until paused or destroyed; each reload calls the listener's onLoaded again, and getView then
 * gives the new view (and destroys the one it replaces).
 */
public class MediatedBannerProvider extends AbstractMediatedProvider implements BannerRefreshable, Proguard.KeepMethods {

  private final Activity activity;
  private Timer refreshTimer;
  /** The instructions whose view was handed out last. */
  private MediationInstructions shown;

  public MediatedBannerProvider(Activity activity, String slotId) {
    super(activity, slotId);
    this.activity = activity;
  }

  @Override
  public void load(Context context) {
    loadInBackground(context);
  }

  @Override
  public ProviderView getView() {
    BannerRefreshable banner = (BannerRefreshable) instructions;
    if (loading.get() || banner == null) {
      Logger.error("called but no provider");
      return null;
    }
    startRefresh();
    // The app swaps in the reloaded banner's view: the one it replaces is done with.
    if (shown != null && shown != instructions) {
      shown.destroy();
    }
    shown = instructions;
    return banner.getView();
  }

  /** Called on the refresh timer's thread: reloads on the UI thread. */
  void refreshBanner() {
    activity.runOnUiThread(new BannerReloadTask(this, activity));
  }

  private void startRefresh() {
    if (refreshTimer == null && bannerRefreshRateSeconds > 0) {
      long periodMs = bannerRefreshRateSeconds * 1000L;
      refreshTimer = new Timer("BannerRefresh", true);
      refreshTimer.schedule(new BannerRefreshTask(this), periodMs, periodMs);
    }
  }

  private void stopRefresh() {
    if (refreshTimer != null) {
      refreshTimer.cancel();
      refreshTimer = null;
    }
  }

  @Override
  public void pause() {
    stopRefresh();
    if (instructions != null) { instructions.pause(); }
  }

  @Override
  public void resume() {
    if (instructions != null) {
      instructions.resume();
      startRefresh();
    }
  }

  @Override
  public void destroy() {
    stopRefresh();
    if (instructions != null) { instructions.destroy(); }
  }
}
