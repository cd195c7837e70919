/*
 * Base activity that runs in-app purchases through a BillingActivityHelper created in its
 * constructor. A subclass calls onCreateBilling from onCreate with its public key to start setup,
 * and calls purchase with a product id. It implements onInventoryReceived and onPurchaseSucceeded,
 * which the helper calls when the inventory query and the purchase flow finish. The lifecycle
 * overrides pass activity results, saved dialog state and disposal to the helper.
 */
package com.ixneren.common.android.billing.inapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixneren.common.android.Logger2;

public abstract class BillingActivity extends AppCompatActivity {
  private BillingHelper billingHelper;
  
  
  public BillingActivity() {
    super();
    
    billingHelper = new BillingActivityHelper(this);
  }
  
  /**
   * Calls AppCompatActivity.onCreate itself, so a subclass calls this in place of super.onCreate
   * and passes its key.
   */
  public void onCreateBilling(Bundle savedInstanceState, String base64PublicKey) {
    super.onCreate(savedInstanceState);
    billingHelper.startSetup(this, savedInstanceState, base64PublicKey);
  }
  
  
  /**
   * Reports whether IabHelper setup has finished, which is a different flag from the
   * billingSupported field that purchase checks.
   */
  public boolean isBillingSupported() {
    return billingHelper != null ? billingHelper.isBillingSupported() : false;
  }
  
  public void purchase(String productId) {
    billingHelper.purchase(productId);
  }
  
  public abstract void onInventoryReceived(IabResult result, Inventory inventory);
  
  public abstract void onPurchaseSucceeded(Purchase info);
  

  @Override
  protected void onStart() {
    if (billingHelper != null) {
        Logger2.logIfEnabled(billingHelper.isStarted(), "must call onCreate(bundle, base64publicKey) first.");
    }          
    super.onStart();
  }
  
  @Override
  protected void onStop() {
    super.onStop();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (billingHelper != null) billingHelper.handleActivityResult(requestCode, resultCode, data);
  }  
  
  @Override
  public void onDestroy() {
    if (billingHelper != null) billingHelper.dispose();    
    super.onDestroy();
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // Saves whether the purchase progress dialog is open, so setup can show it again when the
    // activity is recreated.
    if (billingHelper != null) billingHelper.saveDialogState(outState);
    super.onSaveInstanceState(outState);
  }
  
}
