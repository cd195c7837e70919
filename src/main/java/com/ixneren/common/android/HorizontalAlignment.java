package com.ixneren.common.android;

/**
 * Horizontal placement of an {@link AnchoredOverlay} relative to its anchor view.
 */
public enum HorizontalAlignment {
  INNER_LEFT, INNER_RIGHT, OUTER_LEFT, OUTER_RIGHT, CENTER_ON_LEFT, CENTER_ON_RIGHT, CENTER
}
