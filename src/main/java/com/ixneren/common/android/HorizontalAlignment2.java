package com.ixneren.common.android;

/**
 * Horizontal alignment of text within a span, see {@link TextPositioner}.
 */
public enum HorizontalAlignment2 {
  LEFT, CENTER, RIGHT
}
