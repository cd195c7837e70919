/*
 * Clears the helper's progressDialog when the user cancels it, so saveDialogState reports it
 * closed and a new dialog can be created.
 */
package com.ixneren.common.android.billing.inapp;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
  final BillingHelper helper;
  DialogCancelListener(BillingHelper helper) {
    this.helper = helper;
  }
  
  @Override
  public void onCancel(DialogInterface dialog) {
    helper.progressDialog = null;
  }
}
