/*
 * Lets the user drag a SlidingPanel vertically by changing its top margin between panel.minMargin
 * and panel.maxMargin. Once movement passes the touch slop, it takes touches over from its
 * children. A down event above the panel's top closes a dismissable panel. When the finger pushes
 * against an end the margin can't pass, events go to the children instead, so nested content can
 * scroll. On a release partway, animateToMargin slides the panel to the end that matches the last
 * drag direction.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.ixneren.common.geometry.Interpolator2;
import com.ixneren.common.geometry.MathUtils;

class DragPanel extends FrameLayout {
  final SlidingPanel panel;
  public DragPanel(SlidingPanel panel, Context context) {
    super(context);
    this.panel = panel;
  }

  private int touchSlop = 0;
  private boolean dragging = false;
  /**
   * 1 means downward and -1 upward; this picks which end the panel settles at on release.
   */
  private int dragDirection;
  private float lastTouchY;
  private float touchStartY;
  private int dragStartY;
  private int startMargin;

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    int action = ev.getActionMasked();
    float y = ev.getY();
    float topOffset = y - panel.layoutParams.topMargin;
    // topOffset is negative when the touch lands above the panel's current top edge.
    if (action == MotionEvent.ACTION_DOWN && panel.dismissable && topOffset < 0) {
      panel.close();
      return true;
    }
    switch(action) {
      case MotionEvent.ACTION_DOWN:
        touchStartY = y;
        dragging = false;

        // The slop is looked up once, on the first down event.
        if (touchSlop == 0) {
          touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        if (dragging) {
          if (panel.layoutParams.topMargin == panel.minMargin || panel.layoutParams.topMargin == panel.maxMargin) {
            // already settled
          } else {
            if (dragDirection == 1) {
              animateToMargin(panel.maxMargin);
            } else {
              animateToMargin(panel.minMargin);
            }
          }
          dragging = false;
          return true;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        float dy = y - touchStartY;
        if (dragging || MathUtils.abs(dy) >= touchSlop) {
          boolean tryChildrenFirst = false;
          if (y > touchStartY) {
            // dragging down
            if (panel.layoutParams.topMargin == panel.maxMargin) {
              // going down, but already at max
              tryChildrenFirst = true;
            }
          }

          if (y < touchStartY) {
            // dragging up
            if (panel.layoutParams.topMargin == panel.minMargin) {
              // going up, but already at min
              tryChildrenFirst = true;
            }
          }

          if (tryChildrenFirst) {
            // Resetting the start point means a reversal is measured against the slop again from
            // this position.
            touchStartY = y;
            if (dragging) {
              dragging = false;
            }
            return super.dispatchTouchEvent(ev);
          }

          if (dragging) {
            // The margin follows the finger from where the drag began: startMargin 300, dragStartY
            // 500 and y 420 give 220, which is then clamped to the panel's range.
            int margin = ((int) y) - dragStartY + startMargin;
            margin = Math.max(panel.minMargin, margin);
            margin = Math.min(panel.maxMargin, margin);
            if (margin != panel.layoutParams.topMargin) {
              panel.layoutParams.topMargin = margin;
              panel.contentView.requestLayout();
            }
            // Direction only updates after the finger moves more than 10 px from the last sample,
            // so small jitter at release doesn't flip the end the panel settles at.
            if (MathUtils.abs(y - lastTouchY) > 10) {
              dragDirection = y < lastTouchY ? -1 : 1;
              lastTouchY = y;
            }
          } else {
            dragging = true;
            dragStartY = (int) y;
            startMargin = panel.layoutParams.topMargin;
            lastTouchY = y;
            dragDirection = y < touchStartY ? -1 : 1;

            // Children get a synthetic cancel so they drop the gesture that began on the down
            // event before the panel takes it over.
            MotionEvent cancelEv = MotionEvent.obtain(ev.getDownTime(), ev.getEventTime(), MotionEvent.ACTION_CANCEL,  ev.getX(),  ev.getY(), 0);
            super.dispatchTouchEvent(cancelEv);
            cancelEv.recycle();
          }
          return true;
        }
        break;
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * Runs for 160 ms with deceleration, remapping interpolated time 0–1 onto the range from the
   * start margin to the target and relaying out each frame.
   */
  private void animateToMargin(final int margin) {
    final int topMargin = panel.layoutParams.topMargin;
    Animation animation = new Animation() {
      @Override
      protected void applyTransformation(float interpolatedTime, Transformation t) {
        int targetTopMargin = (int)Interpolator2.remap(0f, 1f, interpolatedTime, topMargin, margin);
        panel.layoutParams.topMargin = targetTopMargin;
        panel.contentView.requestLayout();
      }
    };
    animation.setDuration(160);
    animation.setInterpolator(new DecelerateInterpolator());
    panel.contentView.startAnimation(animation);
  }
}
