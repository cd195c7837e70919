/*
 * Draws a looping demo of drawing a stroke. For the first 80% of each 1500 ms loop, a hand and a
 * touch dot travel along a fixed curve while the part already traced shows in green. For the rest
 * of the loop, the hand returns along a straight line while the whole curve fades out. The curve,
 * the return line and their PathMeasures are static: they are built on the first draw and shared
 * by all instances. The paint whose alpha changes each frame belongs to each instance.
 * onSizeChanged must supply bounds first, and invalidate at the end keeps frames coming.
 */
package com.ixneren.common.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.util.AttributeSet;
import com.ixneren.common.geometry.Interpolator2;

public class OnboardAnimationGestureDrawView extends PaperView {
    private static Path handPath = null;
    private static Path strokePath = null;
    private static Path linePath = null;

    /**
     * The measures give the point at a given distance along each path; the cached lengths turn a
     * 0..1 progress into that distance.
     */
    private static PathMeasure strokeMeasure = null;
    private static PathMeasure lineMeasure = null;

    private static float strokeLength = 0;
    private static float lineLength = 0;


    private Rect bounds = new Rect();
    private Path path = new Path();
    private Matrix matrix = new Matrix();
    /**
     * Kept per instance, so alpha changes in one view do not leak into another.
     */
    private Paint strokePaint3;
    /**
     * Receives x and y from getPosTan; two slots are enough because the tangent output is passed
     * as null.
     */
    private float[] posTan = new float[2];


    public OnboardAnimationGestureDrawView(Context context) {
        super(context);
        initStroke(context);
    }

    public OnboardAnimationGestureDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStroke(context);
    }

    public OnboardAnimationGestureDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initStroke(context);
    }

    @TargetApi(21)
    public OnboardAnimationGestureDrawView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initStroke(context);
    }

    private void initStroke(Context context) {
        strokePaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint3.setColor(Color.GREEN);
        strokePaint3.setStyle(Paint.Style.STROKE);
        // The stroke width is given in dp and converted using the display density.
        strokePaint3.setStrokeWidth(DensityUtils.dpToPx(context, 4f));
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

        int paperSize = Math.min(bounds.width(), bounds.height());

        float handRatio = 0.36f;
        float handSize = paperSize * handRatio;
        float touchPointSize = paperSize * 0.05f;

        int animCycleMs = 1500;
        long currentMs = System.currentTimeMillis();
        long animationProgressMs = currentMs - getAnimationStartTime();

        // strokePath marks that every static path field is ready, because initPaths sets them all
        // together.
        if (strokePath == null) {
            initPaths();
        }

        if (animationProgressMs < 0) {
            animationProgressMs = 0;
        }

        animationProgressMs %= animCycleMs;

        float animProgress = animationProgressMs / (float)animCycleMs;


        float paperOffsetX = 0;
        float paperOffsetY = 0;

        boolean isMoving;

        matrix.reset();
        matrix.postScale(paperSize, paperSize);
        matrix.postTranslate(bounds.exactCenterX(), bounds.exactCenterY());
        // The unit curve is scaled by paperSize around the centre. The same factor later turns
        // getPosTan points into pixel offsets, so the hand stays on the drawn line.
        strokePath.transform(matrix, path);

        // Drawing phase: progress within 0..0.8 is stretched over the whole stroke length, and the
        // hand sits at that distance along the curve.
        if (animProgress <= .8f) {
            animProgress = Interpolator2.remap(0, .8f, animProgress, 0, 1);
            isMoving = true;

            float position = animProgress * strokeLength;
            strokeMeasure.getPosTan(position, posTan, null);

            paperOffsetX = posTan[0] * paperSize;
            paperOffsetY = posTan[1] * paperSize;

            // The curve's control x values rise from -0.3 to 0.1, so x only grows along it.
            // Clipping off everything right of the finger therefore shows exactly the part already
            // traced.
            canvas.save(Canvas.CLIP_SAVE_FLAG);
            canvas.clipRect(0, 0, bounds.exactCenterX() + paperOffsetX, getHeight());
            // Alpha is reset here because the fade phase lowers it.
            strokePaint3.setAlpha(255);
            canvas.drawPath(path, strokePaint3);
            canvas.restore();
        } else {
            isMoving = false;
            animProgress = Interpolator2.remap(.8f, 1, animProgress, 0, 1);
            float position = animProgress * lineLength;
            lineMeasure.getPosTan(position, posTan, null);

            paperOffsetX = posTan[0] * paperSize;
            paperOffsetY = posTan[1] * paperSize;

            int lineAlpha = (int)(Interpolator2.remap(0, 1, animProgress, 255, 0));
            strokePaint3.setAlpha(lineAlpha);
            canvas.drawPath(path, strokePaint3);
        }

        if (isMoving) {
            matrix.reset();
            matrix.postTranslate(paperOffsetX + bounds.exactCenterX(), paperOffsetY + bounds.exactCenterY());
            path.reset();
            path.addCircle(0, 0, touchPointSize, Path.Direction.CCW);
            path.transform(matrix);
            canvas.drawPath(path, getTouchPointPaint());
        }

        // Builds this class's own static copy of the drag view's outline.
        if (handPath == null) {
            handPath = OnboardAnimationGestureDragView.createHandPath();
        }

        // Same placement as the drag view: a unit shift, a scale to handSize, then a move to the
        // hand's point.
        matrix.reset();
        matrix.postTranslate(-.28f, 0);
        matrix.postScale(handSize, handSize);

        matrix.postTranslate(paperOffsetX + bounds.exactCenterX(), paperOffsetY + bounds.exactCenterY());
        // The destination form keeps the cached outline in unit space.
        handPath.transform(matrix, path);

        canvas.drawPath(path, getHandFillPaint());
        canvas.drawPath(path, getStrokePaint());


        invalidate();
    }

    /**
     * Both paths share the points (-0.3, -0.2) and (0.1, 0), so the return line starts where the
     * stroke ends and ends where the next loop's stroke begins.
     */
    private void initPaths() {
        strokePath = new Path();
        strokePath.moveTo(-.3f, -.2f);
        strokePath.cubicTo(-.1f, .2f, 0, -.2f, .1f, 0);

        // forceClosed false measures only the open curve, without a closing segment.
        strokeMeasure = new PathMeasure(strokePath, false);
        strokeLength = strokeMeasure.getLength();


        linePath = new Path();
        linePath.moveTo(.1f, 0);
        linePath.lineTo(-.3f,-.2f);

        lineMeasure = new PathMeasure(linePath, false);
        lineLength = lineMeasure.getLength();
    }
}
