package com.ixneren.common.android.encryptedprefs;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with a key derived (PBKDF2) from the package name and secret with the salt; the salt's
 * first 16 bytes are the IV. A check prefix in the plain text tells a value made with another
 * salt, package or secret.
 */
public class AesObfuscator implements Obfuscator {
  /**
   * This prefix is the same for every instance, so only the key and IV decide whether a stored
   * value decrypts to text that starts with it.
   */
  private static final String CHECK = AesObfuscator.class.getName() + "|";

  private final SecretKeySpec key;
  private final IvParameterSpec iv;

  public AesObfuscator(byte[] salt, String packageName, String secret) {
    try {
      SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
      // The password is packageName followed by secret, run through 1024 iterations with a 256-bit
      // output, so the cipher is AES-256.
      PBEKeySpec spec = new PBEKeySpec((packageName + secret).toCharArray(), salt, 1024, 256);
      key = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("Can't make the obfuscation key", e);
    }
    // The salt must be at least 16 bytes long, or IvParameterSpec throws IllegalArgumentException
    // from this constructor.
    iv = new IvParameterSpec(salt, 0, 16);
  }

  @Override
  public String obfuscate(String original) {
    if (original == null) {
      return null;
    }
    try {
      // UTF-8 keeps non-ASCII values intact through the round trip.
      byte[] plain = (CHECK + original).getBytes(StandardCharsets.UTF_8);
      return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain), Base64.NO_WRAP);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException("Can't obfuscate", e);
    }
  }

  @Override
  public String unobfuscate(String obfuscated) throws ValidationException {
    if (obfuscated == null) {
      return null;
    }
    String plain;
    try {
      // Malformed Base64 throws IllegalArgumentException and bad padding throws from doFinal; both
      // are reported as ValidationException.
      plain = new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(obfuscated, Base64.NO_WRAP)),
          StandardCharsets.UTF_8);
    } catch (IllegalArgumentException | GeneralSecurityException e) {
      throw new ValidationException(e.getMessage());
    }
    if (!plain.startsWith(CHECK)) {
      throw new ValidationException("Check failed: " + obfuscated);
    }
    return plain.substring(CHECK.length());
  }

  /**
   * A fresh Cipher is made per call because a Cipher holds state between init and doFinal.
   */
  private Cipher cipher(int mode) throws GeneralSecurityException {
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(mode, key, iv);
    return cipher;
  }
}
