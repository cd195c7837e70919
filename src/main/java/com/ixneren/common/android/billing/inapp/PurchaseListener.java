/*
 * Handles the end of a purchase flow started by BillingHelper.purchase. It logs the result and
 * reports it to analytics, then calls onPurchaseFailed or onPurchaseSucceeded and closes the
 * progress dialog.
 */
package com.ixneren.common.android.billing.inapp;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.Logger2;

	// Callback for when a purchase is finished
    class PurchaseListener implements OnPurchaseFinishedListener {
    	final BillingHelper helper;
    	PurchaseListener(BillingHelper helper) {
    		this.helper = helper;
    	}
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {
        	// dispose sets iabHelper to null, so a result that arrives afterwards is logged and
        	// dropped without any callback or dialog change.
        	if (helper.iabHelper == null) {
        		Logger2.logError2("IAP", "Purchase finished: " + result + ", purchase: " + purchase + " but iabHelper already disposed!");
        		return;
        	}
        	
            Logger2.logError("IAP", "Purchase finished: " + result + ", purchase: " + purchase);
            AnalyticsFactory.getAnalytics().trackEventWithParams("iap3", result.toString());

            if (result.isFailure()) {
                Logger2.logError2("IAP", "Error purchasing: " + result);
                helper.onPurchaseFailed(result);
                // On both paths the dialog is dismissed only after the callback has run.
                helper.dismissProgressDialog();
                return;
            }
            
            Logger2.logError("IAP", "Purchase successful.");
            helper.onPurchaseSucceeded(purchase);

            helper.dismissProgressDialog();
        }
    }
