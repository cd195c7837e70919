/*
 * Draws the round button of an AnchoredOverlay and repaints whenever its pressed state, colours,
 * icon or icon size change. It reads its owner's smallSize once, as the starting icon size, and
 * its overlaySize on every measure, so both decide how it looks.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The round button an {@link AnchoredOverlay} shows: a filled circle, in its pressed shade while
 * pressed, with the icon centred on it.
 */
class OverlayView extends View {
  private final AnchoredOverlay owner;
  private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final float margin;
  private int color = 0xff2fb2e2;
  private int pressedColor = 0xff1e88e5;
  private Drawable icon = null;
  private int iconSize;

  OverlayView(AnchoredOverlay owner, Context context) {
    super(context);
    this.owner = owner;
    this.iconSize = owner.smallSize;
    // The circle is inset from the view's smaller half-side by this 8 dp margin.
    this.margin = DensityUtils.dpToPx(context, 8);
    circlePaint.setStyle(Paint.Style.FILL);
    setClickable(true);
  }

  void setColors(int color, int pressedColor) {
    this.color = color;
    this.pressedColor = pressedColor;
    invalidate();
  }

  void setIconDrawable(Drawable icon) {
    this.icon = icon;
    invalidate();
  }

  void setIconSize(int iconSize) {
    this.iconSize = iconSize;
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Ignores the parent's measure specs and is always a square of the owner's overlay size.
    setMeasuredDimension(owner.overlaySize, owner.overlaySize);
  }

  @Override
  protected void drawableStateChanged() {
    // Pressing and releasing change the drawable state, and invalidating makes onDraw repaint in
    // the matching shade.
    super.drawableStateChanged();
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float cx = getWidth() / 2f;
    float cy = getHeight() / 2f;
    circlePaint.setColor(isPressed() ? pressedColor : color);
    canvas.drawCircle(cx, cy, Math.min(cx, cy) - margin, circlePaint);
    if (icon != null) {
      // Centres the icon as an iconSize square; a 48 px view with a 24 px icon gets bounds from 12
      // to 36 on both axes.
      int half = iconSize / 2;
      icon.setBounds((int) cx - half, (int) cy - half, (int) cx - half + iconSize, (int) cy - half + iconSize);
      icon.draw(canvas);
    }
  }
}
