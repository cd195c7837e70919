// Stand-in: listener of the billing helper stand-in (IabHelper).
package com.ixneren.common.android.billing.inapp;

public interface OnPurchaseFinishedListener {
  void onPurchaseFinished(IabResult result, Purchase purchase);
}
