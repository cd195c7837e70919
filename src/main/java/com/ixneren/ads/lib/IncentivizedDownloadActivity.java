/*
 * Shows the first incentivized offer's icon, title and description, and turns a tap anywhere on
 * the content into a click. The click resolves the offer id to a package name and hands it to
 * trackInstallation. It then opens the click URL with a referrer. Analytics events are labelled by
 * episode rather than by offer.
 */
package com.ixneren.ads.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.Analytics;

/**
 * Offers an app to install in return for an episode (int extra "epi"). A tap records the offered
 * package, so its installation is noticed, and opens the offer's click URL.
 */
public class IncentivizedDownloadActivity extends Activity {
  private Offer offer;
  private String episode;
  private Analytics analytics;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.adslib_incentivized_download_activity);

    AvailableAds availableAds = IxnerenAds.get().getAvailableAds();
    // Without an offer, the screen closes before any field is set or view filled.
    if (availableAds.getIncentivizedOfferIds().isEmpty()) {
      finish();
      return;
    }
    offer = availableAds.getOfferById(availableAds.getIncentivizedOfferIds().get(0));
    // Extra 3 gives "Episode_3"; a missing extra gives "Episode_0".
    episode = "Episode_" + getIntent().getIntExtra("epi", 0);

    analytics = Analytics.getInstance(this);
    analytics.sendAdsScreenView("IncentivizedDownloadActivity");
    analytics.sendAdsEvent("IncentivizedOffer", "Shown", episode, null);

    ((ImageView) findViewById(R.id.appIcon))
        .setImageBitmap(BitmapFactory.decodeFile(offer.getImageUrl()));
    ((TextView) findViewById(R.id.appTitle)).setText(offer.getTitle());
    ((TextView) findViewById(R.id.appDesc)).setText(offer.getDescription());
    // The whole content frame, not only the icon, takes the tap.
    findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onOfferClicked();
      }
    });
  }

  private void onOfferClicked() {
    String packageName = offer.getId();
    // A leading dot is short for the prefix: ".foo" becomes "com.ixneren.foo".
    if (packageName.charAt(0) == '.') {
      packageName = "com.ixneren" + packageName;
    }
    // The package is tracked before the store opens and the screen finishes.
    IxnerenAds.get().trackInstallation(this, packageName);
    String referrer = AdsManager.buildReferrer("IncentivizedOffer", ActivityViews.getPackageName(this), null);
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getClickUrl() + referrer)));
    analytics.sendAdsEvent("IncentivizedOffer", "Clicked", episode, null);
    finish();
  }
}
