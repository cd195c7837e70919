// Stand-in: the Play billing service is not available here. A purchase as the billing helper
// reports it; written from its callers.
package com.ixneren.common.android.billing.inapp;

public class Purchase {
  private final String itemType;
  private final String sku;

  Purchase(String itemType, String sku) {
    this.itemType = itemType;
    this.sku = sku;
  }

  public String getItemType() {
    return itemType;
  }

  public String getSku() {
    return sku;
  }

  public String getProductId() {
    return sku;
  }

  @Override
  public String toString() {
    return "Purchase:" + itemType + ":" + sku;
  }
}
