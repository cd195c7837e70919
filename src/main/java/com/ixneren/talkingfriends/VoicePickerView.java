/*
 * Horizontal picker that slides one strip bitmap of square items, scaled to the view height, past
 * a filled highlight square in the centre. Drags move the strip directly, flings run the Scroller,
 * and onDraw advances that Scroller each frame; once motion stops, the strip snaps so the nearest
 * item fills the square. scrollOffset stays within 0..maxOffset, and a larger offset moves the
 * strip right, bringing lower indices to the centre; centred-index changes go to the
 * OnSelectListener.
 */
package com.ixneren.talkingfriends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.ixneren.common.android.BitmapHelper;

public class VoicePickerView extends View implements GestureDetector.OnGestureListener{

  private Bitmap strip = null;
  private Paint paint;
  private int scrollOffset = 0;
  private OnSelectListener selectListener = null;
  private GestureDetector gestureDetector;
  private Scroller scroller;
  
  private int maxOffset;
  private int itemPadding;
  
  private int selectedIndex;
  /**
   * Set by a fling so onDraw snaps to an item once the Scroller has finished.
   */
  private boolean snapPending;
  
  public VoicePickerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    
    paint = new Paint();
    
    gestureDetector = new GestureDetector(getContext(), this);
    gestureDetector.setIsLongpressEnabled(false);

    scroller = new Scroller(context);
    
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(0xFF33B5E5);
  }
  
  public void setOnSelectListener(OnSelectListener listener) {
    selectListener = listener;
  }
  
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    
    if (w != 0 && h != 0) {
      // The strip is reloaded only when the height changes; afterwards the offset is recomputed
      // for the kept selectedIndex.
      if (strip == null || strip.getHeight() != h) {
        if (strip != null) {
          strip.recycle();
        }
        strip = BitmapHelper.loadBitmapScaledToHeight(getResources(), R.drawable.voice_strip, h);
        // Padding is 1.6 item heights, letting the strip scroll past both ends: with h 100 and 5
        // items (strip 500 wide), padding is 160 and maxOffset 720, while items sit at offsets 560
        // down to 160.
        itemPadding = (int) (h * 8 / 5.0f);
        maxOffset = strip.getWidth() - strip.getHeight() + 2*itemPadding;
      }
      setSelectedIndex(selectedIndex);
      
      
    } else {
      strip = null;
    }
  }
  
  /**
   * Neither clamps the index nor calls the listener.
   */
  void setSelectedIndex(int selected) {
    selectedIndex = selected;
    scrollOffset = offsetForIndex(selected);
    invalidate();
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    if (getWidth() == 0 || getHeight() == 0) {
      return;
    }
    
    super.onDraw(canvas);
    
    if (scroller.computeScrollOffset()) {
      setScrollOffset(scroller.getCurrX());
      invalidate();
    } else if (snapPending) {
      snapPending = false;
      updateSelection();
      scrollToItem(selectedIndex, 500);
    } else {
      updateSelection();
    }
    
    int shadowSize = getHeight();
    int shadowX = (getWidth() - shadowSize)/2;
    canvas.drawRect(shadowX, 0, shadowX + shadowSize, shadowSize, paint);
    
    if (strip != null) {
      canvas.drawBitmap(strip, getBitmapX(), 0, null);
    }
    
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent me) {
    boolean retVal = gestureDetector.onTouchEvent(me);
    
    // The detector runs first, so a fling started by this ACTION_UP leaves the Scroller running
    // and skips the snap here; onDraw snaps later via snapPending.
    int action = me.getAction() & MotionEvent.ACTION_MASK;
    if (action == MotionEvent.ACTION_DOWN) {
      invalidate();
    } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
      updateSelection();
      scrollToItem(selectedIndex, 500);
      invalidate();
    }
    
    return retVal;
  }

  @Override
  public boolean onDown(MotionEvent event) {
    // Stops any fling or snap so the touch catches the strip where it is.
    scroller.forceFinished(true);
    invalidate();
    return true;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
      float velocityY) {
    snapPending = true;
    
    int vX = (int) (0.9f*velocityX);
    scroller.fling(scrollOffset, 0, vX, 0, 0, maxOffset, 0, 0);
    invalidate();
    
    return true;
  }

  @Override
  public void onLongPress(MotionEvent e) {
    invalidate();
  }
  
  private void setScrollOffset(float offset) {
    int offsetInBounds = (int) Math.max(0, Math.min(maxOffset, offset));
    
    if (scrollOffset != offsetInBounds) {
      scrollOffset = offsetInBounds;
      invalidate();
    }
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
      float distanceY) {
    shiftScroll(-0.9f*distanceX);
    return true;
  }
  
  private void shiftScroll(float shiftX) {
    setScrollOffset(scrollOffset + shiftX);
  }

  @Override
  public void onShowPress(MotionEvent e) {
  }

  private int getNumberOfItems() {
    // Whole items only; with no strip there are none, and the callers' clamps then yield index 0.
    return strip == null ? 0 : strip.getWidth()/strip.getHeight();
  }
  
  private int offsetForIndex(int index) {
    // Offset that lines item index up with the highlight square; with the numbers above, index 1
    // gives 720 - 160 - 100 = 460.
    return  maxOffset-itemPadding-getHeight()*index;
  }
  
  private int getBitmapX() {
    return (getWidth() + getHeight())/2 - itemPadding - strip.getWidth() + scrollOffset;
  }
    
  private void scrollToItem(int index, int duration) {
    int viewOffset = offsetForIndex(index);
    int diffToBeAtIndex = viewOffset - scrollOffset;
    if (diffToBeAtIndex != 0) {
      scroller.startScroll(scrollOffset, 0, diffToBeAtIndex, 0, duration);
      invalidate();
    }
  }
  
  private void updateSelection() {
    
    // Rounds to the item nearest the centre, e.g. offset 430 gives (720 - 160 - 430)/100 = 1.3, so
    // index 1, then clamps to the item range.
    int indexUnderCenter = Math.round((maxOffset-itemPadding-scrollOffset)/(float) getHeight());
    indexUnderCenter  = Math.max(0, Math.min(getNumberOfItems()-1, indexUnderCenter));

    if (indexUnderCenter != selectedIndex) {
      selectedIndex = indexUnderCenter;
      if (selectListener != null) {
        selectListener.onItemSelected(selectedIndex);
      }
    } 
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    int tapX = (int)e.getX();
    // Integer division maps the tap to the item under it, e.g. bitmap at x 150 and tap at 370
    // gives 220/100 = 2; taps left of the strip clamp to 0.
    int indexTapped = (tapX - getBitmapX())/getHeight();
    indexTapped = Math.max(0, Math.min(getNumberOfItems()-1, indexTapped));
    
    scrollToItem(indexTapped, 500);
    return true;
  }
}
