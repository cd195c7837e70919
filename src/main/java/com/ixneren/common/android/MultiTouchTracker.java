package com.ixneren.common.android;

import android.view.MotionEvent;

/**
 * Consolidates MultiTouchEvents among a fixed maximum number of pointerIds into down, move and up events.
 * 
 * Ignores pointerId's not lower than MAX_ID (10)
 */
public class MultiTouchTracker {
  /**
   * Number of milliseconds a pointer may stay down before its up event is reported automatically.
   */
  private int holdTimeoutMs = 600;
  /**
   * Pointer ids at or above this are ignored in every branch, so at most ten pointers (ids 0 to 9)
   * are tracked.
   */
  private static final int MAX_ID = 10;
  private final TouchListener listener;
  
  /**
   * The length of the array only is MAX_ID, but the index of each entry is the pointerId.
   */
  private PointerState[] pointers = new PointerState[MAX_ID];
  
  public MultiTouchTracker(TouchListener listener) {
    this.listener = listener;
    for (int i = 0; i < MAX_ID; i++) {
      pointers[i] = new PointerState();
    }
  }
  
  /**
   * Forward MotionEvents to this.
   * @return true if the event was handled.
   */
  public boolean onTouchEvent(MotionEvent ev2) {
    boolean handled = false;
    int action = ev2.getAction();
    switch (action & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN:
        handled = true;
        // The index bits are zero for ACTION_DOWN, so the first pointer is read at index 0.
        final int downPointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int id = ev2.getPointerId(downPointerIndex);
        if (id < MAX_ID) {
          PointerState ps = pointers[id];    
          ps.press(ev2.getX(downPointerIndex),  ev2.getY(downPointerIndex));    
          listener.onPointerDown(id, ps.startX, ps.startY);
        }
        break;
        
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_POINTER_UP:
        handled = true;
        final int upPointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int id2 = ev2.getPointerId(upPointerIndex);
        // A pointer already reported by the hold timeout is no longer pressed, so its real up is
        // ignored and each press yields at most one onPointerUp.
        if ((id2 < MAX_ID) && pointers[id2].pressed) {
          pointers[id2].release(ev2.getX(upPointerIndex),  ev2.getY(upPointerIndex));
          notifyPointerUp(id2);    
        }
        break;
        
      case MotionEvent.ACTION_MOVE:    
        handled = true;
        for (int index = 0; index < ev2.getPointerCount(); index++) {
          int pointerId = ev2.getPointerId(index);
          if ((pointerId >= 0) && (pointerId < MAX_ID) && pointers[pointerId].pressed) {
            pointers[pointerId].moveTo(ev2.getX(index), ev2.getY(index));
          }
        }
        // The hold timeout is checked only here, so a pointer held with no move events gets no
        // automatic up until some move arrives.
        long now = System.currentTimeMillis();
        for (int i = 0; i < MAX_ID; i++) {
          PointerState ps6 = pointers[i];
          if (ps6.pressed && ((now - ps6.downTime) >= holdTimeoutMs)) {
            // Uses stop rather than release, so the reported current position is the last move
            // position.
            pointers[i].stop();                        
            notifyPointerUp(i);
          }
        }
        
        break;
      
      case MotionEvent.ACTION_CANCEL:
        handled = true;
        for (int i = 0; i < MAX_ID; i++) {
          if (pointers[i].pressed) {
            pointers[i].stop();
            notifyPointerUp(i);
          }
        }
        break;
      
      default:
        break;
    }
    return handled;
  }
  
  /**
   * Reads state set by release or stop, so it must run after one of them to report the final
   * duration.
   */
  private void notifyPointerUp(int pointerId) {
    PointerState ps = pointers[pointerId];    
    listener.onPointerUp(pointerId, ps.startX, ps.startY, ps.currentX, ps.currentY, ps.duration);            
  }
}
