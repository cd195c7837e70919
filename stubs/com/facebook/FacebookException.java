// Stand-in for the Facebook SDK's sign-in, a service that can't be had here; only the members the project calls.
package com.facebook;

/**
 * Stand-in for the Facebook SDK's error.
 */
public class FacebookException extends RuntimeException {
  public FacebookException(String message) {
    super(message);
  }
}
