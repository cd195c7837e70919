/*
 * Builds one equal-weight TextView per title and keeps the active index and the indicator's drawn
 * left edge. onDraw moves the indicator toward the active tab's left edge and keeps invalidating
 * until it arrives. setOptions resets the indicator so that it jumps onto the new layout instead
 * of sliding.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of equally wide tabs with a bar under the active one, which slides to a newly selected
 * tab. A tap on a tab selects it and tells the listener.
 */
public class SlidingTabBar extends LinearLayout {
  private final Paint indicatorPaint = new Paint();
  private final int indicatorHeight;
  private TabSelectionListener listener = null;
  private int activeTab = 0;
  /**
   * -1 means not yet placed, so the next draw snaps the indicator onto the active tab.
   */
  private float indicatorLeft = -1;

  public SlidingTabBar(Context context) {
    this(context, null);
  }

  public SlidingTabBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
    // LinearLayout skips onDraw by default, and the indicator is drawn there.
    setWillNotDraw(false);
    indicatorHeight = (int) DensityUtils.dpToPx(context, 3);
    indicatorPaint.setColor(ThemeColors.getAccentColor(context));
  }

  public void setOnTabSelectedListener(TabSelectionListener listener) {
    this.listener = listener;
  }

  public void setOptions(List<String> titles) {
    removeAllViews();
    int padding = (int) DensityUtils.dpToPx(getContext(), 12);
    for (int i = 0; i < titles.size(); i++) {
      final int position = i;
      TextView tab = new TextView(getContext());
      tab.setText(titles.get(i));
      tab.setGravity(Gravity.CENTER);
      tab.setPadding(padding, padding, padding, padding);
      tab.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Selects first, so a listener calling getActiveTab already sees the new position.
          setActiveTab(position);
          if (listener != null) {
            listener.onTabSelected(SlidingTabBar.this, position);
          }
        }
      });
      addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
    // Clamps the active index to the new tab count, or to 0 when there are no titles; 5 with 3
    // titles becomes 2.
    activeTab = Math.min(activeTab, Math.max(titles.size() - 1, 0));
    indicatorLeft = -1;
    invalidate();
  }

  /**
   * With an index past the last tab, no tab is selected and onDraw draws no indicator, because
   * getChildAt returns null.
   */
  public void setActiveTab(int position) {
    activeTab = position;
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).setSelected(i == position);
    }
    invalidate();
  }

  public int getActiveTab() {
    return activeTab;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    View tab = getChildAt(activeTab);
    if (tab == null) {
      return;
    }
    float target = tab.getLeft();
    if (indicatorLeft < 0) {
      indicatorLeft = target;
    }
    // Moves a third of the way to the target each frame until it arrives.
    float step = (target - indicatorLeft) / 3;
    // Going from 0 to 300 the edge takes 100, 166.7, 211.1 and so on; once a step is under 1 px it
    // snaps to the target, which ends the redraws.
    indicatorLeft = Math.abs(step) < 1 ? target : indicatorLeft + step;
    canvas.drawRect(indicatorLeft, getHeight() - indicatorHeight, indicatorLeft + tab.getWidth(), getHeight(), indicatorPaint);
    if (indicatorLeft != target) {
      invalidate();
    }
  }
}
