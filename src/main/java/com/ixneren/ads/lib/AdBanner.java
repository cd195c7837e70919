package com.ixneren.ads.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixneren.ads.AdType;
import com.ixneren.ads.AdsConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen's banner ad, at the bottom of the activity's content, which ends above it while it
 * shows. The activity passes its pause, resume and destroy on to it.
 */
public class AdBanner {
  /**
   * Banners not yet destroyed, so AdsConfig.refresh can apply a changed config to them.
   */
  private static final List<AdBanner> liveBanners = new ArrayList<AdBanner>();

  private final AdView adView;
  private boolean loaded = false;

  private AdBanner(Activity activity) {
    adView = new AdView(activity);
    adView.setAdUnitId(activity.getString(R.string.adslib_banner_ad_unit_id));
    adView.setAdSize(AdSize.SMART_BANNER);
    activity.addContentView(adView, new FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    adView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
      @Override
      public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
          int oldTop, int oldRight, int oldBottom) {
        fitContentAbove();
      }
    });
  }

  /**
   * Ends the activity's own content above the banner while it shows, at the screen's bottom
   * otherwise.
   */
  private void fitContentAbove() {
    ViewGroup content = (ViewGroup) adView.getParent();
    int bottom = adView.getVisibility() == View.VISIBLE ? adView.getHeight() : 0;
    for (int i = 0; content != null && i < content.getChildCount(); i++) {
      View child = content.getChildAt(i);
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
      if (!(child instanceof AdView) && params.bottomMargin != bottom) {
        params.bottomMargin = bottom;
        child.setLayoutParams(params);
      }
    }
  }

  public static AdBanner create(Activity activity) {
    AdBanner banner = new AdBanner(activity);
    liveBanners.add(banner);
    banner.update();
    return banner;
  }

  /**
   * Applies AdsConfig to every live banner.
   */
  public static void updateAll() {
    for (AdBanner banner : liveBanners) {
      banner.update();
    }
  }

  /**
   * Shows the banner, loading its ad the first time, while banners are enabled; hides it
   * otherwise.
   */
  void update() {
    if (AdsConfig.isEnabled(AdType.BANNER)) {
      if (!loaded) {
        adView.loadAd(new AdRequest.Builder().build());
        loaded = true;
      }
      adView.setVisibility(View.VISIBLE);
    } else {
      hide();
    }
  }

  public void hide() {
    adView.setVisibility(View.GONE);
    fitContentAbove();
  }

  public void pause() {
    adView.pause();
  }

  public void resume() {
    adView.resume();
  }

  public void destroy() {
    liveBanners.remove(this);
    adView.destroy();
  }
}
