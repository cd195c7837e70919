/*
 * Receives the login outcome: success, or failure with an error message from the token exchange or
 * the dialog.
 */
package com.ixneren.common.android.instagram;

public interface LoginListener {

  void onLoginSuccess();
  void onLoginFailure(String errorMessage);

}
