package com.ixneren.common.android.video;

import static com.ixneren.common.geometry.Interpolator2.clamp;
import static com.ixneren.common.geometry.Interpolator2.remap;

import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.List;

public abstract class MotionEffect implements Cloneable {

    /**
     * These are shared by every instance so that no objects are allocated per frame. Concurrent
     * draw() calls would therefore overwrite each other's matrix and camera state.
     */
    private static Interpolator linearInterpolator = new LinearInterpolator();

    private static Matrix matrix = new Matrix();

    private static Camera camera = new Camera();
    private static Matrix cameraMatrix = new Matrix();

    /**
     * Position defaults to 0.5, the centre of the screen in both axes.
     */
    private float fromX = 0.5f;
    private float toX = 0.5f;
    private float fromY = 0.5f;
    private float toY = 0.5f;
    private Interpolator translateInterpolator = linearInterpolator;
    private float fromAlpha = 1f;
    private float toAlpha = 1f;
    private Interpolator alphaInterpolator = linearInterpolator;
    private float fromRotation = 0;
    private float toRotation = 0;
    private float pivotX = 0;
    private float pivotY = 0;
    private float fromRotationY = 0;
    private float toRotationY = 0;
    private Interpolator rotationInterpolator = linearInterpolator;
    private float fromScale = 0.5f;
    private float toScale = 0.5f;
    /**
     * The multiplier stretches the vertical scale only. The scale setters reset it to 1.
     */
    private float fromScaleMul = 1.0f;
    private float toScaleMul = 1.0f;
    private Interpolator scaleInterpolator = linearInterpolator;
    private boolean flipped = false;

    private int startTime;
    private int endTime;

    /**
     * When non-null, every setter below forwards its values to each child so the whole group moves
     * together.
     */
    private List<MotionEffect> children = null;

    /**
     * Negative times clamp to 0. If endTime <= startTime the effect is never active, so draw()
     * never divides by zero.
     */
    MotionEffect(int startTime, int endTime) {
        this.startTime = Math.max(0, startTime);
        this.endTime = Math.max(0, endTime);
    }

    /**
     * Sets a constant position
     *
     * @param x from 0 to 1. Where 0 is the left edge and 1 the right edge of the screen
     * @param y from 0 to 1. Where 0 is the top edge and 1 the bottom edge of the screen
     * @return itself, for chaining
     */
    public MotionEffect translate(float x, float y) {
        toX = x;
        fromX = x;

        toY = y;
        fromY = y;

        if (children != null) {
            for (MotionEffect child : children) {
                child.translate(x, y);
            }
        }
        return this;
    }

    /**
     * Sets motion from one position to another
     *
     * @param fromX start position, as fraction of the screen width
     * @param fromY start position, as fraction of the screen height
     * @param toX   end position, as fraction of the screen width
     * @param toY   end position, as fraction of the screen height
     * @return itself, for chaining
     */
    public MotionEffect translateRange(float fromX, float fromY, float toX, float toY) {
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;

        if (children != null) {
            for (MotionEffect child : children) {
                child.translateRange(fromX, fromY, toX, toY);
            }
        }
        return this;
    }

    /**
     * Sets motion from one position to another
     *
     * @param fromX                start position, as fraction of the screen width
     * @param fromY                start position, as fraction of the screen height
     * @param toX                  end position, as fraction of the screen width
     * @param toY                  end position, as fraction of the screen height
     * @param translateInterpolator interpolator to use
     * @return itself, for chaining
     */
    public MotionEffect translateWithInterpolator(float fromX, float fromY, float toX, float toY, Interpolator translateInterpolator) {
        this.fromX = fromX;
        this.fromY = fromY;
        this.toX = toX;
        this.toY = toY;
        this.translateInterpolator = translateInterpolator;

        if (children != null) {
            for (MotionEffect child : children) {
                child.translateWithInterpolator(fromX, fromY, toX, toY, translateInterpolator);
            }
        }
        return this;
    }


    /**
     * Sets a constant scale
     *
     * @param scale the scale factor
     * @return itself, for chaining
     */
    public MotionEffect scale(float scale) {
        // Any vertical multiplier is discarded here, leaving a uniform scale.
        toScale = scale;
        fromScale = scale;

        toScaleMul = 1f;
        fromScaleMul = 1f;

        if (children != null) {
            for (MotionEffect child : children) {
                child.scale(scale);
            }
        }
        return this;
    }

    /**
     * Sets motion from one scale to another scale
     *
     * @param fromScale start scale
     * @param toScale   end scale
     * @return itself, for chaining
     */
    public MotionEffect scaleRange(float fromScale, float toScale) {
        this.fromScale = fromScale;
        this.toScale = toScale;

        toScaleMul = 1f;
        fromScaleMul = 1f;
        if (children != null) {
            for (MotionEffect child : children) {
                child.scaleRange(fromScale, toScale);
            }
        }
        return this;
    }

    /**
     * Flips the motion effect left/right
     *
     * @param flipped true to mirror horizontally
     */
    public void setFlipped(boolean flipped) {
        // Unlike the other setters, this returns nothing, so it cannot be chained.
        this.flipped = flipped;
        if (children != null) {
            for (MotionEffect child : children) {
                child.setFlipped(flipped);
            }
        }
    }

    /**
     * Sets a constant alpha value for the image
     *
     * @return itself, for chaining
     */
    public MotionEffect alpha(float alpha) {
        toAlpha = alpha;
        fromAlpha = alpha;

        if (children != null) {
            for (MotionEffect child : children) {
                child.alpha(alpha);
            }
        }
        return this;
    }

    /**
     * Animates the image's alpha value
     *
     * @param fromAlpha start alpha
     * @param toAlpha   end alpha
     * @return itself, for chaining
     */
    public MotionEffect alphaRange(float fromAlpha, float toAlpha) {
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
        if (children != null) {
            for (MotionEffect child : children) {
                child.alphaRange(fromAlpha, toAlpha);
            }
        }
        return this;
    }

    /**
     * Sets a constant rotate angle
     *
     * @param rotation in degrees
     * @return itself, for chaining
     */
    public MotionEffect rotation(float rotation) {
        toRotation = rotation;
        fromRotation = rotation;

        if (children != null) {
            for (MotionEffect child : children) {
                child.rotation(rotation);
            }
        }
        return this;
    }

    /**
     * Animates the image's rotation
     *
     * @param fromRotation start rotation, in degrees
     * @param toRotation   end rotation, in degrees
     * @return itself, for chaining
     */
    public MotionEffect rotationRange(float fromRotation, float toRotation) {
        this.fromRotation = fromRotation;
        this.toRotation = toRotation;

        if (children != null) {
            for (MotionEffect child : children) {
                child.rotationRange(fromRotation, toRotation);
            }
        }
        return this;
    }

    /**
     * Set rotation animation range and interpolator
     *
     * @param fromRotation      start rotation, in degrees
     * @param toRotation        end rotation, in degrees
     * @param rotationInterpolator interpolator to use
     * @return itself, for chaining
     */
    public MotionEffect rotationWithInterpolator(float fromRotation, float toRotation, Interpolator rotationInterpolator) {
        this.fromRotation = fromRotation;
        this.toRotation = toRotation;
        this.rotationInterpolator = rotationInterpolator;

        if (children != null) {
            for (MotionEffect child : children) {
                child.rotationWithInterpolator(fromRotation, toRotation, rotationInterpolator);
            }
        }
        return this;
    }

    /**
     * Animates the image's rotation arount the y axis
     *
     * @param fromRotationY start rotation, in degrees (0 == facing the user).
     * @param toRotationY   end rotation, in degrees
     * @return itself, for chaining
     */
    public MotionEffect rotationYRange(float fromRotationY, float toRotationY) {
        this.fromRotationY = fromRotationY;
        this.toRotationY = toRotationY;

        if (children != null) {
            for (MotionEffect child : children) {
                child.rotationYRange(fromRotationY, toRotationY);
            }
        }
        return this;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    /**
     * The interval is half-open. For start 1000 and end 2000, the effect is active at 1000 and
     * 1999 but not at 2000.
     */
    public boolean isActiveAt(long ms) {
        return ms >= startTime && ms < endTime;
    }

    /**
     * Ignores flipped and the interpolators. A constant offset, scale or alpha still counts as
     * identity.
     */
    public boolean isIdentity() {
        return fromX == toX && fromY == toY && fromAlpha == toAlpha && fromRotation == toRotation
                && fromRotationY == toRotationY && fromScale == toScale && fromScaleMul == toScaleMul;
    }

    /**
     * Draws the effect to the given {@link Canvas}, while adjusting it accordingly.
     * Builds the matrix using {@link #transformMatrix(Matrix)} and
     * {@link #transformCanvas(Canvas, Matrix)}, and then calls
     * {@link #onDraw(Canvas, float, Matrix, float, boolean)}.
     *
     * @param canvas     to draw on
     * @param ms         timestamp of the frame to render.
     * @param onlyOpaque if it should only render opaque stuff. Applies only to derived classes.
     * @see #isActiveAt(long)
     */
    public void draw(Canvas canvas, long ms, boolean onlyOpaque) {
        if (!isActiveAt(ms)) {
            return;
        }
        // The matrix is static, so it must be cleared of the previous frame's transform.
        matrix.reset();

        // t runs from 0 up to, but not including, 1. For start 1000, end 3000 and ms 1500, t =
        // 0.25.
        float t = (float) (ms - startTime) / (float) (endTime - startTime);

        // Called before scaling, so the subclass transform is applied first and everything below
        // is post-multiplied onto it.
        transformMatrix(matrix);

        float targetScale = fromScale;
        float scaleX = fromScale;
        // Interpolation runs only when the scale actually changes over time.
        if (toScale != fromScale || fromScaleMul != 1f || toScaleMul != 1f) {
            float progress = scaleInterpolator.getInterpolation(t);
            if (toScale != fromScale) {
                targetScale = remap(0, 1, progress, fromScale, toScale);
            }
            // the scale multiplier applies to the vertical scale only
            scaleX = targetScale;
            float mulFactor = 1f;
            if (fromScaleMul != 1f || toScaleMul != 1f) {
                // The multiplier follows raw t, not scaleInterpolator. With 1 to 2 at t = 0.5, the
                // vertical scale is multiplied by 1.5.
                mulFactor = remap(0, 1, t, fromScaleMul, toScaleMul);
                targetScale *= mulFactor;
            }

        }
        // Negating the horizontal scale mirrors the image about the origin, before rotation and
        // translation.
        if (flipped) {
            scaleX = -scaleX;
        }
        matrix.postScale(scaleX, targetScale);

        // At this point the canvas sees only the subclass transform and the scale, without
        // rotation or translation.
        transformCanvas(canvas, matrix);

        float r = fromRotation;
        if (toRotation != fromRotation) {
            float progress = rotationInterpolator.getInterpolation(t);
            r = remap(0, 1, progress, fromRotation, toRotation);
        }

        if (r != 0) {
            if (pivotX != 0 || pivotY != 0) {
                // Pivot is a fraction of the canvas size. A pivot of (0, 0) rotates about the
                // origin.
                matrix.postRotate(r, pivotX * canvas.getWidth(), pivotY * canvas.getHeight());
            } else {
                matrix.postRotate(r);
            }
        }

        // Y rotation reuses rotationInterpolator. The push-away grows with |sin v|: width 1000 at
        // v = 90 gives 500, and at v = 30 gives 250.
        if (fromRotationY != 0 || toRotationY != 0) {
            float progress = rotationInterpolator.getInterpolation(t);
            float v = remap(0, 1, progress, fromRotationY, toRotationY);
            // Save and restore keep the static camera from accumulating rotation across frames.
            camera.save();
            //the harsher the rotation, the more the image zooms out
            float zTrans = (float) Math.abs(Math.sin(Math.toRadians(v))) * (0.5f * canvas.getWidth());
            camera.translate(0, 0, zTrans);
            camera.rotateY(v);
            camera.getMatrix(cameraMatrix);
            camera.restore();

            matrix.postConcat(cameraMatrix);
        }

        float x = fromX;
        if (toX != fromX) {
            x = remap(0, 1, translateInterpolator.getInterpolation(t), fromX, toX);
        }

        float y = fromY;
        if (toY != fromY) {
            y = remap(0, 1, translateInterpolator.getInterpolation(t), fromY, toY);
        }

        // Translation comes last, so x and y place the transformed origin on screen. For x = 0.5
        // and width 1280, this is 640 px.
        matrix.postTranslate(x * canvas.getWidth(), y * canvas.getHeight());

        float alpha = fromAlpha;
        if (toAlpha != fromAlpha) {
            alpha = remap(0, 1, alphaInterpolator.getInterpolation(t), fromAlpha, toAlpha);
            // Alpha is clamped to 0..1 only while animating. A constant alpha is passed through
            // unchanged.
            alpha = clamp(alpha, 0f, 1f);
        }

        // The base onDraw does nothing. Subclasses draw using the prepared matrix and alpha.
        onDraw(canvas, t, matrix, alpha, onlyOpaque);
    }

    /**
     * Transforms the {@link Canvas} using the given matrix.
     *
     * @param canvas the canvas being drawn on
     * @param m      the matrix built so far
     */
    abstract void transformCanvas(Canvas canvas, Matrix m);

    /**
     * Transforms the matrix the the {@link Canvas} should have at this point
     * @param m the matrix to transform
     * @see #transformCanvas(Canvas, Matrix)
     */
    abstract void transformMatrix(Matrix m);

    /**
     * Does the actual drawing.
     * @param canvas to draw on
     * @param t time from 0 to 1, from {@link #getStartTime()} to {@link #getEndTime()}
     * @param scaledMatrix the transform the {@link Canvas} should have, shared to aboid
     *                     object allocations
     * @param alpha alpha of this effect
     * @param onlyOpaque if it should only render opaque stuff
     * @see #transformMatrix(Matrix)
     */
    protected void onDraw(Canvas canvas, float t, Matrix scaledMatrix,
                          float alpha, boolean onlyOpaque) {

    }
}
