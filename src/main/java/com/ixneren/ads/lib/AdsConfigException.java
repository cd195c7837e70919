/*
 * Checked exception AdsConfigLoader throws when the configuration text cannot be parsed.
 */
package com.ixneren.ads.lib;

public class AdsConfigException extends Exception {
  public AdsConfigException(String message) {
    super(message);
  }
}
