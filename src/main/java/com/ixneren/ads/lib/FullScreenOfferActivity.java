/*
 * Shows the first full-screen offer and handles its tap. The static finishCallback, set before the
 * screen starts, runs at most once, when the offer is clicked. It is cleared on a click, on Back,
 * and when there is no offer to show.
 */
package com.ixneren.ads.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.Analytics;

/**
 * Shows the first full-screen offer's image. A tap opens its click URL with the referrer, like a
 * tap on the offer wall.
 */
public class FullScreenOfferActivity extends Activity {
  /**
   * Run once after the offer is clicked; dropped when the screen is left without a click.
   */
  static Runnable finishCallback = null;
  /**
   * Replaces any callback set before; it stays until a click, Back or an empty offer list clears
   * it.
   */
  public static void setFinishCallback(Runnable runnable) {
    finishCallback = runnable;
  }

  private Offer offer;
  private Analytics analytics;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.adslib_full_screen_offer_activity);

    AvailableAds availableAds = IxnerenAds.get().getAvailableAds();
    // With no offer, the screen closes and the callback is cleared, so it cannot run on a later
    // click.
    if (availableAds.getFullScreenOfferIds().isEmpty()) {
      finish();
      finishCallback = null;
      return;
    }
    offer = availableAds.getOfferById(availableAds.getFullScreenOfferIds().get(0));

    analytics = Analytics.getInstance(this);
    analytics.sendAdsScreenView("FullScreenOfferActivity");
    analytics.sendAdsEvent("FullScreen", "Shown", offer.getId(), null);

    ImageView image = (ImageView) findViewById(R.id.fsImage);
    // After download, the full-screen URL holds a local file path, which decodeFile reads.
    image.setImageBitmap(BitmapFactory.decodeFile(offer.getFullScreenUrl()));
    image.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onOfferClicked();
      }
    });
  }

  private void onOfferClicked() {
    String referrer = AdsManager.buildReferrer("FullScreen", ActivityViews.getPackageName(this), null);
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getClickUrl() + referrer)));
    // Runs before finish and is then cleared, so it fires once.
    if (finishCallback != null) {
      finishCallback.run();
      finishCallback = null;
    }
    analytics.sendAdsEvent("FullScreen", "Clicked", offer.getId(), null);
    finish();
  }

  @Override
  public void onBackPressed() {
    finishCallback = null;
    super.onBackPressed();
  }
}
