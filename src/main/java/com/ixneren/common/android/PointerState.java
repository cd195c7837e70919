package com.ixneren.common.android;

/**
 * One instance is reused for every press of the same pointer id; press overwrites everything from
 * the previous press.
 */
class PointerState {
  /**
   * Start position of the pointer.
   */
  float startX, startY;
  
  /**
   * Current position of the pointer.
   */
  float currentX, currentY;
  
  /**
   * Time at which #press was last called.
   */
  long downTime;   
  
  /**
   * The duration the pointer has been held down, calculated on #stop.
   */
  int duration;
  
  /**
   * Whether the pointer is currently down.
   */
  boolean pressed;  
  
  final void press(float x, float y) {            
    pressed = true;
    downTime = System.currentTimeMillis();
    // A timeout with no moves reports current equal to start, which means zero displacement.
    currentX = startX = x;
    currentY = startY = y;
  }
  
  final void moveTo(float x, float y) {
    currentX = x;
    currentY = y;    
  }
  
  final void release(float x, float y) {
    currentX = x;
    currentY = y;    
    stop();
  }
  
  final void stop() {
    duration = (int) (System.currentTimeMillis() - downTime);
    pressed = false;
  }
}
