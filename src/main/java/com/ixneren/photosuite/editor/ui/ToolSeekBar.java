/*
 * A custom slider that maps a touch position along its long axis to an integer progress from 0 to
 * max and reports changes to a SeekBarListener. onSizeChanged chooses the orientation and track
 * ends, which the touch mapping needs before it can work. A tap far enough from the thumb jumps
 * the progress to a rounded position; a drag follows the finger. With stickyCenter on, the
 * progress holds at max/2 near the middle of the track. Only horizontal layouts draw anything,
 * including a thumb shadow that grows over 150ms on press and shrinks on release.
 */
package com.ixneren.photosuite.editor.ui;

import static com.ixneren.common.geometry.Interpolator2.clamp;
import static com.ixneren.common.geometry.Interpolator2.remap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ixneren.common.android.DensityUtils;

public class ToolSeekBar extends View {

    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();

    // styling properties
    private int activeColor = Color.WHITE;
    /**
     * Distance in pixels on either side of the track midpoint where stickyCenter snapping applies.
     */
    private int stickyZone;
    private boolean stickyCenter = false;
    private int max = 100;
    /**
     * In vertical mode trackStart is the bottom end, so progress 0 is at the bottom.
     */
    private int trackEnd, trackStart;
    private int padding;
    private int thumbRadius;

    // state
    private SeekBarListener listener;
    /**
     * Stays false until the first onSizeChanged.
     */
    private boolean horizontal;
    private int progress;
    /**
     * The last accepted touch position, in view coordinates. Move filtering and getCurrentProgress
     * both use it.
     */
    private float touchX;
    private float touchY;
    /**
     * Time of the last down or up. A value of 0 means no shadow animation is running.
     */
    private long lastTouchTime;
    private boolean pressed;

    // painting
    private Paint trackPaint = new Paint();
    private Paint progressPaint = new Paint();
    private Paint centerPaint = new Paint();
    private Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ToolSeekBar(Context context) {
        super(context);
        init(context);
    }

    public ToolSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ToolSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All sizes are converted from dp once here. With density 2, padding is 32px, the thumb radius
     * is 16px and the sticky zone is 48px.
     */
    private void init(Context context) {

        stickyZone = (int) DensityUtils.dpToPx(context, 24);
        thumbRadius = (int) DensityUtils.dpToPx(context, 8);
        padding = (int) DensityUtils.dpToPx(context, 16);

        trackPaint.setColor(0x60000000);
        trackPaint.setStrokeWidth(DensityUtils.dpToPx(context, 1));

        progressPaint.setColor(activeColor);
        progressPaint.setStrokeWidth(DensityUtils.dpToPx(context, 3));

        centerPaint.setColor(activeColor);
        centerPaint.setStrokeWidth(DensityUtils.dpToPx(context, 1.5f));

        thumbPaint.setColor(activeColor);
        thumbPaint.setStyle(Paint.Style.FILL);

        shadowPaint.setColor(0x30000000);
        shadowPaint.setStyle(Paint.Style.FILL);
    }

    public void setStickyCenter(boolean center) {
        stickyCenter = center;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Clamps into 0..max and notifies with fromUser false, even when the value did not change.
        this.progress = clamp(progress, 0, max);
        invalidate();
        if (listener != null) listener.onProgressChanged(this, this.progress, false);
    }

    public void setMax(int maximum) {
        max = maximum;
        // Clamps the current progress to the new range without telling the listener.
        progress = clamp(progress, 0, max);
        invalidate();
    }

    public void setOnSeekBarChangeListener(SeekBarListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A square view counts as horizontal.
        horizontal = (w >= h);
        if (horizontal) {
            trackStart = padding;
            trackEnd = w - padding;
        } else {
            trackEnd = padding;
            trackStart = h - padding;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();

        int mid = horizontal ? (h / 2) : (w / 2);

        // Nothing below is drawn unless horizontal is true.
        if (horizontal) canvas.drawLine(trackStart, mid, trackEnd, mid, trackPaint);

        if (stickyCenter && horizontal) {
            float centerLineLength = thumbRadius;
            // Progress exactly max/2 (integer division, so 50 for both 100 and 101) lengthens the
            // centre mark to 1.5 times the thumb radius on each side.
            if (progress == max / 2) centerLineLength *= 1.5;
            canvas.drawLine(w/2, mid - centerLineLength, w/2, mid + centerLineLength, centerPaint);
        }

        float thumbx = remap(0, max, progress, trackStart, trackEnd);

        float shadowRadius = -1;

        int elapsed = 0;
        // For the first 150ms after a down or up, each draw asks for another, which drives the
        // animation. After that the timestamp is cleared.
        if (lastTouchTime > 0) {
            elapsed = (int) (System.currentTimeMillis() - lastTouchTime);
            if (elapsed >= 150) {
                lastTouchTime = 0;
                elapsed = 0;
            } else {
                invalidate();
            }
        }

        // While pressed the shadow radius runs from thumbRadius toward padding over the 150ms;
        // after release it runs back.
        if (elapsed > 0) {
            if (pressed) {
                shadowRadius = remap(0, 150, elapsed, (float)(thumbRadius), padding);
            } else {
                shadowRadius = remap(0, 150, elapsed, (float)(padding), thumbRadius);
            }

        } else if (pressed) {
            // Once the grow animation is over, a held press keeps the full padding-sized shadow.
            shadowRadius = padding;
        }

        // The shadow is only drawn when it is larger than the thumb, so the -1 starting value
        // hides it when idle.
        if (shadowRadius > thumbRadius && horizontal) canvas.drawCircle(thumbx, mid, shadowRadius, shadowPaint);

        if (progress > 0 && horizontal)
            canvas.drawLine(trackStart, mid, thumbx, mid, progressPaint);

        if (horizontal) canvas.drawCircle(thumbx, mid, thumbRadius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handled = false;
        switch (event.getActionMasked()) {

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                // Starts the shrink animation that onDraw runs.
                lastTouchTime = System.currentTimeMillis();
                invalidate();

                if (listener != null) listener.onStopTracking(this);
                handled = true;
                break;

            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                pressed = true;
                lastTouchTime = System.currentTimeMillis();
                invalidate();

                // Tracking starts before any progress jump, so the listener sees start first and
                // then the change.
                if (listener != null) listener.onStartTracking(this);
                int newPos = getCurrentProgress();
                int difflen = Math.abs(progress - newPos);
                // Measured against the full view length, not the track. With max 100, width 400,
                // padding 32 and progress 50, a tap at 55 gives 20px and does not jump; a tap at
                // 70 gives 80px and does.
                float diffx = ((float) difflen) / max * (horizontal ? getWidth() : getHeight());
                if (newPos != progress && diffx > padding) {
                    // Snaps to a multiple of max/20 (at least 1). With max 100 the step is 5, so
                    // 73 becomes 75; with max 10 the step is 1.
                    int clip = Math.max(1, max / 20);
                    newPos = clamp(clip * Math.round(((float) newPos) / clip), 0, max);

                    // A tap inside the sticky zone replaces the snapped value with max/2.
                    if (stickyCenter) {
                        int mid = (trackEnd + trackStart) / 2;
                        float currentTouch = horizontal ? touchX : touchY;
                        if (Math.abs(currentTouch - mid) < stickyZone) {
                            newPos = max / 2;
                        }
                    }

                    progress = newPos;
                    invalidate();
                    if (listener != null) listener.onProgressChanged(this, newPos, true);
                }
                handled = true;
                break;

            case MotionEvent.ACTION_MOVE:
                float lastTouch = horizontal ? touchX : touchY;
                float newTouch = horizontal ? event.getX() : event.getY();
                // touchX and touchY are not updated here, so moves under one pixel add up against
                // the last accepted point until they pass it.
                if (Math.abs(newTouch - lastTouch) < 1) {
                    // we moved less than a pixel... not interesting
                    handled = true;
                    break;
                }

                touchX = event.getX();
                touchY = event.getY();

                int newProgress = -1;
                if (stickyCenter) {
                    int mid = (trackEnd + trackStart) / 2;
                    float currentTouch = horizontal ? touchX : touchY;
                    if (Math.abs(currentTouch - mid) < stickyZone) {
                        // sticky center logic
                        if (Math.abs(currentTouch - mid) > Math.abs(lastTouch - mid)) {
                            if (Math.abs(progress - max / 2) <= max * 0.05f) {
                                newProgress = max / 2;
                            }
                        }
                    }
                }
                // Otherwise the progress follows the touch position directly.
                if (newProgress < 0) newProgress = getCurrentProgress();
                // The listener hears only real changes during a drag.
                if (newProgress != progress) {
                    progress = newProgress;
                    invalidate();
                    if (listener != null) listener.onProgressChanged(this, progress, true);
                }
                handled = true;
                break;
        }
        // Actions not listed, such as extra pointers, are not consumed.
        return handled;
    }

    private int getCurrentProgress() {
        // The cast truncates toward zero, and the clamp keeps touches outside the track within
        // 0..max.
        int newProgress = (int) remap(trackStart, trackEnd, (horizontal ? touchX : touchY), 0, max);
        return clamp(newProgress, 0, max);
    }

    /**
     * Returns the last accepted touch in view coordinates, which a listener can read during a
     * callback.
     */
    public float getTouchX() {
        return touchX;
    }

    public float getTouchY() {
        return touchY;
    }
}
