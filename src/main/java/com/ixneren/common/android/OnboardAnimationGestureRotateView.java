/*
 * Draws a looping demo of a two-finger rotate gesture. Every 2000 ms, the paper shape and its two
 * touch dots turn back and forth about the view's centre, and the hand outline turns slightly
 * further. One angle, taken from a sine of loop progress, drives both the paper matrix and the
 * hand matrix. Bounds come from onSizeChanged, the hand outline is parsed once into a static Path
 * shared by all instances, and invalidate at the end of onDraw keeps frames coming.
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

public class OnboardAnimationGestureRotateView extends PaperView{
    /**
     * Unit-space hand outline parsed on the first draw; after that it is only read, through
     * transform into path.
     */
    private static Path handPath = null;

    private Rect bounds = new Rect();
    private Path path = new Path();
    private Matrix matrix = new Matrix();


    public OnboardAnimationGestureRotateView(Context context) {
        super(context);
    }

    public OnboardAnimationGestureRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnboardAnimationGestureRotateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public OnboardAnimationGestureRotateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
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

        // Sizes follow the shorter side of the view: a 200x400 view gives cellSize 50 and a dot
        // radius of 10.
        int paperSize = Math.min(bounds.width(), bounds.height());

        float handRatio = 0.36f;
        float handSize = paperSize * handRatio;
        float cellSize = paperSize * 0.25f;
        float touchPointSize = paperSize * 0.05f;

        int animCycleMs = 2000;
        long currentMs = System.currentTimeMillis();
        long animationProgressMs = currentMs - getAnimationStartTime();
        if (animationProgressMs < 0) {
            animationProgressMs = 0;
        }

        // Wraps the elapsed time into the loop: 4500 ms becomes 500 ms, so progress is 0.25.
        animationProgressMs %= animCycleMs;

        float animProgress = animationProgressMs / (float)animCycleMs;

        // One full swing per loop: sin is 1 at progress 0.25, -1 at 0.75 and 0 at 0, 0.5 and the
        // loop's end, so the loop restarts without a jump.
        float rotateCycle = (float)Math.sin(animProgress * Math.PI * 2);

        // The angle range of -25 to 20 degrees is picked from sine values of -1 to 1; at progress
        // 0.25 the paper sits at the 20-degree end.
        float angle = Interpolator2.remap(-1, 1, rotateCycle, -25, 20);

        buildShapePath(path, cellSize);
        matrix.reset();

        // Rotating about the shape's own origin before moving it makes the shape spin in place at
        // the view's centre.
        matrix.postRotate(angle);

        matrix.postTranslate(bounds.exactCenterX(), bounds.exactCenterY());
        path.transform(matrix);
        canvas.drawPath(path, getPaperPaint());

        // The dots are built around the same origin and transformed with the paper matrix, so they
        // turn with the paper. One sits at the centre and one at (0.54, -0.58) cells, which is
        // about (27, -29) pixels for a 50-pixel cell before rotation.
        path.reset();
        path.addCircle(0, 0, touchPointSize, Path.Direction.CCW);
        float tx = 0.54f * cellSize;
        float ty = -0.58f * cellSize;
        path.addCircle(tx, ty, touchPointSize, Path.Direction.CCW);
        path.transform(matrix);
        canvas.drawPath(path, getTouchPointPaint());

        if (handPath == null) {
            initHandPath();
        }

        matrix.reset();
        // Unit-space steps: shift up by 0.45, rotate 10% more than the paper, scale to handSize,
        // then centre. Because the scale is uniform, rotating before it gives the same turn as
        // rotating after.
        matrix.postTranslate(0, -.45f);
        matrix.postRotate(angle * 1.1f);
        matrix.postScale(handSize, handSize);
        matrix.postTranslate(bounds.exactCenterX(), bounds.exactCenterY());
        // The destination form keeps the static outline unchanged for later frames.
        handPath.transform(matrix, path);

        canvas.drawPath(path, getHandFillPaint());
        canvas.drawPath(path, getStrokePaint());


        invalidate();
    }

    /**
     * Parses the fixed outline; onDraw calls this only while handPath is null.
     */
    private void initHandPath() {
        handPath = PathParser.parse("M 0.517 1.036 L 0.823 1.015 C 0.823 1.015 0.946 0.84 0.961 0.79 C 0.976 0.739 1 0.564 0.989 0.493 C 0.984 0.461 0.959 0.412 0.938 0.397 C 0.917 0.382 0.885 0.378 0.859 0.408 C 0.847 0.422 0.857 0.48 0.857 0.48 C 0.857 0.48 0.859 0.392 0.825 0.356 C 0.792 0.32 0.784 0.315 0.752 0.318 C 0.72 0.322 0.716 0.333 0.713 0.348 C 0.709 0.363 0.713 0.454 0.713 0.454 C 0.713 0.454 0.722 0.33 0.698 0.296 C 0.673 0.262 0.665 0.248 0.639 0.243 C 0.612 0.238 0.589 0.244 0.577 0.254 C 0.571 0.261 0.562 0.292 0.562 0.3 C 0.562 0.307 0.566 0.373 0.57 0.397 C 0.574 0.422 0.574 0.45 0.574 0.45 M 0.515 1.037 C 0.515 1.037 0.324 0.924 0.27 0.865 C 0.217 0.806 0.11 0.699 0.101 0.659 C 0.093 0.62 0 0.518 0.011 0.487 C 0.023 0.456 0.104 0.426 0.175 0.491 C 0.245 0.556 0.259 0.59 0.259 0.59 L 0.197 0.594 C 0.197 0.594 0.261 0.576 0.293 0.611 C 0.323 0.644 0.363 0.715 0.397 0.69 C 0.431 0.665 0.437 0.579 0.424 0.472 C 0.412 0.368 0.363 0.208 0.363 0.208 L 0.354 0.177 C 0.354 0.177 0.321 0.158 0.315 0.113 C 0.308 0.069 0.345 0 0.397 0.02 C 0.451 0.04 0.5 0.096 0.519 0.166 C 0.519 0.168 0.569 0.344 0.572 0.38 C 0.575 0.417 0.577 0.459 0.577 0.459 ").toPath();
    }
}
