/*
 * Clears the helper's progressDialog whenever the dialog is dismissed, by any path, so the next
 * showProgressDialog call can create one.
 */
package com.ixneren.common.android.billing.inapp;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
  final BillingHelper helper;
  DialogDismissListener(BillingHelper helper) {
    this.helper = helper;
  }
  
  @Override
  public void onDismiss(DialogInterface dialog) {
    helper.progressDialog = null;
  }

}
