package com.ixneren.common.android;

/**
 * Interface for object identifiable by a string key.
 */
public interface Keyed {
  /**
   * Keyed items are stored as the tags of grid cells in SectionedImageGridAdapter.
   */
  String getKey();
}
