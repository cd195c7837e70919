/*
 * Stroke view subclass that adds three paints and traces a square or circle outline centred on the
 * origin. Callers pick the shape with setPaperShape, which defaults to SQUARE. buildShapePath then
 * writes the matching outline into a Path the caller supplies. Getters expose the paper,
 * touch-point and fill paints for drawing.
 */
package com.ixneren.common.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;

public class PaperView extends AnimatedStrokeView {
  
  private Paint paperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint touchPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint handFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private PaperShape paperShape = PaperShape.SQUARE;

  public PaperView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initStroke(context);
  }

  public PaperView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initStroke(context);
  }

  public PaperView(Context context) {
    super(context);
    initStroke(context);
  }
  
  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public PaperView(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    initStroke(context);
  }
  
  /**
   * This method is private, so it runs alongside the parent's initStroke rather than replacing it.
   * Super has already set up the parent's stroke paint before this runs.
   */
  private void initStroke(Context context) {    
    handFillPaint.setStyle(Style.FILL);
    handFillPaint.setColor(0xff555555);
    paperPaint.setStyle(Style.STROKE);
    paperPaint.setStrokeWidth(DensityUtils.dpToPx(context, 2.5f));
    paperPaint.setColor(0xffc8c8c8);
    
    touchPointPaint.setStyle(Style.FILL);
    touchPointPaint.setColor(0xffff4081);
  }
  
  public void setPaperShape(PaperShape paperShape) {
    this.paperShape = paperShape;
  }
  
  /**
   * The given path is reset first, so one Path object can be reused between calls. For a radius of
   * 10, the square runs from (-10,-10) to (10,10) and the circle has radius 10. Both are centred
   * at (0,0).
   */
  void buildShapePath(Path path, float radius) {
    path.reset();
    
    switch (paperShape) {
      case SQUARE:
        path.moveTo(-radius, -radius);
        path.lineTo(radius, -radius);
        path.lineTo(radius, radius);
        path.lineTo(-radius, radius);
        path.close();
        break;
      case CIRCLE:
        path.addCircle(0, 0, radius, Path.Direction.CCW);
        break;
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
  }

  public Paint getPaperPaint() {
    return paperPaint;
  }

  public Paint getTouchPointPaint() {
    return touchPointPaint;
  }

  public Paint getHandFillPaint() {
    return handFillPaint;
  }
  
}
