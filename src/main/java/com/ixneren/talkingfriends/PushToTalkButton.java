/*
 * Draws a round push-to-talk button with a centred microphone icon and tells a listener when a
 * press starts and stops. Touches set a pressed flag that onDraw reads. While the button is
 * pressed, a gray circle behind it grows with the level passed to setVolume, and onSizeChanged
 * sets how far that circle may reach.
 */
package com.ixneren.talkingfriends;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.common.android.DensityUtils;
import com.ixneren.common.geometry.Interpolator2;

public class PushToTalkButton extends View {
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Button circle radius in pixels, set to 28 dp; the volume circle never shrinks below 0.8 of it.
   */
  private float radius;
  /**
   * Half the view's smaller side, so the volume circle stays inside the view.
   */
  private float maxRadius;
  private int pressedColor;
  private int color;
  private Bitmap icon;
  private float volume = 0.f;
  
  private OnPressStateChangedListener listener = null;
  
  private boolean pressed = false;

  public PushToTalkButton(Context context) {
    super(context);
    init(context);
  }

  public PushToTalkButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public PushToTalkButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }
  
  private void init(Context context) {
    setClickable(true);
    paint.setStyle(Paint.Style.FILL);
    radius = DensityUtils.dpToPx(context, 28.f);
    color = ContextCompat.getColor(context, R.color.accent);
    pressedColor = ContextCompat.getColor(context, R.color.accent_dark);
    Resources res = context.getResources();
    icon = BitmapFactory.decodeResource(res, R.drawable.ic_mic_white);
  }
  
  public void setOnPressStateChangedListener(OnPressStateChangedListener listener) {
    this.listener = listener;
  }
  
  public void setVolume(float volume) {
    // The input is scaled by 8 before it is clamped to 0..1, so any level of 0.125 or more draws
    // the largest circle; 0.05 gives 0.4.
    this.volume = Interpolator2.clamp(8.f * volume, 0.f, 1.f);
    invalidate();
  }
  
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    maxRadius = 0.5f * Math.min(w, h);
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean result = true;
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // A disabled button still takes the down event but stays unpressed and doesn't notify the
        // listener.
        if (isEnabled()) {
          pressed = true;
          if (listener != null) {
            listener.onPressStart();
          }
          invalidate();
        }
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        // The flag clears even when the button is disabled, so a button disabled mid-press never
        // gives the listener onPressStop.
        pressed = false;
        if (isEnabled() && listener != null) {
          listener.onPressStop();
        }
        invalidate();
        break;
      default:
        result = super.onTouchEvent(event);
        break;
    }
    return result;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    int x = getWidth() / 2;
    int y = getHeight() / 2;
    if (pressed) {
      // The volume in 0..1 is remapped onto the span from 0.8 times radius to maxRadius.
      float volumeRadius = Interpolator2.remap(0, 1, volume, 0.8f * radius, maxRadius);

      // The gray circle is drawn first so the pressed circle covers its centre, leaving a ring
      // that shows the level.
      paint.setColor(0xff808080);
      paint.setAlpha(0xff); 
      canvas.drawCircle(x, y, volumeRadius, paint); 

      paint.setColor(pressedColor);
      canvas.drawCircle(x, y, radius, paint);
    } else {
      paint.setColor(color);
      // This is set after setColor, which would otherwise overwrite the alpha; a disabled button
      // draws at half opacity.
      paint.setAlpha(isEnabled() ? 0xff : 0x80);
      canvas.drawCircle(x, y, radius, paint);
    }
    canvas.drawBitmap(icon, x -icon.getWidth() / 2, y -icon.getHeight() / 2, null);
  }
}
