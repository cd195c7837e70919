/*
 * Base view that keeps a white, anti-aliased stroke paint and an animation start time for
 * subclasses to draw with, but draws nothing itself. Each size change resets the start time to
 * zero. The next onDraw then sets it to half a second after that draw, so getAnimationStartTime
 * gives one fixed moment per layout size.
 */
package com.ixneren.common.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedStrokeView extends View {

  private Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private float strokeWidth;
  private long animationStartTime;  // 0 until the first draw after a size change
  
  public AnimatedStrokeView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initStroke(context);
  }

  public AnimatedStrokeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initStroke(context);
  }

  public AnimatedStrokeView(Context context) {
    super(context);
    initStroke(context);
  }
  
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public AnimatedStrokeView(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initStroke(context);
  }
  
  /**
   * Every constructor calls this, so the paint is ready before the first draw.
   */
  private void initStroke(Context context) {
    strokeWidth = DensityUtils.dpToPx(context, 2);
    strokePaint.setColor(Color.WHITE);
    strokePaint.setStyle(Style.STROKE);
    strokePaint.setStrokeWidth(strokeWidth);  
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    this.animationStartTime = 0;
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Zero marks the unset state. For example, the first draw at time T after a resize stores T +
    // 500, and later draws keep that value until the next size change.
    if (animationStartTime == 0) {
      animationStartTime = System.currentTimeMillis() + 500;
    }
  }

  protected long getAnimationStartTime() {
    return animationStartTime;
  }

  protected Paint getStrokePaint() {
    return strokePaint;
  }
  
}
