/*
 * Static holder for the SocialProvider, set with setSocial and read with getSocial.
 */
package com.ixneren.photosuite.editor.locator;

public class SocialLocator {
	private static SocialProvider social;
	
	public static SocialProvider getSocial() {
		return social;
	}

	public static void setSocial(SocialProvider social) {
		SocialLocator.social = social;
	}
}
