/*
 * Unpacks the photo picker's launch Intent extras into plain fields, with a default for each
 * missing extra. A null Intent leaves every field at its Java default, so source is null as well.
 * The keys match those written by PhotoPickerIntentBuilder.
 */
package com.ixneren.photopicker;

import android.content.Intent;

import java.util.ArrayList;

/**
 * A wrapper for the photo picker intent parameters
 */
class PickerParams {
  
  String initialQuery;
  

  int minImages;
  int maxImages;

  // Facebook settings
  boolean allowFacebook;
  String[] facebookPermissions;

  // Instagram settings
  String instagramClientId;
  String instagramClientSecret;
  String instagramRedirectUrl;

  // Face Detection settings
  boolean faceDetectionEnabled;
  
  boolean autoSelectAll;
  
  ArrayList<String> preselectedImageIds;
  
  String initialFolderPath;
  
  /**
   * Not filled from the Intent here; PickerPagerAdapter passes it to the faces tab.
   */
  String selectedFolder;
  
  boolean hasInstagramCredentials;
  boolean showInstagramLogin;

  boolean faceAlbumsDisabled;
  
  PhotoSource source;
  
  String customId;
  public String customBaseUrl;
  public String customTitle;
  
  public boolean hasCustomSource = false;
  
  public PickerParams(Intent intent) {
    if (intent != null) {
      initialQuery = intent.getStringExtra("com.ixneren.photopicker.et");
      
      // With no limits set, the range runs from 0 to Integer.MAX_VALUE.
      minImages = intent.getIntExtra("com.ixneren.photopicker.emni", 0);
      maxImages = intent.getIntExtra("com.ixneren.photopicker.exni", Integer.MAX_VALUE);

      // Facebook and face detection default to true when their extra is absent; the other flags
      // default to false.
      allowFacebook = intent.getBooleanExtra("com.ixneren.photopicker.esfiianifb", true);
      autoSelectAll = intent.getBooleanExtra("com.ixneren.photopicker.isa", false);

      hasInstagramCredentials = intent.getBooleanExtra("com.ixneren.photopicker.eie0", false);
      showInstagramLogin = intent.getBooleanExtra("com.ixneren.photopicker.esfiianins", false);
      instagramClientId = intent.getStringExtra("com.ixneren.photopicker.eicid1");
      instagramClientSecret = intent.getStringExtra("com.ixneren.photopicker.eisi2");
      instagramRedirectUrl = intent.getStringExtra("com.ixneren.photopicker.eicu3");
      
      // A missing extra gives ordinal 0, which is NOT_SET; a stored int outside the enum's range
      // throws ArrayIndexOutOfBoundsException.
      source = PhotoSource.values()[intent.getIntExtra("com.ixneren.photopicker.eist", 0)];
      
      preselectedImageIds = intent.getStringArrayListExtra("com.ixneren.photopicker.epsi");
      initialFolderPath = intent.getStringExtra("com.ixneren.photopicker.elbpfsi");
      
      facebookPermissions = intent.getStringArrayExtra("com.ixneren.photopicker.efbp");
      faceDetectionEnabled = intent.getBooleanExtra("com.ixneren.photopicker.fdbp", true);
      
      faceAlbumsDisabled = intent.getBooleanExtra("com.ixneren.photopicker.dfa", false);
      customId = intent.getStringExtra("com.ixneren.photopicker.eciid");
      // The custom id alone marks a custom source; without it, the base URL and title stay null
      // even if they were sent.
      if (customId != null) {
        hasCustomSource = true;
        customBaseUrl = intent.getStringExtra("com.ixneren.photopicker.ecibu");
        customTitle = intent.getStringExtra("com.ixneren.photopicker.ecitn");
      }
    }
  }
}
