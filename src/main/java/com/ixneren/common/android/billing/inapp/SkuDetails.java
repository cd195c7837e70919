/*
 * Parses one product's JSON description. It keeps the raw string and the caller's item type
 * alongside productId, type, price, title and description read from the JSON.
 */
package com.ixneren.common.android.billing.inapp;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
  String itemType;
  String json;
  
  String productId;
  String type;
  String price;
  String title;
  String description;
  
  public SkuDetails(String inAppBillingBillingItemType, String json) throws JSONException {
    super();
    this.itemType = inAppBillingBillingItemType;
    this.json = json;
    
      // Invalid JSON throws JSONException, and a missing key becomes an empty string through
      // optString.
      JSONObject o = new JSONObject(json);
      productId = o.optString("productId");
      type = o.optString("type");
      price = o.optString("price");
      title = o.optString("title");
      description = o.optString("description");
  }


  public String getProductId() {
    return productId;
  }


  @Override
  public String toString() {
    return "SkuDetails:" + json;
  }
}
