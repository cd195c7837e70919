package com.ixneren.common.android.instagram;

/**
 * The app's Instagram client settings, handed to the photo picker.
 */
public interface InstagramCredentials {
  String getClientId();
  String getClientSecret();
  String getRedirectUrl();
}
