package com.ixneren.common.android;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A panel at the bottom of the activity over a scrim, holding the options' title and anchor view.
 * It attaches itself when created: at once when the options are visible, otherwise sliding up from
 * the bottom edge. It can be dragged between minMargin and maxMargin (its top margin), and a tap
 * above it closes it.
 */
public class SlidingPanel {
  private final PopupOptions options;
  private final ViewGroup root;
  private final ScrimView scrimView;
  private final DragPanel dragPanel;

  View contentView;
  FrameLayout.LayoutParams layoutParams;
  boolean dismissable = true;
  int minMargin;
  int maxMargin;

  private boolean showing = false;

  protected SlidingPanel(PopupOptions options) {
    this.options = options;
    Context context = options.context;
    root = ActivityViews.getContentGroup((Activity) context);
    scrimView = new ScrimView(this, context);
    dragPanel = new DragPanel(this, context);

    LinearLayout content = new LinearLayout(context);
    content.setOrientation(LinearLayout.VERTICAL);
    content.setBackgroundColor(0xffffffff);
    int padding = (int) DensityUtils.dpToPx(context, 16);
    if (options.text != null && options.text.length() > 0) {
      TextView title = new TextView(context);
      title.setText(options.text);
      title.setPadding(padding, padding, padding, padding / 2);
      content.addView(title);
    }
    if (options.anchorView != null) {
      content.addView(options.anchorView);
    }
    contentView = content;

    layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    dragPanel.addView(contentView, layoutParams);
    dragPanel.setVisibility(View.INVISIBLE);
    root.addView(scrimView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    root.addView(dragPanel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    showing = true;

    dragPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        int height = dragPanel.getHeight();
        if (height == 0) {
          return;
        }
        //noinspection deprecation
        dragPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        placePanel(height);
      }
    });
  }

  /**
   * Rests the panel where its content fits, but at most half way up when it is taller than that;
   * dragging up shows more of it, up to an eighth of the height from the top.
   */
  private void placePanel(int height) {
    contentView.measure(View.MeasureSpec.makeMeasureSpec(dragPanel.getWidth(), View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
    int fitMargin = height - contentView.getMeasuredHeight();
    minMargin = Math.max(fitMargin, height / 8);
    maxMargin = Math.max(minMargin, height / 2);
    layoutParams.topMargin = maxMargin;
    contentView.requestLayout();
    dragPanel.setVisibility(View.VISIBLE);
    if (!options.visible) {
      Animation slideIn = new TranslateAnimation(0, 0, height - maxMargin, 0);
      slideIn.setDuration(250);
      contentView.startAnimation(slideIn);
    }
  }

  public boolean isShowing() {
    return showing;
  }

  /**
   * Slides the panel out of view, then removes it.
   */
  public void close() {
    if (!showing) {
      return;
    }
    Animation slideOut = new TranslateAnimation(0, 0, 0, dragPanel.getHeight() - layoutParams.topMargin);
    slideOut.setDuration(200);
    slideOut.setFillAfter(true);
    contentView.startAnimation(slideOut);
    contentView.postDelayed(new Runnable() {
      @Override
      public void run() {
        dismiss();
      }
    }, 200);
  }

  /**
   * Removes the panel and its scrim at once, and tells the options' listener.
   */
  public void dismiss() {
    if (showing) {
      showing = false;
      root.removeView(dragPanel);
      root.removeView(scrimView);
      if (options.listener != null) {
        options.listener.onPanelEvent(this);
      }
    }
  }
}
