/*
 * Show button of the promo dialog. It sets confirmed first, so the dismissal inside openEditTab is
 * not tracked as a rejection, then logs confirmation and opens the tab.
 */
package com.ixneren.photosuite.editor;

import android.content.DialogInterface;

import com.ixneren.common.android.AnalyticsFactory;

class ShowClickListener implements DialogInterface.OnClickListener {
  final GamesPromoDialog dialog;
  
  ShowClickListener(GamesPromoDialog dialog) {
    this.dialog = dialog;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.dialog.confirmed = true;
    AnalyticsFactory.getAnalytics().trackEventWithParams("gamesPromoDialog", new String[]{"dialogConfirmed"});
    this.dialog.openEditTab();
  }
}
