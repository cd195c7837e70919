package com.ixneren.facebook;

/**
 * The Facebook read permissions an app asks for when the user signs in.
 */
public interface FacebookPermissions {
  String[] getPermissions();
}
