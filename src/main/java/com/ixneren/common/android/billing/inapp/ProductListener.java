/*
 * Keeps a reference to its BillingHelper and adds no methods.
 */
package com.ixneren.common.android.billing.inapp;

class ProductListener implements ProductCallback {
	final BillingHelper helper;
	ProductListener(BillingHelper helper) {
		this.helper = helper;
	}

}
