/*
 * Draws a looping demo of a pinch gesture. Every 2000 ms, the paper shape grows and shrinks around
 * the view's centre, its two touch dots spread with it, and a hand outline rebuilt each frame
 * opens and closes in step. A single factor s, taken from a sine of loop progress, drives the
 * paper matrix, the dot positions and, through hs, the offsets added to the hand's points. Unlike
 * the other gesture views, nothing is cached statically, because the outline changes every frame.
 * Bounds come from onSizeChanged, and invalidate keeps frames coming.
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

public class OnboardAnimationGestureScaleView extends PaperView{
    private Rect bounds = new Rect();
    private Path path = new Path();
    private Matrix matrix = new Matrix();


    public OnboardAnimationGestureScaleView(Context context) {
        super(context);
    }

    public OnboardAnimationGestureScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnboardAnimationGestureScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public OnboardAnimationGestureScaleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero dimension leaves the earlier bounds unchanged.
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

        // The shorter side sets every size, and it is 0 until bounds are set.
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

        animationProgressMs %= animCycleMs;

        // For example, 2500 ms elapsed wraps to 500 ms, so progress is 0.25, where sin is 1 and s
        // reaches its 1.25 end.
        float animProgress = animationProgressMs / (float)animCycleMs;

        float scaleCycle = (float)Math.sin(animProgress * Math.PI * 2);

        // s stays between 1 and 1.25, so the paper never shrinks below its base size.
        float s =Interpolator2.remap(-1, 1, scaleCycle, 1, 1.25f);
        buildShapePath(path, cellSize);
        matrix.reset();
        // Scaling about the shape's origin first, then centring, makes it grow in place.
        matrix.postScale(s,s);
        matrix.postTranslate(bounds.exactCenterX(), bounds.exactCenterY());
        path.transform(matrix);
        canvas.drawPath(path, getPaperPaint());

        // Dot offsets are given in base cells. Transformed with the paper matrix, they move
        // outward as s grows: (-0.25, 0.35) cells becomes (-0.3125, 0.4375) at s 1.25.
        float tx2 = -.25f * cellSize;
        float ty2 = .35f * cellSize;

        float tx = 0.2f * cellSize;
        float ty = -0.2f * cellSize;

        path.reset();
        path.addCircle(tx2, ty2, touchPointSize, Path.Direction.CCW);
        path.addCircle(tx, ty, touchPointSize, Path.Direction.CCW);
        path.transform(matrix);
        canvas.drawPath(path, getTouchPointPaint());

        // how far the fingers spread, following the paper scale
        float hs = Interpolator2.remap(1, 1.25f, s, -0.025f, 0.045f);


        // The outline is rebuilt each frame in unit space. This first subpath uses fixed points
        // and does not move with the gesture.
        path.reset();




        path.moveTo(0.517f, 1.036f);
        path.lineTo(0.823f, 1.015f);
        path.cubicTo(0.823f, 1.015f, 0.946f, 0.84f, 0.961f, 0.79f);
        path.cubicTo(0.976f, 0.739f, 1, 0.564f, 0.989f, 0.493f);
        path.cubicTo(0.984f, 0.461f, 0.959f, 0.412f, 0.938f, 0.397f);
        path.cubicTo(0.917f, 0.382f, 0.885f, 0.378f, 0.859f, 0.408f);
        path.cubicTo(0.847f, 0.422f, 0.857f, 0.48f, 0.857f, 0.48f);
        path.cubicTo(0.857f, 0.48f, 0.859f, 0.392f, 0.825f, 0.356f);
        path.cubicTo(0.792f, 0.32f, 0.784f, 0.315f, 0.752f, 0.318f);
        path.cubicTo(0.72f, 0.322f, 0.716f, 0.333f, 0.713f, 0.348f);
        path.cubicTo(0.709f, 0.363f, 0.713f, 0.454f, 0.713f, 0.454f);
        path.cubicTo(0.713f, 0.454f, 0.722f, 0.33f, 0.698f, 0.296f);
        path.cubicTo(0.673f, 0.262f, 0.665f, 0.248f, 0.639f, 0.243f);
        path.cubicTo(0.612f, 0.238f, 0.589f, 0.244f, 0.577f, 0.254f);
        path.cubicTo(0.571f, 0.261f, 0.562f, 0.292f, 0.562f, 0.3f);
        path.cubicTo(0.562f, 0.307f, 0.566f, 0.373f, 0.57f, 0.397f);
        path.cubicTo(0.574f, 0.422f, 0.574f, 0.45f, 0.574f, 0.45f);

        // Each offset is a weight of hs: 0.4, 0.5, 0.75 or 1. The shift is zero at the subpath's
        // start, at (0.293, 0.611), at (0.397, 0.69) and at its end, and grows toward full hs
        // between them, so the outline bends while those anchors hold.
        float hs2 = hs * .4f;
        float hs3 = hs * .5f;
        float hs4 = hs * .75f;

        // Points before (0.293, 0.611) move by (-w, +w) and points after (0.397, 0.69) move by
        // (+w, -w), so the two runs move in opposite diagonal directions. With hs at its 0.045 end
        // they separate, and at -0.025 they draw together.
        path.moveTo(0.515f, 1.037f);
        path.cubicTo(0.515f - hs2, 1.037f + hs2, 0.324f - hs2, 0.924f + hs2, 0.27f - hs2, 0.865f + hs2);
        path.cubicTo(0.217f - hs3, 0.806f + hs3, 0.11f - hs3, 0.699f + hs3, 0.101f - hs3, 0.659f + hs3);
        path.cubicTo(0.093f - hs, 0.62f + hs, 0 - hs, 0.518f + hs, 0.011f - hs, 0.487f + hs);
        path.cubicTo(0.023f - hs, 0.456f + hs, 0.104f - hs4, 0.426f + hs4, 0.175f - hs3, 0.491f + hs3);
        path.cubicTo(0.245f - hs3, 0.556f + hs3, 0.259f - hs3, 0.59f + hs3, 0.259f - hs3, 0.59f + hs3);
        path.lineTo(0.197f - hs3, 0.594f + hs3);
        path.cubicTo(0.197f - hs2, 0.594f + hs2, 0.261f - hs2, 0.576f + hs2, 0.293f, 0.611f);
        path.cubicTo(0.323f, 0.644f, 0.363f, 0.715f, 0.397f, 0.69f);
        path.cubicTo(0.431f + hs2, 0.665f - hs2, 0.437f + hs2, 0.579f - hs2, 0.424f + hs2, 0.472f - hs2);
        path.cubicTo(0.412f + hs3, 0.368f - hs3, 0.363f + hs3, 0.208f - hs3, 0.363f + hs3, 0.208f - hs3);
        path.lineTo(0.354f + hs4, 0.177f - hs4);
        path.cubicTo(0.354f + hs, 0.177f - hs, 0.321f + hs, 0.158f - hs, 0.315f + hs, 0.113f - hs);
        path.cubicTo(0.308f + hs, 0.069f - hs, 0.345f + hs, 0f - hs, 0.397f + hs, 0.02f - hs);
        path.cubicTo(0.451f + hs4, 0.04f - hs4, 0.5f + hs4, 0.096f - hs4, 0.519f + hs4, 0.166f - hs4);
        path.cubicTo(0.519f + hs3, 0.168f - hs3, 0.569f + hs3, 0.344f - hs3, 0.572f + hs3, 0.38f - hs3);
        path.cubicTo(0.575f, 0.417f, 0.577f, 0.459f, 0.577f, 0.459f);

        // A shift of (-0.2, -0.2) in unit space comes before scaling to handSize and centring. The
        // hand is not scaled by s, only reshaped through hs.
        matrix.reset();
        matrix.postTranslate(-.2f, -.2f);

        matrix.postScale(handSize, handSize);
        matrix.postTranslate(bounds.exactCenterX(), bounds.exactCenterY());
        // Transforming in place is fine here because path is rebuilt from scratch on the next
        // frame.
        path.transform(matrix);

        canvas.drawPath(path, getHandFillPaint());
        canvas.drawPath(path, getStrokePaint());


        // Schedules the next frame so the pinch keeps looping.
        invalidate();
    }
}
