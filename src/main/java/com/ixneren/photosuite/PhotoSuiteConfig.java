package com.ixneren.photosuite;

/**
 * Product switches of the photo suite: which optional features this build offers.
 */
public class PhotoSuiteConfig {
  /**
   * The photo suite makes no movies, so the movie settings stay hidden.
   */
  public static boolean isMoviesEnabled() {
    return false;
  }

  public static boolean isAcceleratedRenderingEnabled() {
    return false;
  }

  /** Removing the movie banner is part of the remove-ads purchase. */
  public static boolean isMovieBannerRemovalPaid() {
    return true;
  }

  /**
   * The picker offers Instagram with the suite's placeholder client credentials (AppInitializer).
   */
  public static boolean isInstagramEnabled() {
    return true;
  }

  public static boolean isShareWithUsEnabled() {
    return true;
  }
}
