/*
 * Draws a looping two-second animation: a dashed shape outline is pressed, grows and turns while a
 * hand rests on a round handle at its corner. onSizeChanged records the view rectangle in bounds,
 * and onDraw scales every size from its shorter edge. The phase comes from the time since
 * getAnimationStartTime. One matrix moves the shape path and the handle point, then the same path
 * and matrix are reused to place the hand, and invalidate keeps frames coming.
 */
package com.ixneren.common.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;

import com.ixneren.common.geometry.Interpolator2;

/**
 * Animated onboarding view showing a hand that presses and drags a shape
 * by its dashed outline handle.
 */
public class OnboardAnimationGestureDragHandleView extends PaperView {
    /**
     * Shared by all instances and created on first draw; it is only read, since transform writes
     * into the per-view path.
     */
    private static Path handPath = null;

    private Rect bounds = new Rect();
    private Path path = new Path();
    private Matrix matrix = new Matrix();
    private Paint strokePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint handFillPaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[] point = new float[2];

    public OnboardAnimationGestureDragHandleView(Context context){
        super(context);
        initStroke(context);
    }

    public OnboardAnimationGestureDragHandleView(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        initStroke(context);
    }

    public OnboardAnimationGestureDragHandleView(Context context, AttributeSet attributeSet, int defaultStyle){
        super(context, attributeSet, defaultStyle);
        initStroke(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OnboardAnimationGestureDragHandleView(Context context, AttributeSet attributeSet, int defaultStyle, int styleResourceId){
        super(context, attributeSet, defaultStyle, styleResourceId);
        initStroke(context);
    }

    private void initStroke (Context context){
        strokePaint2.setColor(0xffa0a0a0);
        strokePaint2.setStyle(Paint.Style.STROKE);
        int strokeWidth = 2;
        float dpToPx = DensityUtils.dpToPx(context, (float) (strokeWidth + 0.5));
        strokePaint2.setStrokeWidth(dpToPx);
        float dashPaintDistance = 6.0f;
        float dashPxLength = DensityUtils.dpToPx(context, dashPaintDistance);
        // Equal dash and gap lengths of 6 dp each.
        DashPathEffect temp = new DashPathEffect(new float[]{
                dashPxLength,
                dashPxLength
        }, 0.0f);
        strokePaint2.setPathEffect(temp);

        handFillPaint2.setColor(0xffc8c8c8);
        handFillPaint2.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        if ((width == 0) || (height == 0)) {
            return;
        }
        
        bounds.top = 0;
        bounds.left = 0;
        bounds.bottom = height;
        bounds.right = width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
            // Example with a 400 px short edge: hand 144 px, paper radius 60 px, touch dot radius
            // 20 px, handle radius 40 px.
            int shortEdge = Math.min(bounds.width(), bounds.height());
            float o = 0.36f;
            float handSize = shortEdge * o;
            float e = 0.25f;
            float paperRadius = shortEdge * e * 0.6f;
            float shortDimRatio = 0.05f;
            float f = 2.0f;
            float radiusSize = shortEdge * shortDimRatio;
            float touchIndicatorRadius = f * radiusSize;

            float centerX = bounds.exactCenterX();
            long startTimeMs = getAnimationStartTime();
            long timeElapsedMs = System.currentTimeMillis() - startTimeMs;
            // A start time in the future would give a negative phase, so it is clamped to the
            // start of the cycle.
            if (timeElapsedMs < 0) {
                timeElapsedMs = 0;
            }

            // Compute animation.
            int cycleDurationMs = 2000;
            // Phase within the 2000 ms cycle; for example 4500 ms elapsed gives 500 ms and a ratio
            // of 0.25.
            float remappedTimeElapsedMs = (float)((int)(timeElapsedMs % (long)cycleDurationMs));
            float animRatio = remappedTimeElapsedMs / (float) cycleDurationMs;
            // Vertical bounce of the hand before and after the drag.
            float bounceAmount = paperRadius * 0.4f;
            float paperTopY = (float) (bounds.top + (bounds.height() / 4));
            float bounceStartRatio = 0.15f;
            float bounceEndRatio = 0.85f;

            boolean isPressed = false;
            float handYOffset = 0.0f;
            float buttonScale = 1.0f;
            float dragRotate = 0.0f;

            // Up to 0.15 the hand lowers onto the handle, after 0.85 it lifts off, and in between
            // the shape is held pressed.
            if (animRatio < bounceStartRatio){
                handYOffset = bounceAmount * Interpolator2.remap(0.0f, bounceStartRatio, animRatio, 1.0f, 0.0f);
            } else
            if (animRatio > bounceEndRatio) {
                handYOffset = bounceAmount * Interpolator2.remap(bounceEndRatio, 1.0f, animRatio, 0.0f, 1.0f);
            } else {
                isPressed = true;
                // At ratio 0.25 the drag ratio is about 0.143 and its sine about 0.78, giving
                // scale about 1.195 and, since that is at least 0.4, a rotation of about -11.4
                // degrees.
                float dragRatio = Interpolator2.remap(0.15f, 0.85f, animRatio, 0.0f, 1.0f);
                double ccw_2PiRadians = Math.PI * 2;
                float dragPressCyclePosition = (float) Math.sin(dragRatio * ccw_2PiRadians);
                buttonScale = Interpolator2.remap(0.0f, 1.0f, dragPressCyclePosition, 1.0f, 1.25f);
                if (dragPressCyclePosition >= 0.4f) {
                    dragRotate = Interpolator2.remap(0.4f, 1.0f, dragPressCyclePosition, 0.0f, -18.0f);
                }
            }

            // Compute paper shape, rotate/scale.
            buildShapePath(path, paperRadius);
            matrix.reset();
            if (isPressed) {
                matrix.postScale(buttonScale, buttonScale);
                matrix.postRotate(dragRotate);
            }
            // Scale and rotation happen around the shape origin before the move to the horizontal
            // centre, a quarter of the way down.
            matrix.postTranslate(centerX, paperTopY);
            path.transform(matrix);
            // Draw paper shape
            canvas.drawPath(path, strokePaint2);

            // Draw the handle, and the "touch point" indicator if isPressed.
            point[0] = paperRadius;
            point[1] = paperRadius;
            // The handle point goes through the same matrix, so it follows the shape as it grows
            // and turns.
            matrix.mapPoints(point);
            canvas.drawCircle(point[0], point[1], touchIndicatorRadius, handFillPaint2);
            if (isPressed) {
                canvas.drawCircle(point[0], point[1], radiusSize, getTouchPointPaint());
            }

            if (handPath == null) {
                handPath = OnboardAnimationGestureDragView.createHandPath();
            }

            matrix.reset();
            // The hand path is in unit coordinates; it is shifted by -0.28 of its size, scaled to
            // handSize, placed on the handle and then raised by the bounce offset.
            matrix.postTranslate(-.28f, 0);
            matrix.postScale(handSize, handSize);
            matrix.postTranslate(point[0], point[1]);
            matrix.postTranslate(0, handYOffset);
            // Transform the shared hand-shape path.
            handPath.transform(matrix, path);
            // Draw hand shape
            canvas.drawPath(path, getHandFillPaint());
            // Draw hand shape outline
            canvas.drawPath(path, getStrokePaint());

        // Requests the next frame on every draw, so the animation never stops on its own.
        invalidate();
    }
}
