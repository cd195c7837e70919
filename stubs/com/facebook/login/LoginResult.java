package com.facebook.login;

/**
 * Stand-in for the Facebook SDK's sign-in result; the stand-in never signs anyone in.
 */
public class LoginResult {
}
