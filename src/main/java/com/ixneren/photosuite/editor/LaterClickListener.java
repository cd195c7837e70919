/*
 * Dismisses the promo dialog without confirming, so its onDismiss tracks a rejection.
 */
package com.ixneren.photosuite.editor;

import android.content.DialogInterface;

class LaterClickListener implements DialogInterface.OnClickListener {
  final GamesPromoDialog dialog;
  
  LaterClickListener(GamesPromoDialog dialog) {
    this.dialog = dialog;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which) {
    this.dialog.dismiss();
  }
}
