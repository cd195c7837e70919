/*
 * Builds the Intent that starts PhotoPickerActivity, with each setter adding one extra under a key
 * that PickerParams reads back. Setters can be called in any order. getIntent returns the same
 * Intent instance, so setters called after it still change that Intent.
 */
package com.ixneren.photopicker;

import android.content.Context;
import android.content.Intent;

import com.ixneren.common.android.instagram.InstagramCredentials;
import com.ixneren.facebook.FacebookPermissions;
import com.ixneren.facedetection.FaceDatabase;

public class PhotoPickerIntentBuilder {
	

  private Intent intent;

  public PhotoPickerIntentBuilder(Context context) {
	  intent = new Intent(context, PhotoPickerActivity.class);
  }


  public void setInitialQuery(String initialQuery) {
    intent.putExtra("com.ixneren.photopicker.et", initialQuery);
  }

  /**
   * Sets both the minimum and the maximum to 1; without them PickerParams falls back to 0 and
   * Integer.MAX_VALUE.
   */
  public void setSingleSelection() {
	  intent.putExtra("com.ixneren.photopicker.emni", 1);
	  intent.putExtra("com.ixneren.photopicker.exni", 1);
  }
  
  public void setFacebookPermissions(FacebookPermissions permissions) {
	  intent.putExtra("com.ixneren.photopicker.efbp", permissions.getPermissions());
  }
  
  /**
   * The boolean flag is read as hasInstagramCredentials, and the three strings become the
   * arguments InstagramPickerFragment passes to InstagramClient.
   */
  public void setInstagramCredentials(InstagramCredentials credentials) {
	  intent.putExtra("com.ixneren.photopicker.eie0", true);
	  intent.putExtra("com.ixneren.photopicker.eicid1", credentials.getClientId());
	  intent.putExtra("com.ixneren.photopicker.eisi2", credentials.getClientSecret());
	  intent.putExtra("com.ixneren.photopicker.eicu3", credentials.getRedirectUrl());
  }
  
  public void setAutoSelectAll() {
	  intent.putExtra("com.ixneren.photopicker.isa", true);
  }
  
  public void setInitialFolder(String folder) {
	  intent.putExtra("com.ixneren.photopicker.elbpfsi", folder);
  }
  

  public void hideInstagramLogin() {
    intent.putExtra("com.ixneren.photopicker.esfiianins", false);
  }
  
  
  /**
   * Stored as an ordinal and turned back through PhotoSource.values(), so both sides depend on the
   * same enum order.
   */
  public void setSource(PhotoSource source) {
    intent.putExtra("com.ixneren.photopicker.eist", source.ordinal());
  }


  /**
   * PickerParams reads the custom base URL and title only when this id is present.
   */
  public void setCustomId(String customId) {
    intent.putExtra("com.ixneren.photopicker.eciid", customId);
  }
  
  public void setCustomTitle(String customTitle) {
    intent.putExtra("com.ixneren.photopicker.ecitn", customTitle);
  }
  
  public void setCustomBaseUrl(String baseUrl) {
    intent.putExtra("com.ixneren.photopicker.ecibu", baseUrl);
  }
  
  /**
   * Try to activate faces album
   * @param enabled whether face detection is requested
   * @return true if was able to enable, false if not
   */
  public boolean setFaceDetectionEnabled(boolean enabled) {
    // Example: enabled is true but no face database exists on disk, so false is stored and
    // returned. If this method is never called, PickerParams defaults the flag to true.
    boolean canEnable = (FaceDatabase.getInstance2().existsOnDisk());
    boolean wasEnabled = enabled && canEnable;
    intent.putExtra("com.ixneren.photopicker.fdbp", wasEnabled);
    return wasEnabled;
  }

  public Intent getIntent() {
    return intent;
  }

}
