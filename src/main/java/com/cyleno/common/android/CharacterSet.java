/*
 * Alphabets for RandomStringGenerator; NO_AMBIGIOUS leaves out 0, 1, j, l and U, and DIGITS holds
 * only 0 to 9.
 */
package com.cyleno.common.android;

public enum CharacterSet
{
  ALPHANUMERIC("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"),
  WITH_SPECIAL("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ!@#$%^&*()_+=-"),
  NO_AMBIGIOUS("23456789abcdefghikmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTVWXYZ"),
  DIGITS("0123456789"),
  ;

  private String characters;

  CharacterSet(String characters)
  {
    this.characters = characters;
  }

  public String getCharacters()
  {
    return characters;
  }
}
