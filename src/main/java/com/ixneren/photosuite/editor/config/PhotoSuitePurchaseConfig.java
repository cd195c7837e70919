package com.ixneren.photosuite.editor.config;

/**
 * The photo suite's purchase. No billing key ships with this build: the obfuscated key is empty,
 * so deobfuscateKey logs the failure and returns null.
 */
public class PhotoSuitePurchaseConfig implements PurchaseConfig {
	@Override
	public String getFirstKeyPart() {
		return "";
	}

	@Override
	public String getSecondKeyPart() {
		return "com.ixneren.photosuite";
	}

	/**
	 * The salt is read from the first 20 bytes of this part.
	 */
	@Override
	public String getThirdKeyPart() {
		return "photosuite_billing_key_salt";
	}

	@Override
	public String getRemoveAdsProductId() {
		return "remove_ads";
	}
}
