package com.ixneren.common.android.encryptedprefs;

public class ValidationException extends Exception {

  public ValidationException() { }

  public ValidationException(String s) { super(s); }
}
