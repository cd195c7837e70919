/*
 * Runs the in-app billing lifecycle for one activity around an IabHelper. startSetup must be
 * called first: it creates the IabHelper and starts setup with a SetupListener, which sets
 * billingSupported and queries the inventory through inventoryListener. purchase shows a progress
 * dialog and launches the purchase flow with purchaseListener, which dismisses that dialog when
 * the flow ends. Subclasses receive results through onInventoryReceived and onPurchaseSucceeded,
 * and the listener classes share the package-private iabHelper, billingSupported and
 * progressDialog fields.
 */
package com.ixneren.common.android.billing.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.RemoteLogger;
import com.ixneren.common.android.encryptedprefs.AesObfuscator;
import com.ixneren.common.android.encryptedprefs.ValidationException;

public abstract class BillingHelper {
	
	private boolean started;
	
	private Activity activity;
	IabHelper iabHelper;
	
	ProgressDialog progressDialog;
	private boolean cancelable;
	
	/**
	 * SetupListener sets this to true only after setup succeeds and the inventory query has
	 * started, and purchase refuses to run while it is false.
	 */
	boolean billingSupported;
	
	
	QueryInventoryFinishedListener inventoryListener = new InventoryListener(this);
	OnPurchaseFinishedListener purchaseListener = new PurchaseListener(this);
	ProductCallback productListener = new ProductListener(this);	
	
	  public void startSetup(Activity activity, Bundle savedInstanceState, String base64PublicKey) {
	    this.activity = activity;
	    started = true;
	    
	    // Shows the progress dialog again if saveDialogState recorded an open one, for example
	    // when the activity is recreated during a purchase.
	    if (savedInstanceState != null) {
	      if (savedInstanceState.getBoolean("purchaseDialogOpen")) showProgressDialog();
	    }
	
	    iabHelper = new IabHelper(activity, base64PublicKey);
	    iabHelper.enableDebugLogging(false);
	
	    Logger2.logError("IAP", "Starting setup.");
	    iabHelper.startSetup(new SetupListener(this));
	  }
	  
	  public boolean isStarted() {
	    return started;
	  }
	  
	  /**
	   * Reads the IabHelper's setupDone flag, and returns false before startSetup and after
	   * dispose has cleared iabHelper.
	   */
	  public boolean isBillingSupported() {	
		return iabHelper != null ? iabHelper.setupDone : false;
	  }
	  
	  public void purchase(String productId) {
	    Logger2.logIfEnabled(started, "must call onCreate(bundle, base64publicKey) first.");
	    
	    if (!billingSupported) {
	      showNoBillingDialog();
	      return;
	    }
	    
	    showProgressDialog();
	    AnalyticsFactory.getAnalytics().trackEventWithParams("iap3", "purchaseRequest");
	    
	    iabHelper.launchPurchaseFlow(activity, productId, 1007, purchaseListener);
	  }
	  
	  public abstract void onInventoryReceived(IabResult result, Inventory inventory);
	  
	  public abstract void onPurchaseSucceeded(Purchase info);
	  
	  public void onPurchaseFailed(IabResult result) {
	    Logger2.logError("IAP", "onProductPurchaseFailed: " + result);
	  }
	  
	  public void dispose() {
	    Logger2.logError("IAP", "Destroying helper.");
	    if (iabHelper != null) {
	      iabHelper.dispose();
	      // Setting the field to null lets PurchaseListener and SetupListener detect a disposed
	      // helper and stop.
	      iabHelper = null;
	    }    
	  }  


	  protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
	    if (iabHelper != null) iabHelper.handleActivityResult(requestCode, resultCode, data);
	  }

	  protected void saveDialogState(Bundle outState) {
	    // Records only whether a dialog object exists, under the key that startSetup reads back.
	    outState.putBoolean("purchaseDialogOpen", progressDialog != null);
	  }	  
	  
	  private void showProgressDialog() {
	    // The guard keeps at most one progress dialog, and the cancel and dismiss listeners clear
	    // the field so a later call can create a new one.
	    if (progressDialog == null) {
	      // cancelable is never assigned, so it is false here.
	      progressDialog = ProgressDialog.show(activity,
	          BillingStrings.pleaseWaitMessage,
	          BillingStrings.waitingForGoogleMessage,
	          true, cancelable);
	      progressDialog.setOnCancelListener(new DialogCancelListener(this));
	      progressDialog.setOnDismissListener(new DialogDismissListener(this));
	    }
	  }
	  
	  final void dismissProgressDialog() {
	    if (progressDialog != null) {
	      progressDialog.dismiss();
	      progressDialog = null;
	    }
	  } 
	  
	  private void showNoBillingDialog() {
	    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    builder.setTitle(BillingStrings.billingUnavailableTitle)
	           .setIcon(android.R.drawable.stat_sys_warning)
	           .setMessage(BillingStrings.billingUnavailableMessage)
	           .setCancelable(false)
	           .setPositiveButton(android.R.string.ok, null);
	    builder.show();
	  }

	  public static String deobfuscateKey(Context context, String obfuscatedKey, String packageName, String pubKeyStr) {
		    byte[] salt = new byte[20];
		    // pubKeyStr must encode to at least 20 bytes in the default charset, or arraycopy
		    // throws IndexOutOfBoundsException.
		    System.arraycopy(pubKeyStr.getBytes(), 0, salt, 0, 20);
		    AesObfuscator aesObfuscator = new AesObfuscator(salt, packageName, pubKeyStr);
		    
		    String billingKey = null;
		    
		    try {
				billingKey = aesObfuscator.unobfuscate(obfuscatedKey);
			} catch (ValidationException e) {
				RemoteLogger.logDeprecated("Can't unobfuscate key", e);
			}
		    
			return billingKey;
	  }

}
