/*
 * Forwards the helper's inventory and purchase-success callbacks to the owning BillingActivity's
 * abstract methods. Purchase failures keep BillingHelper's logging default.
 */
package com.ixneren.common.android.billing.inapp;

class BillingActivityHelper extends BillingHelper {
  
  final BillingActivity billingActivity;
  
  BillingActivityHelper(BillingActivity billingActivity) {
    this.billingActivity =  billingActivity;
  }
  
  @Override
  public void onPurchaseSucceeded(Purchase info) {
    billingActivity.onPurchaseSucceeded(info);
  }
  @Override
  public void onInventoryReceived(IabResult result, Inventory inventory) {
    billingActivity.onInventoryReceived(result, inventory);
  }
  

}
