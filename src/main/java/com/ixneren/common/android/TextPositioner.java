package com.ixneren.common.android;

import android.graphics.Paint;

/**
 * Positions text drawn with {@link android.graphics.Canvas#drawText} inside a span.
 */
public class TextPositioner {

  /**
   * The x to pass to drawText so the text sits at the given alignment between left and right.
   */
  public static float getTextX(float left, float right, HorizontalAlignment2 alignment, Paint paint, String text) {
    float width = paint.measureText(text);
    switch (alignment) {
      case LEFT:
        return left;
      case RIGHT:
        return right - width;
      default:
        return (left + right) / 2 - width / 2;
    }
  }

  /**
   * The baseline y so the text sits at the given alignment between top and bottom.
   */
  public static float getTextY(float top, float bottom, VerticalAlignment2 alignment, Paint paint) {
    switch (alignment) {
      case TOP:
        return top - paint.ascent();
      case BOTTOM:
        return bottom - paint.descent();
      default:
        return (top + bottom) / 2 - (paint.ascent() + paint.descent()) / 2;
    }
  }

  /**
   * Shrinks the paint's text size until the text is no wider than maxWidth.
   */
  public static void fitTextSize(Paint paint, String text, float maxWidth) {
    while (paint.getTextSize() > 1 && paint.measureText(text) > maxWidth) {
      paint.setTextSize(paint.getTextSize() - 1);
    }
  }
}
