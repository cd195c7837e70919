package com.ixneren.ads;

/**
 * The kinds of ads the programs show.
 */
public enum AdType {
  BANNER,
  NATIVE,
}
