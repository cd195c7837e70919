/*
 * Holds the results of an inventory query in two maps: SKU details keyed by product id, and
 * purchases keyed by SKU. Adding a second entry with the same key replaces the first. Only package
 * code fills it, and callers check ownership with hasPurchase.
 */
package com.ixneren.common.android.billing.inapp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

  Map<String, SkuDetails> skuDetailsMap;
  Map<String, Purchase> purchaseMap;
  
  Inventory() {
    skuDetailsMap = new HashMap<String, SkuDetails>();
    purchaseMap = new HashMap<String, Purchase>();
  }
  
  void addSkuDetails(SkuDetails skuDetails) {
    skuDetailsMap.put(skuDetails.getProductId(), skuDetails);
  }
  
  void addPurchase(Purchase purchase) {
    purchaseMap.put(purchase.getSku(), purchase);
  }
  
  public boolean hasPurchase(String productId) {
    return purchaseMap.containsKey(productId);
  }
  
  /**
   * Collects the SKUs of owned purchases whose item type equals itemType, in HashMap iteration
   * order.
   */
  List<String> getPurchaseSkus(String itemType) {
    List<String> skus = new ArrayList<String>();
    
    for (Purchase purchase:purchaseMap.values()) {
      if (purchase.getItemType().equals(itemType)) skus.add(purchase.getSku());
    }
    
    return skus;
  }
  
}
