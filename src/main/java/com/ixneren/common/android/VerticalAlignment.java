package com.ixneren.common.android;

/**
 * Vertical placement of an {@link AnchoredOverlay} relative to its anchor view.
 */
public enum VerticalAlignment {
  INNER_TOP, INNER_BOTTOM, OUTER_TOP, OUTER_BOTTOM, CENTER_ON_TOP, CENTER_ON_BOTTOM, CENTER
}
