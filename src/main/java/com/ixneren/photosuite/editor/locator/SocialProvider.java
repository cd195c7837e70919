/*
 * Hands out a Facebook permissions object and an Instagram credentials object.
 */
package com.ixneren.photosuite.editor.locator;

public interface SocialProvider {
	com.ixneren.facebook.FacebookPermissions getContentProvider();
	com.ixneren.common.android.instagram.InstagramCredentials getInstagramProvider();
}
