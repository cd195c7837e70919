// Stand-in: callback type of the billing helper stand-in; its callers implement no method.
package com.ixneren.common.android.billing.inapp;

public interface ProductCallback {
}
