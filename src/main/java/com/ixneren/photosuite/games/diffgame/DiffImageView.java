/*
 * Zoomable image view that draws game marks over its bitmap. Found differences are DiffPoints in
 * relative 0..1 coordinates, drawn as circles that grow with zoom. markAt places a temporary
 * tinted cancel icon, stored in bitmap pixels so it follows pan and zoom. highlightArea dims
 * everything outside a relative rectangle and animates a zoom onto its centre. Every mark is
 * mapped to the screen through the parent's current image matrix.
 */
package com.ixneren.photosuite.games.diffgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import com.ixneren.common.android.DensityUtils;
import com.ixneren.common.geometry.Point2;
import com.ixneren.photosuite.R;

import java.util.ArrayList;
import java.util.List;

public class DiffImageView extends ZoomableImageView {
	private List<DiffPoint> diffPoints = new ArrayList<>();
	private Paint markerPaint;
	private int markerRadius;
	/**
	 * The last markAt position in bitmap pixels, or null when no cancel icon is showing.
	 */
	Point2 selectedPoint;
	private float[] matrixValues = new float[9];
	private boolean highlighted = false;
	private Paint highlightPaint = new Paint();

	private float rectStartX, rectEndX, rectStartY, rectEndY;
	private Matrix inverseMatrix = new Matrix();
	private float[] touchPoint = new float[2]; // reused buffer to avoid allocations
	private Bitmap cancelIcon;

	public DiffImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints(context);
	}

	public DiffImageView(Context context) {
		super(context);
		initPaints(context);

	}

	public void initPaints(Context context) {
		markerPaint = new Paint();
		markerPaint.setAntiAlias(true);
		markerPaint.setColor(0xff00ff00);
		markerPaint.setStrokeWidth(DensityUtils.dpToPx(context, 2));
		markerPaint.setStyle(Paint.Style.STROKE);

		highlightPaint.setColor(0xa0606060);
		highlightPaint.setStyle(Paint.Style.FILL);

		markerRadius = (int) DensityUtils.dpToPx(context, 24);
	}

	public void markAt(float x, float y, int delayMillis) {
		touchPoint[0] = x;
		touchPoint[1] = y;

		// Inverting the matrix stores the touch in bitmap pixels, so the icon stays on the same
		// spot of the image while the user pans or zooms.
		getImageMatrix().invert(inverseMatrix);
		inverseMatrix.mapPoints(touchPoint);

		final Point2 point = selectedPoint = new Point2(touchPoint[0], touchPoint[1]);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				// Clears the mark only if no later markAt has replaced it. Example: two taps 500
				// ms apart, each with a 1000 ms delay. The first Runnable sees a different Point2
				// and does nothing, so the second icon stays until its own timer runs.
				if (selectedPoint == point) {
					selectedPoint = null;

					invalidate();
				}
			}
		}, delayMillis);

		invalidate();
	}

	public void addPoint(DiffPoint diffPoint) {
		diffPoints.add(diffPoint);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (DiffPoint diffPoint : diffPoints) {
			Point2 p = toViewPoint(diffPoint);
			getImageMatrix().getValues(matrixValues);
			// The parent scales uniformly, so MSCALE_Y is the current scale. Dividing by the
			// fitted scale gives 1 at fit; at 1.5 times fit, a 24dp circle is drawn at 36dp.
			float scale = matrixValues[Matrix.MSCALE_Y] / getScaleFit();

			canvas.drawCircle(p.x, p.y, scale * markerRadius, markerPaint);
		}

		if (selectedPoint != null) {
			touchPoint[0] = selectedPoint.x;
			touchPoint[1] = selectedPoint.y;
			getImageMatrix().mapPoints(touchPoint);
			// The tinted copy is built on the first draw and cached; SRC_IN keeps the icon's alpha
			// shape and replaces its colour.
			if (cancelIcon == null) {
				Bitmap cancelIconOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cancel);
				cancelIcon = Bitmap.createBitmap(cancelIconOriginal.getWidth(), cancelIconOriginal.getHeight(), Bitmap.Config.ARGB_8888);
				Paint paint = new Paint();
				paint.setColorFilter(new PorterDuffColorFilter(0xFFFF6060, PorterDuff.Mode.SRC_IN));
				new Canvas(cancelIcon).drawBitmap(cancelIconOriginal, 0, 0, paint);
			}
			canvas.drawBitmap(cancelIcon, touchPoint[0] - cancelIcon.getWidth()/2, touchPoint[1] - cancelIcon.getHeight()/2, null);
		}

		// Four rectangles cover the bands above, below, left and right of the area, leaving the
		// area itself undimmed. This needs start to be the top-left corner and end the
		// bottom-right.
		if (highlighted) {
			Point2 pStart = toViewCoords(rectStartX, rectStartY);
			Point2 pEnd = toViewCoords(rectEndX, rectEndY);

			canvas.drawRect(0, 0, getWidth(), pStart.y, highlightPaint);
			canvas.drawRect(0, pEnd.y, getWidth(), getHeight(), highlightPaint);
			canvas.drawRect(0, pStart.y, pStart.x, pEnd.y, highlightPaint);
			canvas.drawRect(pEnd.x, pStart.y, getWidth(), pEnd.y, highlightPaint);
		}
	}

	public void highlightArea(float x1, float y1, float x2, float y2) {
		this.highlighted = true;
		this.rectStartX = x1;
		this.rectStartY = y1;
		this.rectEndX = x2;
		this.rectEndY = y2;

		// Zooms to 1.5 times the fitted scale, centred on the rectangle's middle; for example,
		// (0.2,0.4)-(0.4,0.6) centres on (0.3,0.5).
		startAnimation((x1 + x2) / 2, (y1 + y2) / 2, 1.5f);
		invalidate();
	}

	public void clearHighlight() {
		if (highlighted) {
			this.highlighted = false;

			invalidate();
		}
	}

	/**
	 * Back to the start of a level: no hint highlight, no cancel mark, fitted to the view.
	 */
	public void reset() {
		clearHighlight();
		selectedPoint = null;
		fitToView();
	}

	public void clearPoints() {
		diffPoints.clear();
		invalidate();
	}

	private Point2 toViewPoint(DiffPoint diffPoint) {
		return toViewCoords(diffPoint.getX(), diffPoint.getY());
	}

	private Point2 toViewCoords(float x, float y) {
		// Scales the relative coordinates to bitmap pixels and then maps them to view pixels with
		// the current matrix, so a bitmap must already be set.
		Bitmap bitmap = getBitmap();

		//x,y are from 0 to 1
		float[] p = new float[] {bitmap.getWidth() * x, bitmap.getHeight() * y};
		getImageMatrix().mapPoints(p);
		return new Point2(p[0], p[1]);
	}
}
