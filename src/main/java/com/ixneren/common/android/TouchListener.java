package com.ixneren.common.android;

/**
 * Responds to multi-touch events. 
 */
public interface TouchListener {
  /**
   * @param pointerId Only pointerId's lower than {@link MultiTouchTracker#MAX_ID} are reported. 
   * @param startX The x position of the pointer at the time 
   * of the down event.
   * @param startY The y position 
   * of the pointer at the time 
   * of the down event.
   */
  void onPointerDown(int pointerId, float startX, float startY);
  
  /**
   * Report a pointerUp event even if the user did not release the finger yet, once a maximum duration
   * is met.
   * 
   * @param startX The x position of the pointer at the time 
   * of the down event.
   * @param startY The y position 
   * of the pointer at the time 
   * of the down event.
   * @param currentX The x position of the pointer at the time of this event.
   * @param currentY The y position of the pointer at the time of the up event.
   * @param duration The duration between this pointers down and up events.
   */
  void onPointerUp(int pointerId, float startX, float startY, float currentX, 
      float currentY, int duration);  
}
