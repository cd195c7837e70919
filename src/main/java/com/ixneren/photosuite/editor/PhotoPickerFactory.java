/*
 * Returns a photo picker builder with auto-select-all and Facebook permissions from the social
 * locator. When the config enables Instagram, it also sets Instagram credentials and hides the
 * Instagram login. The caller builds and launches the intent.
 */
package com.ixneren.photosuite.editor;

import android.content.Context;

import com.ixneren.photopicker.PhotoPickerIntentBuilder;
import com.ixneren.photosuite.PhotoSuiteConfig;
import com.ixneren.photosuite.editor.locator.SocialLocator;

public class PhotoPickerFactory {
  public static PhotoPickerIntentBuilder create(Context context) {
    PhotoPickerIntentBuilder builder = new PhotoPickerIntentBuilder(context);

    builder.setAutoSelectAll();
    builder.setFacebookPermissions(SocialLocator.getSocial().getContentProvider());
    if (PhotoSuiteConfig.isInstagramEnabled()){
      builder.hideInstagramLogin();
      builder.setInstagramCredentials(SocialLocator.getSocial().getInstagramProvider());
    }
    return builder;
  }
}
