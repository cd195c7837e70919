/*
 * Text for BillingHelper's billing-unavailable alert and its purchase progress dialog. The fields
 * are non-final and are read each time a dialog is built, so assigning them earlier changes the
 * text.
 */
package com.ixneren.common.android.billing.inapp;

public class BillingStrings {

  public static String billingUnavailableTitle = "Can't make purchases";
  public static String billingUnavailableMessage = "The Play billing service is not available at this time. You can continue to use this app but you won't be able to make purchases.";
  public static String pleaseWaitMessage = "Please wait...";
  public static String waitingForGoogleMessage = "Waiting for Google Play's Response...";
}
