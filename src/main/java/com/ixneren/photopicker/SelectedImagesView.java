/*
 * Draws a horizontally scrollable strip of square thumbnails, each as tall as the view, with a
 * border and remove icon baked into each one. scrollX places the first thumbnail: 0 puts it at the
 * left edge, negative values move content left down to getRightScrollX, and drags may overshoot by
 * up to maxOverscroll with growing resistance before a Scroller settles back. A tap on a
 * thumbnail's upper half starts a removal: it shrinks to zero width over 160 ms, then onDraw
 * removes it and reports its index to the remove listener.
 */
package com.ixneren.photopicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Scroller;

import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.DensityUtils;
import com.ixneren.common.android.Flags;
import com.ixneren.common.android.HorizontalAlignment2;
import com.ixneren.common.android.TextPositioner;
import com.ixneren.common.android.VerticalAlignment2;
import com.ixneren.common.geometry.Interpolator2;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontap bar that show the currently selected images.
 */
public class SelectedImagesView extends View {
  private float maxOverscroll;
  private float touchSlop;
  private List<CachedBitmap> items = new ArrayList<CachedBitmap>();
  private int spacing;
  private float scrollX;

  private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Bitmap removeIcon;
  private Paint highlightPaint;

  private Matrix matrix = new Matrix();
  private float touchDownX;
  private float lastTouchX;
  private boolean dragging = false;
  /**
   * Item under a touch-down in the upper half, or -1; cleared when a drag starts or the touch
   * ends.
   */
  private int pressedIndex = -1;
  private Scroller scroller;
  private int[] location = new int[2];
  /**
   * One instance reused by every addItemWithPosition call, so each call overwrites what the
   * previous one returned.
   */
  private SizedBitmap resultInfo = new SizedBitmap();
  private OnPositionSelectedListener removeListener = null;

  public SelectedImagesView(Context context) {
    super(context);
    init(context);
  }

  public SelectedImagesView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public SelectedImagesView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  private void init(Context context) {
    textPaint.setColor(0xFF777777);
    textPaint.setTextSize(DensityUtils.dpToPx(context, 18));

    spacing = (int) getResources().getDimension(R.dimen.photopicker_selected_bar_spacing);

    borderPaint.setColor(0xFFFFFFFF);
    borderPaint.setStyle(Paint.Style.STROKE);

    touchSlop = DensityUtils.dpToPx(context, 8);
    scroller = new Scroller(context);

    highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    highlightPaint.setStyle(Paint.Style.FILL);

    highlightPaint.setColor(0x30FFFFFF);
  }

  /**
   * set a listener that will be called on image remove events
   */
  public void setOnRemoveListener(OnPositionSelectedListener listener) {
    this.removeListener = listener;
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // Drags may pull the strip up to twice the bar height past either end.
    maxOverscroll = h * 2;

    if (Flags.getInstance().getBoolean("com.ixneren.photopicker.flag.prevent_overscroll", false)) {
      maxOverscroll = 0;
    }

    // scale the remove icon to 40% of the bar's height, at most 48dp
    int iconSize = (int) (h * 0.4f);
    iconSize = Math.min(iconSize, (int) DensityUtils.dpToPx(getContext(), 48));
    removeIcon = BitmapHelper.loadBitmapScaledToHeight(getResources(), R.drawable.photopicker_ic_remove, iconSize);

  }

  @Override
  protected void onDraw(Canvas canvas) {
    // nothing to draw before the view has a size
    if (getWidth() == 0 || getHeight() == 0) {
      return;
    }

    super.onDraw(canvas);

    // While a settle scroll runs, each frame takes the scroller's position and requests another
    // frame.
    if (scroller.computeScrollOffset()) {
      setScrollPosition(scroller.getCurrX());
      invalidate();
    }

    long currentTime = System.currentTimeMillis();
    if (items.size() == 0) {
      String precileText = getResources().getString(R.string.photopicker_nothing_selected);
      canvas.drawText(precileText, 
          TextPositioner.getTextX(0, getWidth(), HorizontalAlignment2.CENTER, textPaint, precileText), 
          TextPositioner.getTextY(0, getHeight(), VerticalAlignment2.CENTER, textPaint), 
          textPaint);
    } else {
      float x = scrollX;
      for (int i=0; i< items.size(); i++) {
        CachedBitmap item = items.get(i);
        if (item.thumbnail == null) {
          // Built here because the thumbnail side is the view height, which addItem does not wait
          // for; the source reference is dropped afterwards.
          item.thumbnail = createThumbnail(item.bitmap, item.maxSize);
          item.bitmap = null;
        }
        // A future lastUsedTime hides the item until then: it is skipped without advancing x and
        // redrawing continues until the time passes, after which the field is reset to 0.
        if (item.lastUsedTime > 0) {
          if (currentTime < item.lastUsedTime) {
            invalidate();
            continue;
          } else {
            item.lastUsedTime = 0;
          }
        }
        
        boolean animated = false;
        int w = item.thumbnail.getWidth();
        if (item.createdTime != 0) {
          // A set createdTime marks a removal in progress: over 160 ms the drawn width goes from
          // the full thumbnail width to 0, the clip hides the rest, and x advances only by the
          // shrunken width so later items slide left.
          w = (int) Interpolator2.remap(0, 160, (int) (currentTime - item.createdTime), w, 0);
          w = Math.max(0, w);
          animated = true;
          canvas.save(Canvas.CLIP_SAVE_FLAG);
          canvas.clipRect(x, 0, x + w, getHeight());
        }
        canvas.drawBitmap(item.thumbnail, x, 0, null);
        if (animated) {
          canvas.restore();
        }

        if (i == pressedIndex) {
          canvas.drawRect(x, 0, x + item.thumbnail.getWidth(), item.thumbnail.getHeight(), highlightPaint);
        }

        x += w + spacing;
      }
      
      // remove items whose removal animation has ended
      boolean animating = false;
      boolean changed = false;
      // Walks backwards so removing an index does not shift items not yet visited; the listener
      // gets the index the item had when removed.
      for (int i=items.size() - 1; i>=0; i--) {
        CachedBitmap item = items.get(i);
        if (item.createdTime != 0) {
          if (currentTime >= item.createdTime + 160) {
            items.remove(i);
            if (removeListener != null) {
              removeListener.onPositionSelected(i); 
            }
            changed = true;
          } else {
            animating = true;
          }
        }
      }
      
      // Once all removals are done the shorter strip may leave scrollX beyond the new right edge.
      if (changed && !animating) {
        // scroll to right edge if necessary
        int rightEdge = getRightScrollX();
        if (scrollX < rightEdge) {
          int dx = (int) (rightEdge - scrollX);
          scroller.startScroll((int)scrollX, 0, dx, 0);
        }
      }
      
      if (changed || animating) {
        invalidate();
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // without items the default handling applies
    if (items.size() == 0) {
      return super.onTouchEvent(event);
    }

    int action = event.getActionMasked();
    float x = event.getX();
    int rightEdge = getRightScrollX();
    boolean handled = false;
    switch(action) {
      case MotionEvent.ACTION_DOWN:
        touchDownX = x;
        if (event.getY() < getHeight()/2){
          // Each slot is one height plus spacing wide: with scrollX -150, x 240, height 100 and
          // spacing 10, (240+150)/110 = 3, the fourth item; a tap in the gap after a thumbnail
          // counts as that thumbnail.
          int index = ((int)(touchDownX - scrollX))/(getHeight() + spacing);
          if (index >= 0 && index < items.size()) {
            pressedIndex = index;
            invalidate();
          }
        }
        handled = true;
        break;
      case MotionEvent.ACTION_MOVE:
        if (!dragging) {
          // A drag starts only after moving 8 dp from the touch-down point, and it cancels the
          // pending removal tap.
          if (Math.abs(touchDownX - x) >= touchSlop) {
            dragging = true;
            pressedIndex = -1;
            lastTouchX = x;
          }
        }
        if (dragging) {
          float dx = x - lastTouchX;
          // Moves of 1 px or less are skipped without updating lastTouchX, so they add up until
          // one is large enough.
          if (dx > 1 || dx < -1) {
            if (scrollX > 0 && dx > 0) {
              // Past the left end the drag is damped, with a factor going from 1 at the edge to
              // 0.2 at maxOverscroll; the next branch does the same past the right end.
              float factor = Interpolator2.remap(0, maxOverscroll, scrollX, 1, 0.2f);
              scrollX += dx * factor;
            } else if (scrollX < rightEdge && dx < 0) {
              float factor = Interpolator2.remap(rightEdge, rightEdge - maxOverscroll, scrollX, 1, 0.2f);
              scrollX += dx * factor;
            } else {
              scrollX += dx;
            }
            
            // keep the overscroll within maxOverscroll on either side
            scrollX = Interpolator2.clamp(scrollX, rightEdge - maxOverscroll, maxOverscroll);

            lastTouchX = x;
            invalidate();
          }
        }
        handled = true;
        break;
      case MotionEvent.ACTION_UP:
        dragging = false;
        // A press that lasted to release without a drag starts the removal animation by stamping
        // createdTime.
        if (pressedIndex >= 0 && pressedIndex < items.size()) {
          items.get(pressedIndex).createdTime = System.currentTimeMillis();
          playSoundEffect(SoundEffectConstants.CLICK);
        }
        pressedIndex = -1;

        if (scrollX > 0) {
          int dx = (int) -scrollX;
          scroller.startScroll((int) scrollX, 0, dx, 0);
        } else if (scrollX < rightEdge) {
          int dx = (int) (rightEdge - scrollX);
          scroller.startScroll((int)scrollX, 0, dx, 0);
        }
        invalidate();
        
        handled = true;
        break;
      case MotionEvent.ACTION_CANCEL:
        dragging = false;
        pressedIndex = -1;
        invalidate();
        
        handled = true;
        break;
      default:
        handled = super.onTouchEvent(event);
    }

    return handled;
  }

  private void setScrollPosition(int newScroll) {
    scrollX = newScroll;
    invalidate();
  }

  private Bitmap createThumbnail(Bitmap src, int orientation) {
    int size = getHeight();

    Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);

    matrix.reset();
    // Centre-crop: the larger ratio fills the square and crops the longer side; a 400x300 source
    // into 100 px scales by max(0.25, 0.333) = 0.333, giving 133x100.
    float scale = Math.max(((float) size) / src.getWidth(), ((float) size) / src.getHeight());
    matrix.postTranslate(-src.getWidth() / 2, -src.getHeight() / 2);
    matrix.postScale(scale, scale);
    matrix.postRotate(orientation);
    matrix.postTranslate(size / 2, size / 2);
    canvas.drawBitmap(src, matrix, null);

    // The border is 5% of the side; the stroke is centred on the edge, so half of it falls outside
    // the bitmap, and the icon inset by half the border sits just inside the visible part.
    float borderSize = size * 0.05f;

    if (removeIcon != null) {
      canvas.drawBitmap(removeIcon, size - removeIcon.getWidth() - borderSize / 2, borderSize / 2, null);
    }
    borderPaint.setStrokeWidth(borderSize);
    canvas.drawRect(0, 0, size, size, borderPaint);
    return bitmap;

  }

  /**
   * add an item position in the selected images view
   * @param src bitmap of the image
   */
  public void addItem(Bitmap src, String path, int orientation) {
    CachedBitmap bitmap = new CachedBitmap(path, src, orientation); 
    items.add(bitmap);
    pressedIndex = -1;
    invalidate();
  }

  /**
   * add an item to the view and animate it in
   * @param src bitmap of the image
   * @param delay in millisec for the appearance of the image
   * @return the window position and the thumbnail of the new item
   */
  public SizedBitmap addItemWithPosition(Bitmap src, String path, int orientation, int delay) {
    CachedBitmap bitmap = new CachedBitmap(path, src, orientation);
    // Built now so the caller gets it back at once.
    bitmap.thumbnail = createThumbnail(src, orientation);
    bitmap.bitmap = null;
    
    if (delay > 0) {
      // A positive delay hides the item until that many milliseconds have passed.
      bitmap.lastUsedTime = System.currentTimeMillis() + delay;
    }
    items.add(bitmap);
    pressedIndex = -1;
    invalidate();

    // scroll so the last item is fully seen
    int rightEdge = getRightScrollX();
    if (rightEdge != scrollX) {
      int dx = (int) (rightEdge - scrollX);
      scroller.startScroll((int) scrollX, 0, dx, 0);
    }

    getLocationInWindow(location);
    resultInfo.width = location[1];
    resultInfo.height = location[0] + rightEdge + getContentWidth() - getHeight();
    resultInfo.bitmap = bitmap.thumbnail;
    
    return resultInfo;
  }

  private int getContentWidth() {
    // For example 6 items, height 100 and spacing 10 give 650; with no items the result is
    // -spacing.
    return items.size() * getHeight() + (items.size() - 1) * spacing;
  }

  private int getRightScrollX() {
    // The most negative scrollX allowed, 0 when everything fits; a 500 px wide view with 650 px of
    // content gives -150.
    return Math.min(0, getWidth() - getContentWidth());
  }

}
