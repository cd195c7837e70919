package com.ixneren.ads;

/**
 * Remote-config flags of the ads. Each holds a Facebook placement id; an empty value turns the
 * placement off.
 */
public enum FlagKey {
  FB_EXTENSIONS_LIST("fb_extensions_list"),
  FB_QUIZ_ACTIVITY("fb_quiz_activity"),
  ;

  private final String key;

  FlagKey(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }
}
