// Stand-in: the Play billing service behind the project's billing helper is not available here.
// Written from BillingHelper's calls. It sets up, reports an inventory without purchases and
// answers every purchase as not paid; like a service connection, each answer arrives later on the
// main thread. Only code among the tests (same package) may set paid.
package com.ixneren.common.android.billing.inapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {
  static final int RESPONSE_OK = 0;
  static final int RESPONSE_NOT_PAID = 1;

  /** Set only by tests: purchases are then answered paid and listed in later inventories. */
  static boolean paid;
  private static final Inventory owned = new Inventory();

  boolean setupDone;
  private boolean disposed;
  private final Handler handler = new Handler(Looper.getMainLooper());

  public IabHelper(Activity activity, String base64PublicKey) {
  }

  public void enableDebugLogging(boolean enable) {
  }

  public void startSetup(final OnSetupFinishedListener listener) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (disposed) return;
        setupDone = true;
        listener.onSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
      }
    });
  }

  public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
    if (!setupDone) throw new IllegalStateException("IabHelper is not set up.");
    final Inventory inventory = new Inventory();
    if (paid) inventory.purchaseMap.putAll(owned.purchaseMap);
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (!disposed) listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful."), inventory);
      }
    });
  }

  public void launchPurchaseFlow(Activity activity, final String sku, int requestCode, final OnPurchaseFinishedListener listener) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (!paid) {
          listener.onPurchaseFinished(new IabResult(RESPONSE_NOT_PAID, "Not paid."), null);
          return;
        }
        Purchase purchase = new Purchase("inapp", sku);
        owned.addPurchase(purchase);
        listener.onPurchaseFinished(new IabResult(RESPONSE_OK, "Success."), purchase);
      }
    });
  }

  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    return false;
  }

  public void dispose() {
    disposed = true;
    setupDone = false;
  }
}
