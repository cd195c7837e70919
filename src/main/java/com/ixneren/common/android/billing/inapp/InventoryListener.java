/*
 * Handles the inventory query started by SetupListener. A failed result is only logged, so the
 * helper's onInventoryReceived, and through BillingActivityHelper the activity's, is called only
 * on success.
 */
package com.ixneren.common.android.billing.inapp;

import com.ixneren.common.android.Logger2;

    	// Listener that's called when we finish querying the items and subscriptions we own
        class InventoryListener implements QueryInventoryFinishedListener {
            final BillingHelper helper;
            
            InventoryListener(BillingHelper helper) {
            	this.helper = helper;
            }
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Logger2.logError("IAP", "Query inventory finished.");

                // Is it a failure?
                if (result.isFailure()) {
                	Logger2.logError2("IAP", "Failed to query inventory: " + result);
                    // Returning here means no callback reports a failed query to subclasses.
                    return;
                }

                Logger2.logError("IAP", "Query inventory was successful.");
                
                helper.onInventoryReceived(result, inventory);

            }
        }
