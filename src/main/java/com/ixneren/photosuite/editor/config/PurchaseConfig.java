package com.ixneren.photosuite.editor.config;

/**
 * The product's in-app purchase: the three parts of its obfuscated billing key, as
 * BillingHelper.deobfuscateKey takes them, and the product id of the ads removal.
 */
public interface PurchaseConfig {
	String getFirstKeyPart();
	String getSecondKeyPart();
	String getThirdKeyPart();
	String getRemoveAdsProductId();
}
