/*
 * Draws a bold white tip line centred near the top and a down-arrow bitmap at the bottom, both
 * bobbing together on a 1400 ms cycle. setTip supplies the text and the arrow's horizontal centre
 * and triggers a redraw; onDraw calls invalidate at its end, so frames keep coming until the text
 * is null or the view has no size.
 */
package com.ixneren.talkingfriends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ixneren.common.android.HorizontalAlignment2;
import com.ixneren.common.android.TextPositioner;
import com.ixneren.common.android.VerticalAlignment2;
import com.ixneren.common.geometry.Interpolator2;

public class ToolbarTip extends View {

  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private String text = null;
  private Bitmap arrowBitmap = null;
  private int arrowX;

  public ToolbarTip(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    paint.setColor(Color.WHITE);
    paint.setTypeface(Typeface.DEFAULT_BOLD);
  }
  
  public void setTip(String tip, int arrowX) {
    this.text = tip;
    this.arrowX = arrowX;
    invalidate();
  }
  
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    if (w == 0 || h == 0) {
      return;
    }
    // Text size tracks the view height: 200 px tall gives 50 px text.
    float textHeight = 0.25f*h;
    
    paint.setTextSize(textHeight);
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    
    int width = this.getWidth();
    int height = this.getHeight();
    
    if (width == 0 || height == 0 || text == null) {
      return;
    }
    
    long cycleLen = 1400;
    long currentTime = System.currentTimeMillis();
    float xi = Interpolator2.remap(0, cycleLen, currentTime%cycleLen, 0, 2);
    // Folds xi so it rises to 1 and comes back down: xi 0.5 and xi 1.5 both give 0.5, making a
    // triangle wave.
    float offsetPerc = (xi > 1 ? 2-xi : xi);
    
    // The bob lifts by at most 5% of the height, e.g. 5 px on a 100 px view.
    float bounceOffset = 0.05f*height;
    float yOffset = offsetPerc * bounceOffset;
    
    float startY = 0.2f*height;
    float x = TextPositioner.getTextX(0, width, HorizontalAlignment2.CENTER, paint, text);
    float y = TextPositioner.getTextY(startY, height, VerticalAlignment2.TOP, paint);    
    canvas.drawText(text, x , y - yOffset, paint);
    
    // Decoded on first draw and reused afterwards.
    if (arrowBitmap == null) {
      arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tip_arrow_down);
    }
    
    float arrowX = this.arrowX - arrowBitmap.getWidth()/2;
    float arrowY = height - arrowBitmap.getHeight();
    canvas.drawBitmap(arrowBitmap, arrowX, arrowY - yOffset, null);
    
    invalidate();
  }
}
