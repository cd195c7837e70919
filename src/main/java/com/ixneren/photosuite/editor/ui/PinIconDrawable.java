/*
 * Draws a pin shape centred in its bounds: a filled body in the chosen colour, a pale highlight,
 * and an outline stroke. Both shapes are defined in unit coordinates and are rescaled into
 * per-instance paths whenever the bounds change. The outline switches between dark and white
 * depending on how bright the fill colour is.
 */
package com.ixneren.photosuite.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.ixneren.common.android.DensityUtils;
import com.ixneren.common.android.PathParser;

/**
 * Draws a pin shaped icon.
 */
public class PinIconDrawable extends Drawable {

    /**
     * Path coordinates span about -0.333 to 0.333 across and -0.5 to 0.5 down, centred on the
     * origin. The static path is shared and only read, because transform writes into the
     * destination path.
     */
    private static Path outlinePath=PathParser.parse("M 0 -0.5 C 0 -0.5 0.333 -0.128 0.333 0.156 C 0.333 0.44 0.12 0.5 0 0.5 C -0.128 0.5 -0.333 0.46 -0.333 0.18 C -0.333 0 0 -0.5 0 -0.5 Z").toPath();
    private static Path highlightPath=PathParser.parse("M -0.15 -0.1 C -0.15 -0.1 -0.18 0.05 -0.155 0.11 C -0.12 0.18 -0.054 0.22 -0.06 0.29 C -0.068 0.36 -0.12 0.36 -0.15 0.35 C -0.16 0.35 -0.22 0.33 -0.24 0.18 C -0.25 0 -0.15 -0.1 -0.15 -0.1 Z").toPath();

    private int alpha = 255;
    private int color = Color.GRAY;
    private Context context;
    private int outlineColor=Color.WHITE;
    private float strokeWidth;
    /**
     * These scaled copies stay empty until the first onBoundsChange, so drawing before bounds are
     * set shows nothing.
     */
    private Path scaledOutlinePath=new Path();
    private Path scaledHighlightPath=new Path();
    Matrix matrix = new Matrix();
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PinIconDrawable(Context context) {
        this.context = context;
        strokeWidth = DensityUtils.dpToPx(context, 1.5f);
    }

    public void setColor(int color) {
        this.color = color;

        // Averages the three channels. White gives 255 and so a dark outline; 0xff808080 gives 128
        // and so a white outline.
        int brightness=(Color.red(color)+Color.green(color)+Color.blue(color))/3;
        if (brightness>224) {
            outlineColor=0xff333333;
        } else {
            outlineColor=0xffffffff;
        }

        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The shape's unit height is scaled to 60% of the shorter side. For example, 100x200
        // bounds give 60, so the pin is 60px tall and about 40px wide.
        float dimension=Math.min(bounds.width(), bounds.height())*0.6f;
        matrix.reset();
        // Scaling happens before translating, so the origin lands on the bounds centre and the
        // scale does not move it.
        matrix.postScale(dimension, dimension);
        matrix.postTranslate(bounds.centerX(), bounds.centerY());
        outlinePath.transform(matrix, scaledOutlinePath);
        highlightPath.transform(matrix, scaledHighlightPath);
    }

    @Override
    public void draw(Canvas canvas) {
        // Resets the stroke width left over from the previous draw's outline pass.
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setAlpha(alpha);
        canvas.drawPath(scaledOutlinePath, paint);

        paint.setStyle(Paint.Style.FILL);
        // The highlight uses its own fixed alpha and ignores the drawable's alpha.
        paint.setColor(0xc0e0e0e0);
        canvas.drawPath(scaledHighlightPath, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(outlineColor);
        // setColor also replaces the paint's alpha, so the drawable's alpha has to be applied
        // again after it.
        paint.setAlpha(alpha);
        canvas.drawPath(scaledOutlinePath, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size is 48dp on each side, converted to pixels for the current density.
        return (int) DensityUtils.dpToPx(context, 48);
    }

    @Override
    public int getIntrinsicHeight() {
        return (int) DensityUtils.dpToPx(context, 48);
    }

}
