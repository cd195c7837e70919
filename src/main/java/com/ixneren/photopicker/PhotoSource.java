package com.ixneren.photopicker;

/**
 * Order matters: ordinals are passed in intents, and NOT_SET is 0, the default for a missing
 * extra.
 */
public enum PhotoSource {
  NOT_SET,
  GALLERY,
  FACEBOOK,     // Facebook
  SEARCH,       // Image Search
  INSTAGRAM,    // Instagram
  FACES,        // Gallery which shows faces detected
  CUSTOM
}
