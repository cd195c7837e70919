package com.ixneren.common.android;

/**
 * Vertical alignment of text within a span, see {@link TextPositioner}.
 */
public enum VerticalAlignment2 {
  TOP, CENTER, BOTTOM
}
