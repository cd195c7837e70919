/*
 * Displays the editor's current bitmap, which the BitmapLoader holds, scaled into the image
 * rectangle, and passes drawing and touches to whichever plugin the PluginManager reports as
 * active. loadImage starts a load whose callback posts back to the main thread, records the loaded
 * bitmap as the undo history's initial state and resets the placement to a fit. Placement is
 * either the fit from computeImageBounds while imageScale is 0, or the explicit centre and scale
 * set by restoreImagePosition. The plugin manager, loader and undo manager must be set before
 * loadImage, and the loader before drawing. release clears them, after which onDraw and the posted
 * load callback do nothing.
 */
package com.ixneren.photosuite.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.DecodedBitmap;
import com.ixneren.common.android.Logger2;
import com.ixneren.photosuite.editor.plugin.EditorPlugin;
import com.ixneren.photosuite.editor.plugin.PluginHost;
import com.ixneren.photosuite.editor.plugin.PluginManager;

/**
 * Shows the document's image fitted and centred, or the original image while "show before" is
 * pressed, and hands drawing and touches to the active plugin.
 */
public class EditorView extends View implements PluginHost {
	private static final String TAG = EditorView.class.getSimpleName();

	private PluginManager pluginManager;
	private EditorController controller;
	private BitmapLoader imageManager;
	private UndoManager undoManager;
	private String frameId;
	private String originalImagePath;
	/**
	 * Decoded lazily by setShowBeforeImage the first time the before image is shown, then kept
	 * until the path changes or release runs.
	 */
	private Bitmap originalImage;
	private boolean showBeforeImage;
	private boolean progressVisible;
	private String tip;
	/**
	 * Explicit placement in view pixels, set by restoreImagePosition; imageScale 0 means
	 * getImageRect fits the image to the view instead.
	 */
	private float imageCenterX;
	private float imageCenterY;
	private float imageScale;
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Reused by getImageRect and handed to callers as is, so its contents change on the next call;
	 * a caller that needs it later must copy it.
	 */
	private final Rect imageRect = new Rect();

	public EditorView(Context context) {
		super(context);
	}

	public EditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPluginManager(PluginManager pluginManager) {
		this.pluginManager = pluginManager;
	}

	public void setController(EditorController controller) {
		this.controller = controller;
	}

	public void setImageManager(BitmapLoader imageManager) {
		this.imageManager = imageManager;
	}

	public void setUndoManager(UndoManager undoManager) {
		this.undoManager = undoManager;
	}

	public void setFrameId(String frameId) {
		this.frameId = frameId;
		invalidate();
	}

	public void setImageBitmap(Bitmap bitmap) {
		imageManager.setBitmap(bitmap);
		invalidate();
	}

	public void setOriginalImagePath(String originalImagePath) {
		this.originalImagePath = originalImagePath;
		// Dropping the cached bitmap makes the next show decode the new path.
		originalImage = null;
	}

	/**
	 * Loads the edited image, or the original while the document has no edited image yet. The
	 * loaded image is the base state of a new history.
	 */
	public void loadImage(String editedImagePath, String originalImagePath) {
		setOriginalImagePath(originalImagePath);
		// Falls back to the original when no edited path is given or that file no longer exists.
		String path = editedImagePath != null && new java.io.File(editedImagePath).exists() ? editedImagePath : originalImagePath;
		showProgress();
		imageManager.load(path, new BitmapLoadListener() {
			@Override
			public void onLoaded() {
				// Posting moves the UI work onto the main thread, whichever thread reports the
				// load.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// onLoaded can still arrive after release has cleared the queue and nulled
						// the managers; the result is then dropped.
						if (imageManager == null) {
							return;
						}
						hideProgress();
						undoManager.recordInitialState(imageManager.getBitmap(), frameId);
						// Back to fit mode, since the new image may differ in size from the one
						// placed before.
						refreshLayout(0);
					}
				});
			}

			@Override
			public void onError(Throwable error) {
				Logger2.logError(TAG, "Can't load image", error);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						hideProgress();
					}
				});
			}
		});
	}

	public EditorPlugin getActivePlugin() {
		return pluginManager.getActivePlugin();
	}

	public void setShowBeforeImage(boolean showBeforeImage) {
		this.showBeforeImage = showBeforeImage;
		if (showBeforeImage && originalImage == null && originalImagePath != null) {
			// Decoded on the calling thread, with the sample size BitmapLoader computes for that
			// path. A failed decode leaves originalImage null, so isShowingBeforeImage stays false
			// and the edited image is drawn.
			DecodedBitmap decoded = BitmapHelper.loadImageFromPath(originalImagePath, BitmapLoader.computeSampleSize(getContext(), originalImagePath), 2);
			originalImage = decoded == null ? null : decoded.getBitmap();
		}
		invalidate();
	}

	public boolean isShowingBeforeImage() {
		return showBeforeImage && originalImage != null;
	}

	public void showProgress() {
		progressVisible = true;
		invalidate();
	}

	public void hideProgress() {
		progressVisible = false;
		invalidate();
	}

	public int getImageBitmapWidth() {
		return imageManager.hasBitmap() ? imageManager.getWidth() : 0;
	}

	public int getImageBitmapHeight() {
		return imageManager.hasBitmap() ? imageManager.getHeight() : 0;
	}

	/**
	 * Fits the image to the view again after its size changed.
	 */
	public void refreshLayout(int flags) {
		// Zero makes getImageRect fit the image again; flags is not read.
		imageScale = 0;
		invalidate();
	}

	public void restoreImagePosition(float centerX, float centerY, float scale) {
		imageCenterX = centerX;
		imageCenterY = centerY;
		imageScale = scale;
		invalidate();
	}

	public float getImageScreenCenterX() {
		return getImageRect().exactCenterX();
	}

	public float getImageScreenCenterY() {
		return getImageRect().exactCenterY();
	}

	public float getImageScale() {
		int width = getImageBitmapWidth();
		// Drawn width over bitmap width, e.g. a 2000 px wide image fitted into 1000 px gives 0.5;
		// with no bitmap, 1 avoids dividing by zero.
		return width == 0 ? 1 : (float) getImageRect().width() / width;
	}

	/**
	 * Where the current image is drawn on the view.
	 */
	public Rect getImageRect() {
		int width = getImageBitmapWidth();
		int height = getImageBitmapHeight();
		// Explicit placement gives a rectangle of the scaled size centred on imageCenterX/Y, e.g.
		// 800x600 at scale 0.5 centred on (540, 960): half sizes 200 and 150, rect (340, 810, 740,
		// 1110).
		if (imageScale > 0 && width > 0) {
			int halfWidth = Math.round(width * imageScale / 2);
			int halfHeight = Math.round(height * imageScale / 2);
			imageRect.set(Math.round(imageCenterX) - halfWidth, Math.round(imageCenterY) - halfHeight,
					Math.round(imageCenterX) + halfWidth, Math.round(imageCenterY) + halfHeight);
		} else {
			// With no bitmap, width and height are 0, so the fit below yields an empty Rect.
			imageRect.set(computeImageBounds(getWidth(), getHeight(), width, height));
		}
		return imageRect;
	}

	public void onPopupMenuHidden() {
		invalidate();
	}

	/**
	 * The largest rectangle of the image's aspect that fits the screen, centred on it.
	 */
	public static Rect computeImageBounds(int screenWidth, int screenHeight, int imageWidth, int imageHeight) {
		// Guards the divisions below.
		if (imageWidth <= 0 || imageHeight <= 0) {
			return new Rect();
		}
		// The smaller ratio makes both sides fit. E.g. 4000x3000 on a 1080x1920 view: min(0.27,
		// 0.64) = 0.27, giving 1080x810, left 0, top (1920 - 810) / 2 = 555.
		float scale = Math.min((float) screenWidth / imageWidth, (float) screenHeight / imageHeight);
		int width = Math.round(imageWidth * scale);
		int height = Math.round(imageHeight * scale);
		int left = (screenWidth - width) / 2;
		int top = (screenHeight - height) / 2;
		return new Rect(left, top, left + width, top + height);
	}

	public void release() {
		// Pending load callbacks are removed before the managers are nulled.
		mainHandler.removeCallbacksAndMessages(null);
		pluginManager = null;
		controller = null;
		imageManager = null;
		undoManager = null;
		originalImage = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (imageManager == null) {
			return;
		}
		Bitmap image = imageManager.getBitmap();
		if (isShowingBeforeImage()) {
			// The before image is always fitted, ignoring any restored position, and the plugin's
			// overlay is not drawn over it.
			canvas.drawBitmap(originalImage, null, computeImageBounds(getWidth(), getHeight(), originalImage.getWidth(), originalImage.getHeight()), bitmapPaint);
		} else if (image != null) {
			canvas.drawBitmap(image, null, getImageRect(), bitmapPaint);
			EditorPlugin plugin = pluginManager == null ? null : pluginManager.getActivePlugin();
			if (plugin != null) {
				plugin.draw(canvas);
			}
		}
		if (tip != null) {
			overlayPaint.setColor(Color.WHITE);
			overlayPaint.setTextSize(getResources().getDisplayMetrics().density * 16);
			// Centred horizontally, with the baseline two text sizes from the top; the size is 16
			// scaled by display density.
			canvas.drawText(tip, getWidth() / 2 - overlayPaint.measureText(tip) / 2, overlayPaint.getTextSize() * 2, overlayPaint);
		}
		if (progressVisible) {
			// Drawn last, so the dim covers the image, the plugin overlay and the tip.
			overlayPaint.setColor(0x80000000);
			canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		EditorPlugin plugin = pluginManager == null ? null : pluginManager.getActivePlugin();
		// While progress shows, touches skip the plugin and go to View's default handling.
		if (plugin != null && !progressVisible) {
			return plugin.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	// PluginHost

	@Override
	public Bitmap getImageBitmap() {
		return imageManager.getBitmap();
	}

	@Override
	public void setProgress(int percent) {
		// Any value of 100 or more counts as done and hides the dim; lower values keep it.
		if (percent >= 100) {
			hideProgress();
		} else {
			showProgress();
		}
	}

	@Override
	public String getFrameId() {
		return frameId;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void setTip(String tip) {
		this.tip = tip;
		invalidate();
	}

	@Override
	public void setShowBrushSize(boolean show) {
		// no plugin of this build has a brush
	}

	@Override
	public UndoManager getUndoManager() {
		return undoManager;
	}

	@Override
	public ViewGroup getSecondaryToolbarContainer() {
		// This method and the toolbar ones below need setController to have been called.
		return controller.getSecondaryToolbarContainer();
	}

	@Override
	public void refreshToolbar() {
		controller.getSecondaryToolbarParent().requestLayout();
	}

	@Override
	public void showToolbar() {
		controller.showHostToolbar();
	}

	@Override
	public void hideToolbar() {
		controller.hideHostToolbar();
	}

	/**
	 * A plugin busy with a gesture turns the host's buttons off, and on again when it ends.
	 */
	@Override
	public void setButtonsEnabled(boolean enabled, boolean clickMyPhotoOrShare) {
		if (enabled) {
			controller.pauseEditing();
		} else {
			controller.resumeEditing();
		}
	}

	@Override
	public void setOptions(int[] iconRes, String[] labels) {
		// no plugin of this build offers options in the popup menu
	}
}
