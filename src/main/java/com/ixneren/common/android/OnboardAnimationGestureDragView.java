/*
 * Draws a looping demo of a drag gesture: a shape built by the PaperView base class sits at the
 * view's centre while a hand outline and a touch dot move over it. Each onDraw call works out the
 * phase from the time elapsed since getAnimationStartTime. It then places the paper, the dot and
 * the hand with one reused Matrix and Path, and calls invalidate so the next frame follows. Bounds
 * must first be set by onSizeChanged; until then every size is zero. createHandPath is also called
 * by the draw-gesture view.
 */
package com.ixneren.common.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import com.ixneren.common.geometry.Interpolator2;

public class OnboardAnimationGestureDragView extends PaperView{

    /**
     * Unit-space hand outline, built on the first draw and shared by every instance; after that it
     * is only read, by transforming it into a destination path.
     */
    private static Path handPath = null;

    /**
     * Whole-view rectangle in local pixels; it stays empty until a non-zero size arrives, so
     * earlier draws get paperSize 0.
     */
    private Rect bounds = new Rect();
    private Path path = new Path();
    private Matrix matrix = new Matrix();


    public OnboardAnimationGestureDragView(Context context) {
        super(context);
    }

    public OnboardAnimationGestureDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnboardAnimationGestureDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public OnboardAnimationGestureDragView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height keeps the previous bounds instead of collapsing them.
        if (w != 0 && h != 0) {
            bounds.top = 0;
            bounds.left = 0;
            bounds.bottom = h;
            bounds.right = w;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // All sizes scale from the shorter side: a 400x300 view gives paperSize 300, a hand of
        // 108, a cell of 75 and a dot radius of 15.
        int paperSize = Math.min(bounds.width(), bounds.height());

        float handRatio = 0.36f;
        float handSize = paperSize * handRatio;
        float cellSize = paperSize * 0.25f;
        float touchPointSize = paperSize * 0.05f;

        int animCycleMs = 1500;
        long currentMs = System.currentTimeMillis();
        long animationProgressMs = currentMs - getAnimationStartTime();
        // A start time in the future is clamped, so the loop begins at frame zero instead of
        // running backwards.
        if (animationProgressMs < 0) {
            animationProgressMs = 0;
        }

        // Wraps into one 1500 ms loop: 2300 ms elapsed becomes 800 ms, so animProgress is about
        // 0.533.
        animationProgressMs %= animCycleMs;

        float animProgress = animationProgressMs / (float)animCycleMs;

        float paperOffsetX = 0;
        float paperOffsetY = 0;

        boolean isMoving;

        float slideUpDown = 0.15f;

        // In the first and last 15% of the loop only the hand slides vertically, by up to a
        // quarter cell. The paper stays put because isMoving is false, and no touch dot is drawn.
        if (animProgress < slideUpDown) {

            paperOffsetY = Interpolator2.remap(0, slideUpDown, animProgress, 1, 0);
            paperOffsetY *= cellSize * 0.25f;
            isMoving = false;

        } else if (animProgress > 1 - slideUpDown) {
            paperOffsetY = Interpolator2.remap(1 - slideUpDown, 1, animProgress, 0, 1);
            paperOffsetY *= (cellSize * 0.25f);
            isMoving = false;
        } else {
            // The middle window covers one full sine period, so the paper swings right by 0.6
            // cell, back through the centre, then left by 0.6 cell. Sin is zero at both ends of
            // the window.
            isMoving = true;
            paperOffsetX = Interpolator2.remap(slideUpDown, 1 - slideUpDown, animProgress, 0, 1);
            paperOffsetX = (float)Math.sin(paperOffsetX * Math.PI * 2);
            paperOffsetX *= cellSize * 0.6f;
        }



        // The path is rebuilt each frame because transform below rewrites it in place.
        buildShapePath(path, cellSize);
        matrix.reset();
        matrix.postTranslate(bounds.exactCenterX(), bounds.exactCenterY());
        if (isMoving) {
            matrix.postTranslate(paperOffsetX, paperOffsetY);
        }
        path.transform(matrix);
        canvas.drawPath(path, getPaperPaint());


        // The touch dot is drawn only while the paper is being dragged.
        if (isMoving) {
            matrix.reset();
            matrix.postTranslate(paperOffsetX + bounds.exactCenterX(), paperOffsetY + bounds.exactCenterY());
            path.reset();
            path.addCircle(0, 0, touchPointSize, Path.Direction.CCW);
            path.transform(matrix);
            canvas.drawPath(path, getTouchPointPaint());
        }

        if (handPath == null) {
            handPath = createHandPath();
        }

        // Post-operations apply in call order: shift the unit outline left by 0.28, scale it to
        // handSize pixels, then move it to the paper's position, so the unit point (0.28, 0) lands
        // on that position.
        matrix.reset();
        matrix.postTranslate(-.28f, 0);
        matrix.postScale(handSize, handSize);

        matrix.postTranslate(paperOffsetX + bounds.exactCenterX(), paperOffsetY + bounds.exactCenterY());
        // Writing into path leaves the shared handPath untouched, so later frames and other
        // instances still start from unit space.
        handPath.transform(matrix, path);

        canvas.drawPath(path, getHandFillPaint());
        canvas.drawPath(path, getStrokePaint());


        // Requests another frame at once, which keeps the loop running for as long as the view is
        // drawn.
        invalidate();
    }

    /**
     * Parses the fixed path string into unit-space coordinates; each call builds a new Path, which
     * is why callers cache the result.
     */
    static Path createHandPath() {
        return PathParser.parse("M 0.403 1.191 L 0.757  1.194 C 0.757  1.194  0.823  1.037  0.846  1.007 C 0.869  0.978  0.908  0.902  0.928  0.86 C 0.948  0.817  1  0.568  0.957  0.509 C 0.915  0.45  0.839  0.464  0.82  0.486 C 0.802  0.508  0.804  0.546  0.804  0.546 C 0.804  0.546  0.819  0.427  0.787  0.401 C 0.755  0.375  0.731  0.362  0.688  0.37 C 0.645  0.379  0.625  0.405  0.625  0.438 C 0.625  0.471  0.635  0.544  0.635  0.544 C 0.635  0.544  0.632  0.378  0.594  0.341 C 0.556  0.304  0.526  0.303  0.494  0.314 C 0.462  0.325  0.443  0.376  0.444  0.417 C 0.445  0.458  0.449  0.565  0.449  0.565 C 0.449  0.565  0.45  0.289  0.428  0.212 C 0.406  0.134  0.392  0.01  0.317  0.005 C 0.242  0  0.247  0.151  0.25  0.276 C 0.252  0.4  0.267  0.633  0.271  0.664 C 0.274  0.695  0.303  0.749  0.303  0.749 C 0.303  0.749  0.16  0.558  0.114  0.549 C 0.069  0.539  0.033  0.552  0.02  0.583 C 0.006  0.614  0  0.675  0.032  0.715 C 0.064  0.754  0.216  0.887  0.252  0.935 C 0.288  0.983  0.402  1.186  0.402  1.186 Z").toPath();
    }


}
