// Stand-in for the Facebook SDK's sign-in, a service that can't be had here; only the members the project calls.
package com.facebook;

/**
 * Stand-in for the Facebook SDK's access token. Facebook sign-in is a service that can't be had
 * here, so nobody is ever signed in.
 */
public final class AccessToken {

  public static AccessToken getCurrentAccessToken() {
    return null;
  }
}
