package com.ixneren.common.android.billing.inapp;

import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;

/** Called when billing setup finishes; starts the inventory query on success. */
class SetupListener implements OnSetupFinishedListener {
	final BillingHelper helper;
	
	SetupListener(BillingHelper billingHelper) {
		this.helper = billingHelper;
	}
    @Override
    public void onSetupFinished(IabResult result) {
        Logger2.logError("IAP", "Setup finished.");

        if (result.isFailure()) {
          Logger2.logError2("IAP", "Problem setting up in-app billing: " + result);
          helper.billingSupported = false;
          return;
        }

        if (helper.iabHelper == null) {
          Logger2.logError("IAP", "IAP disposed, doing nothing.");
          return;
        }

        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        Logger2.logError("IAP", "Setup successful. Querying inventory.");
        try {
			// If the query throws, billingSupported is not set true and purchases show the
			// no-billing dialog.
			helper.iabHelper.queryInventoryAsync(helper.inventoryListener);
			helper.billingSupported = true;
		} catch (IllegalStateException e) {
			Logger2.logError2("Error querying inventory: " + e.getMessage());
			Logger.getSink().logError(e);
		}
        
    }

}
