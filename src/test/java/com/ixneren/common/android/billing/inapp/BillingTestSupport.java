package com.ixneren.common.android.billing.inapp;

/**
 * For tests only: makes the billing stand-in answer purchases as paid (and list them in later
 * inventories), or unpaid again.
 */
public class BillingTestSupport {
  public static void setPaid(boolean paid) {
    IabHelper.paid = paid;
  }
}
