// Stand-in for the Facebook SDK's sign-in, a service that can't be had here; only the members the project calls.
package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's sign-in result; the stand-in never signs anyone in.
 */
public class LoginResult {
}
