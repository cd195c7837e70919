/*
 * Draws the character through FriendRenderer at the time elapsed since play was called, redrawing
 * every frame until the end time, with a progress bar along the bottom. A startTime of 0 means
 * idle, and then frame 0 is drawn. setContent must run before the first non-zero size change,
 * because that is when the renderer is built from its values.
 */
package com.ixneren.talkingfriends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixneren.common.IntRange;
import com.ixneren.common.android.DensityUtils;
import com.ixneren.common.geometry.Interpolator2;
import com.ixneren.talkingfriends.mouth.Viseme;

import java.util.ArrayList;
import java.util.Map;

public class ReplayView extends View {

  private FriendRenderer renderer;
  private long startTime = 0;
  private long endTime = 0;
  private DoneListener playEndedListener;

  private CharacterConfig drawing;
  private ArrayList<IntRange> segments;
  private Map<Viseme, Bitmap> bitmaps;

  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int barHeight;
  private long duration;

  public ReplayView(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(0xc0b91f1f);
    barHeight = (int) DensityUtils.dpToPx(context, 6);

  }

  void setContent(CharacterConfig drawing, ArrayList<IntRange> segments, Map<Viseme, Bitmap> bitmaps) {
    this.drawing = drawing;
    this.segments = segments;
    this.bitmaps = bitmaps;
  }

  void setOnPlayEndedListener(DoneListener playEndedListener) {
    this.playEndedListener = playEndedListener;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (w != 0 && h != 0) {
      // Rebuilt on each size change with the current content; a zero width or height keeps the old
      // renderer.
      renderer = new FriendRenderer(getContext(), drawing, w, h, segments, bitmaps);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (getWidth() == 0 || getHeight() == 0 || renderer == null) {
      return;
    }
    int frameTimeMillis = 0;
    if (startTime > 0) {
      long now = System.currentTimeMillis();
      // Once past the end, the listener is told and the view goes idle and draws frame 0; reset
      // goes idle without telling the listener.
      if (now > endTime) {
        if (playEndedListener != null) {
          playEndedListener.onDone();
        }
        startTime = 0;
      } else {
        frameTimeMillis = (int) (now - startTime);
        // Asks for the next frame, which keeps the animation running.
        invalidate();
      }
    }

    renderer.draw(canvas, frameTimeMillis);

    if (frameTimeMillis > 0) {
      // The bar grows from zero to full width as the elapsed time reaches the duration.
      int barWidth = (int) Interpolator2.remap(0, duration, frameTimeMillis, 0, getWidth());
      canvas.drawRect(0, getHeight() - barHeight, barWidth, getHeight(), paint );
    }
  }

  void play(long millis) {
    startTime = System.currentTimeMillis();
    endTime = startTime + millis;
    duration = millis;
    invalidate();
  }

  void reset() {
    startTime = 0;
    invalidate();
  }
}
