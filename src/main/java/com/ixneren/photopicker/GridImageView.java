package com.ixneren.photopicker;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A grid tile's image, drawn rotated by the MediaStore orientation of the photo it shows.
 */
public class GridImageView extends ImageView {
  private int rotateAngle;

  public GridImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setRotateAngle(int degrees) {
    if (rotateAngle != degrees) {
      rotateAngle = degrees;
      invalidate();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.save();
    canvas.rotate(rotateAngle, getWidth() / 2f, getHeight() / 2f);
    super.onDraw(canvas);
    canvas.restore();
  }
}
