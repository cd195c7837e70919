/*
 * Dimming layer tied to a SlidingPanel that paints its whole bounds in one translucent fill.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

class ScrimView extends View {
  final SlidingPanel panel;
  private Paint scrimPaint = new Paint();

  public ScrimView(SlidingPanel panel, Context context) {
    super(context);
    this.panel = panel;

    setClickable(true); // prevents passing clicks through to the views below

    // Black at alpha 0x80, about half opacity.
    scrimPaint.setColor(0x80000000);
    scrimPaint.setStyle(Paint.Style.FILL);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.drawRect(0, 0, getWidth(), getHeight(), scrimPaint);
  }
}
