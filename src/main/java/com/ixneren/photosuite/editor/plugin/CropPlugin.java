/*
 * Lets the user crop the host image. crop holds the kept rectangle in bitmap pixels, four
 * DragHandles stand at its corners on screen, and handle positions are mapped back into bitmap
 * pixels as they move. onActivated resets the rectangle to the whole image. onDragMoved moves the
 * two edges of the dragged corner, and onDragEnded puts the handles back on the clamped rectangle.
 * draw dims the image outside the rectangle. apply replaces the host bitmap with the cropped copy
 * and keeps an undo state for the editor's history. Screen mapping casts the host view to
 * EditorView.
 */
package com.ixneren.photosuite.editor.plugin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.common.android.DensityUtils;
import com.ixneren.common.android.undo.CropImageState;
import com.ixneren.common.android.undo.ImageState;
import com.ixneren.common.android.undo.UndoState;
import com.ixneren.photosuite.colors.Layout;
import com.ixneren.photosuite.editor.EditorView;

/**
 * Crops the image to the rectangle spanned by four corner handles.
 */
public class CropPlugin extends EditorPlugin {
	/**
	 * Smallest kept width and height, in bitmap pixels: a dragged edge stops this far from the
	 * opposite one.
	 */
	private static final int MIN_SIZE = 16;

	private final DragHandle[] corners = new DragHandle[4];
	/** The kept rectangle in image pixels. */
	private final Rect crop = new Rect();
	private final Paint dimPaint = new Paint();
	private View toolbar;
	private UndoState undoState;

	@Override
	public void onCreate() {
		float radius = DensityUtils.dpToPx(context, 12);
		for (int i = 0; i < corners.length; i++) {
			corners[i] = new DragHandle(this, radius, radius * 1.5f, Color.WHITE, 0x80000000, radius * 2);
		}
		dimPaint.setColor(0xa0000000);
	}

	@Override
	public void attachToolbar(ViewGroup container) {
		toolbar = LayoutInflater.from(context).inflate(Layout.plugin_crop, container, false);
		container.addView(toolbar);
	}

	@Override
	public void detachToolbar(ViewGroup container) {
		container.removeView(toolbar);
		toolbar = null;
	}

	@Override
	public void onActivated() {
		Bitmap image = host.getImageBitmap();
		// Starts uncropped, so hasChanges is false until a corner moves.
		crop.set(0, 0, image.getWidth(), image.getHeight());
		// Clears the state of an earlier apply, so getUndoState reports only a crop applied in
		// this session.
		undoState = null;
		placeHandles();
	}

	/** Corners 0..3: top left, top right, bottom right, bottom left. */
	private void placeHandles() {
		Rect screen = toScreen(crop);
		corners[0].setCenter(screen.left, screen.top);
		corners[1].setCenter(screen.right, screen.top);
		corners[2].setCenter(screen.right, screen.bottom);
		corners[3].setCenter(screen.left, screen.bottom);
	}

	private Rect imageRect() {
		return ((EditorView) host.getView()).getImageRect();
	}

	private Rect toScreen(Rect r) {
		Rect image = imageRect();
		// The same scale EditorView draws with, e.g. a 4000 px image drawn 1080 px wide gives
		// 0.27, so crop.left 1000 lands at image.left + 270.
		float scale = (float) image.width() / host.getImageBitmap().getWidth();
		return new Rect(image.left + Math.round(r.left * scale), image.top + Math.round(r.top * scale),
				image.left + Math.round(r.right * scale), image.top + Math.round(r.bottom * scale));
	}

	@Override
	public void onDragMoved(DragHandle handle, float startX, float startY, float prevX, float prevY) {
		Rect image = imageRect();
		Bitmap bitmap = host.getImageBitmap();
		float scale = (float) image.width() / bitmap.getWidth();
		// The inverse of toScreen, clamped next to the bitmap's bounds.
		int x = Math.round((handle.getCenterX() - image.left) / scale);
		int y = Math.round((handle.getCenterY() - image.top) / scale);
		x = Math.max(0, Math.min(bitmap.getWidth(), x));
		y = Math.max(0, Math.min(bitmap.getHeight(), y));
		// Corners 0 and 3 move the left edge, 1 and 2 the right; 0 and 1 the top, 2 and 3 the
		// bottom. E.g. with crop.right 500, dragging corner 0 to x 495 sets left to min(495, 484)
		// = 484.
		if (handle == corners[0] || handle == corners[3]) {
			crop.left = Math.min(x, crop.right - MIN_SIZE);
		} else {
			crop.right = Math.max(x, crop.left + MIN_SIZE);
		}
		if (handle == corners[0] || handle == corners[1]) {
			crop.top = Math.min(y, crop.bottom - MIN_SIZE);
		} else {
			crop.bottom = Math.max(y, crop.top + MIN_SIZE);
		}
	}

	@Override
	public void onDragEnded(DragHandle handle) {
		// While dragging, a handle can pass where MIN_SIZE or the image edge stopped the
		// rectangle; this puts it back on the crop's corner.
		placeHandles();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (DragHandle corner : corners) {
			// The first handle that takes the event ends the loop; the result goes back to
			// EditorView as the touch result.
			if (corner.onTouchEvent(event)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect image = imageRect();
		Rect kept = toScreen(crop);
		// Four bands around the kept rectangle: full width above and below, then left and right
		// between them, so no area is dimmed twice.
		canvas.drawRect(image.left, image.top, image.right, kept.top, dimPaint);
		canvas.drawRect(image.left, kept.bottom, image.right, image.bottom, dimPaint);
		canvas.drawRect(image.left, kept.top, kept.left, kept.bottom, dimPaint);
		canvas.drawRect(kept.right, kept.top, image.right, kept.bottom, dimPaint);
		for (DragHandle corner : corners) {
			corner.draw(canvas);
		}
	}

	@Override
	public boolean hasChanges() {
		Bitmap image = host.getImageBitmap();
		return crop.width() != image.getWidth() || crop.height() != image.getHeight();
	}

	@Override
	public void apply() {
		// The cropped copy becomes the host image, and refreshLayout fits the view to its new
		// size.
		Bitmap cropped = Bitmap.createBitmap(host.getImageBitmap(), crop.left, crop.top, crop.width(), crop.height());
		EditorView view = (EditorView) host.getView();
		view.setImageBitmap(cropped);
		view.refreshLayout(0);
		ImageState state = host.getUndoManager().createImageState(cropped, host.getFrameId());
		// A null state from the undo manager leaves undoState null, so no history entry is
		// reported.
		undoState = state == null ? null : new CropImageState(state.getBitmapId(), state.getFrameId());
	}

	@Override
	public UndoState getUndoState() {
		return undoState;
	}
}
