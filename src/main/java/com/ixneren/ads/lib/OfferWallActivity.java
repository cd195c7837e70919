/*
 * Shows the offer wall as a list of the offer ids in IxnerenAds' current AvailableAds and sends
 * Analytics events for each offer shown and clicked. A click opens the offer's click URL with a
 * referrer from AdsManager.buildReferrer, shows a progress dialog until the activity pauses and
 * runs the static finishCallback once. The callback is cleared without running when there are no
 * offers or when the progress dialog is cancelled.
 */
package com.ixneren.ads.lib;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.Analytics;
import com.ixneren.common.android.Logger2;

import java.util.List;

public class OfferWallActivity extends ListActivity {
  private Dialog progressDialog;
  
  /**
   * Static, so every instance shares it and it must be set before the activity starts;
   * IxnerenAds.showOfferWall sets it.
   */
  static Runnable finishCallback = null;
  public static void setFinishCallback(Runnable runnable) {
    finishCallback = runnable;
  }

  AvailableAds availableAds;
  private String offerwallName;
  private Analytics analytics;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.adslib_offer_wall_activity);

    analytics = Analytics.getInstance(this);
    analytics.sendAdsScreenView("OfferWallActivity");
    // IxnerenAds.get() returns null unless initApp has run.
    availableAds = IxnerenAds.get().getAvailableAds();
    List<String> offerIds = availableAds.getOfferwallOfferIds();

    if (offerIds==null || offerIds.isEmpty()) {
      Logger2.logInfo("We don't call this avtivity if we have not offers.");
      finish();
      finishCallback = null;
      return;
    }

    OfferWallAdapter arrayAdapter = new OfferWallAdapter(this, this, 
        R.layout.adslib_offer_wall_list_item, offerIds);
    
    for (String offerId : offerIds) {
      analytics.sendAdsEvent("Offer", "Shown", offerId, null);
    }
    setListAdapter(arrayAdapter);
    offerwallName = availableAds.getOfferwallName();
    analytics.sendAdsEvent("OfferWall", "Shown", offerwallName, null);
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    showProgress();
    // The position indexes the same offerwall id list the adapter was built from, and it also
    // becomes utm_content. Position 0 adds "%26utm_content%3D0" to the referrer.
    String offerId = availableAds.getOfferwallOfferIds().get(position);
    Offer offer = availableAds.getOfferById(offerId);
    String referrer = AdsManager.buildReferrer("Offer", ActivityViews.getPackageName(this), position);
    String url = offer.getClickUrl() + referrer;

    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    if (finishCallback != null) {
      finishCallback.run();
      // Cleared after running, so the callback fires at most once per setFinishCallback.
      finishCallback = null;
    }

    analytics.sendAdsEvent("Offer", "Clicked", offer.getId(), null);
    analytics.sendAdsEvent("Offer", "ClickedPosition", "Position_" + position, null);
    analytics.sendAdsEvent("OfferWall", "Clicked", offerwallName, null);
  }

  private void showProgress() {
    LayoutInflater inflater = (LayoutInflater) this
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
    final Dialog dialog = new Dialog(this, R.style.NoTitleDialog);
    dialog.setContentView(inflater.inflate(R.layout.adslib_progress_dialog, null));
    // Cancelling the progress dialog ends the activity without running the callback.
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        setResult(RESULT_CANCELED);
        finishCallback = null;
        OfferWallActivity.this.finish();
      }
    });
    this.progressDialog = dialog;

    dialog.show();
  }

  private void dismissProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // dismissProgress nulls the field, so later pauses do nothing and no dialog is left showing
    // once the activity is in the background.
    dismissProgress();
  }

}
