// Stand-in: listener of the billing helper stand-in (IabHelper).
package com.ixneren.common.android.billing.inapp;

public interface QueryInventoryFinishedListener {
  void onQueryInventoryFinished(IabResult result, Inventory inventory);
}
