/*
 * Reports whether the Facebook SDK currently holds an access token.
 */
package com.ixneren.facebook;

import com.facebook.AccessToken;

/**
 * The user's Facebook session.
 */
public class FacebookSession {

  public static boolean isLoggedIn() {
    return AccessToken.getCurrentAccessToken() != null;
  }
}
