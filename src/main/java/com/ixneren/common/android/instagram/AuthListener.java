/*
 * Callbacks from the login dialog, carrying either the authorization code from the redirect or an
 * error description.
 */
package com.ixneren.common.android.instagram;

public interface AuthListener {
  void onAuthCodeReceived(String authCode);
  void onAuthError(String error);

}
