package com.ixneren.common.android.encryptedprefs;

/**
 * Turns stored preference values into text that can't be read or changed unnoticed, and back.
 */
public interface Obfuscator {

  /**
   * Returns null for a null value, so storing it removes the key.
   */
  String obfuscate(String original);

  /**
   * Throws ValidationException for text that was not made by this obfuscator with the same salt,
   * package and secret.
   */
  String unobfuscate(String obfuscated) throws ValidationException;
}
