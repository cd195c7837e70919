/*
 * Edits a character scene: a full-size scene bitmap is shown through a viewport (center point,
 * zoom, rotation) that is rendered into a screen-sized cache, and the mouth and placed animated
 * objects are drawn over it in full-bitmap coordinates. Smudge strokes warp the screen cache
 * first, and flushScreenToFull copies the dirty region back into the full bitmap, so that flush
 * must run before the viewport or the cache changes. Pan, pinch and rotate gestures from
 * TransformGestureDetector are held as pending move* deltas that onDraw previews, and
 * onTransformEnd folds them into the stored transforms. saveScene and loadScene move the viewport,
 * mouth and object placements to and from a CharacterConfig.
 */
package com.ixneren.talkingfriends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.DensityUtils;
import com.ixneren.common.android.TransformGestureDetector;
import com.ixneren.common.android.TransformListener;
import com.ixneren.common.android.imagecache.QuadWarpTransform;
import com.ixneren.talkingfriends.mouth.Viseme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the gesture detector's listener, so onTransform and onTransformEnd receive
 * the pan, scale and rotation reported by touchHandler.
 */
public class DrawView extends View implements TransformListener {
	private TransformGestureDetector touchHandler;
	/**
	 * Decides both where touches are routed and how onDraw layers the mouth and the objects.
	 */
	private EditTool mode = EditTool.SMUDGE;

	/**
	 * The scene in its own pixel space; every mouth and object transform is expressed in these
	 * coordinates.
	 */
	private Bitmap fullBitmap;
	private Canvas fullCanvas;
	/**
	 * Set when a flush writes smudges into fullBitmap, and cleared when a new fullBitmap is set.
	 */
	private boolean fullBitmapChanged;

	private Bitmap overlayBitmap;
	private boolean talking = false;
	private boolean talkingNow = false;
	private List<Bitmap> talkingMouths = new ArrayList<Bitmap>();
	private List<Bitmap> idleMouths = new ArrayList<Bitmap>();
	/**
	 * When mouthType is non-null, onDraw takes the mouth from this map ahead of the talking and
	 * idle lists.
	 */
	private Map<Viseme, Bitmap> mouthBitmaps = new HashMap<Viseme, Bitmap>();
	private Viseme mouthType = null;
	/**
	 * -1 means no list mouth is chosen, so onDraw falls back to mouthBitmap.
	 */
	private int mouthIndex = -1;
	private Bitmap mouthBitmap;
	private Paint backgroundPaint = new Paint();

	/**
	 * A view-sized RGB_565 render of fullBitmap under the viewport; smudges land here first and
	 * screenDirtyRect gathers the union of their screen rectangles until a flush.
	 */
	private Bitmap screenBitmap;
	private Canvas screenCanvas;
	private boolean screenDirty = false;
	private Rect screenDirtyRect = new Rect();

	/**
	 * Scratch matrix shared by drawing and gesture code; every user resets it first, so it carries
	 * nothing between calls.
	 */
	private Matrix matrix = new Matrix();

	/**
	 * centerX/centerY is the full-bitmap point shown at the view center, zoom is screen pixels per
	 * full pixel, and rotation is in degrees; a zoom of 0 makes fitToView fit the whole bitmap.
	 */
	private float zoom, centerX, centerY, rotation;
	private float mouthX, mouthY, mouthScaleX, mouthScaleY, mouthRotation;
	/**
	 * Outlined preview of the mouth or object being positioned, shared by both positioning modes
	 * and released by recycleMouth.
	 */
	private Bitmap positionedBitmap = null;
	private Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	// pending gesture transform, applied when the gesture ends:
	private float moveDx = 0, moveDy = 0, moveScale = 1, moveRotation = 0;

	private Animation2 positionedObject = null;
	private List<AnimationState> placedItems = new ArrayList<AnimationState>();
	/**
	 * Transform of the object being positioned; a negative objectScaleX means it is mirrored.
	 */
	private float objectX, objectY, objectScaleX, objectScaleY, objectRotation;


	private WarpGrid grid;
	private float lastX, lastY, downX, downY;
	/**
	 * Warped patch of the current stroke, drawn at smudgeLeft/smudgeTop over the cache until the
	 * finger lifts.
	 */
	private Bitmap smudgeBitmap;
	private int smudgeLeft, smudgeTop;
	private Paint debugPaint;
	private String debugMessage;

	/**
	 * Every placed item gets this same start time, so their animation frames are computed from a
	 * shared origin.
	 */
	private long startTime = System.currentTimeMillis();
	/**
	 * Throttles talking-mouth changes to one per 150 ms in setTalking.
	 */
	private long lastTalkTime;

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchHandler = new TransformGestureDetector(context, this);
		setKeepScreenOn(true);

		backgroundPaint.setColor(Color.BLACK);
		backgroundPaint.setStyle(Paint.Style.FILL);

		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(3);
		outlinePaint.setColor(0xE0FFFF40);

		debugPaint = new Paint();
		debugPaint.setColor(Color.YELLOW);
		debugPaint.setTextSize(40);
	}


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Grid cells are 12 dp, converted to pixels so the warp mesh has the same physical density
		// on every screen.
		int gridPieceSize = (int)DensityUtils.dpToPx(getContext(), 12);
		this.grid = new WarpGrid(getWidth(), getHeight(), gridPieceSize);

		// Smudges still pending in the old cache are written into the full bitmap before the cache
		// is dropped, or they would be lost.
		if (screenBitmap != null) {
			if (fullBitmap != null) {
				flushScreenToFull();
			}
			screenBitmap.recycle();
		}

		// The cache has no alpha; redrawScreen always fills it with the black background before
		// drawing the scene.
		screenBitmap =  Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		screenCanvas = new Canvas(screenBitmap);
		if (fullBitmap != null) {
			fitToView();
		}
	}

	/**
	 * Sets a point in the full-scene bitmap that should be at the view's center.
	 */
	void setViewport(float centerX, float centerY, float zoom, float rotation) {
		// The flush maps the dirty rectangle through the current viewport, so it must happen
		// before the viewport fields change.
		if (screenBitmap != null && fullBitmap != null) {
			flushScreenToFull();
		}
		this.centerX = centerX;
		this.centerY = centerY;
		this.zoom = zoom;
		this.rotation = rotation;

		if (screenBitmap != null && fullBitmap != null) {
			fitToView();
		}
	}

	/**
	 * A new canvas is made so later flushes target the new bitmap, and fullBitmapChanged is
	 * cleared because this bitmap has no edits from this view yet.
	 */
	void setFullBitmap(Bitmap bitmap) {
		this.fullBitmap = bitmap;
		if (fullBitmap != null) {
			fullCanvas = new Canvas(fullBitmap);
		}
		fullBitmapChanged = false;
		if (screenBitmap != null) {
			fitToView();
		}
	}

	private void fitToView() {
		int w = getWidth();
		int h = getHeight();
		// Before layout the size is zero and there is nothing to fit.
		if (w == 0 || h == 0) {
			return;
		}
		
		// Example: a 1000x2000 bitmap in a 500x800 view gives scaleX 0.5 and scaleY 0.4, so zoom
		// is 0.4 (the whole height fits) and the center is (500, 1000).
		if (zoom == 0) {
			float scaleX = (float)w / fullBitmap.getWidth();
			float scaleY = (float)h / fullBitmap.getHeight();
			zoom = Math.min(scaleX, scaleY);
			centerX = fullBitmap.getWidth()/2;
			centerY = fullBitmap.getHeight()/2;
		}

		redrawScreen();
	}

	/**
	 * Repaints the cache from fullBitmap and marks it clean, discarding any smudges it held;
	 * callers that must keep them flush first.
	 */
	private void redrawScreen() {
		if (screenCanvas != null) {
			screenCanvas.drawRect(0, 0, screenBitmap.getWidth(), screenBitmap.getHeight(), backgroundPaint);

			// Moves the viewport center to the origin, scales, rotates, then moves the origin to
			// the view center; flushScreenToFull applies the inverse of this sequence.
			matrix.reset();
			matrix.postTranslate(-centerX, -centerY);
			matrix.postScale(zoom, zoom);
			matrix.postRotate(rotation);
			matrix.postTranslate(screenBitmap.getWidth()/2, screenBitmap.getHeight()/2);
			if (fullBitmap != null) {
				screenCanvas.drawBitmap(fullBitmap, matrix, null);
			}

			invalidate();
			screenDirty = false;
			screenDirtyRect.setEmpty();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long time = System.currentTimeMillis();

		canvas.drawBitmap(screenBitmap, 0, 0, null);

		if (smudgeBitmap != null) {
			canvas.drawBitmap(smudgeBitmap, smudgeLeft, smudgeTop, null);
		}

// while positioning the mouth, placed objects are drawn beneath it
		if (mode == EditTool.POSITION_MOUTH) {
			for (AnimationState animation: placedItems) {
				drawPlacedItem(canvas, animation, time);
			}
		}

		// Mouth priority: the outlined preview while positioning the mouth, then the mouthType
		// viseme, then mouthIndex in the talking or idle list, then the plain mouthBitmap.
		Bitmap selectedMouth = null;
		if (mode == EditTool.POSITION_MOUTH) {
			selectedMouth = positionedBitmap;
		} else if (mouthType != null) {
			selectedMouth = mouthBitmaps.get(mouthType);
		} else if (mouthIndex >= 0) {
			List<Bitmap> mouths = talking ? talkingMouths : idleMouths;
			if (mouthIndex < mouths.size()) {
				selectedMouth = mouths.get(mouthIndex);
			}
		}

		if (selectedMouth == null && mouthBitmap != null) {
			selectedMouth = mouthBitmap;
		}

		if (selectedMouth != null) {
			// The mouth is centered on the origin, given its own rotation and scale, then placed
			// at mouthX/mouthY; while positioning, the pending gesture scale and rotation act
			// about the mouth's own center.
			matrix.reset();

			matrix.postTranslate(-selectedMouth.getWidth()/2, -selectedMouth.getHeight()/2);
			matrix.postRotate(mouthRotation);
			matrix.postScale(mouthScaleX, mouthScaleY);

			if (mode == EditTool.POSITION_MOUTH) {
				matrix.postRotate(moveRotation);
				matrix.postScale(moveScale, moveScale);
			}

			matrix.postTranslate(mouthX, mouthY);

			if (mode == EditTool.POSITION_MOUTH) {
				// moveDx is in mouth-local units, so multiplying by the mouth scale and dividing
				// by zoom gives full-bitmap pixels; for example, a 100 px screen drag at zoom 2
				// with moveScale 1 and no rotation moves the mouth 50 full pixels. onTransformEnd
				// commits the same amount.
				float x = moveDx * mouthScaleX * moveScale / zoom;
				float y = moveDy * mouthScaleY * moveScale / zoom;
				matrix.postTranslate(x, y);
			}

			// set viewport
			float sx = -centerX;
			float sy = -centerY;
			float r = rotation;
			float s = zoom;
			// In MOVE mode the pending pan, zoom and rotation are added here so the mouth follows
			// the background that onTransform is redrawing live; scale and rotate are applied in
			// the opposite order there, which is equivalent for a uniform scale.
			if (mode == EditTool.MOVE) {
				sx += moveDx;
				sy += moveDy;
				r += moveRotation;
				s *= moveScale;
			}

			matrix.postTranslate(sx, sy);
			matrix.postScale(s, s);
			matrix.postRotate(r);
			matrix.postTranslate(screenBitmap.getWidth()/2, screenBitmap.getHeight()/2);

			canvas.drawBitmap(selectedMouth, matrix, null);
		}
		
		// Outside mouth positioning, placed objects are drawn above the mouth.
		if (mode != EditTool.POSITION_MOUTH) {
			for (AnimationState animation: placedItems) {
				drawPlacedItem(canvas, animation, time);
			}
		}

		if (mode == EditTool.POSITION_OBJECT && positionedBitmap != null) {
			matrix.reset();

			matrix.postTranslate(-positionedBitmap.getWidth()/2, -positionedBitmap.getHeight()/2);
			matrix.postRotate(objectRotation);
			matrix.postScale(objectScaleX, objectScaleY);

			if (mode == EditTool.POSITION_OBJECT) {
				matrix.postRotate(moveRotation);
				matrix.postScale(moveScale, moveScale);
			}

			matrix.postTranslate(objectX, objectY);

			if (mode == EditTool.POSITION_OBJECT) {
				float x = moveDx * objectScaleX * moveScale / zoom;
				float y = moveDy * objectScaleY * moveScale / zoom;
				matrix.postTranslate(x, y);
			}

			// set viewport
			matrix.postTranslate(-centerX, -centerY);
			matrix.postScale(zoom, zoom);
			matrix.postRotate(rotation);
			matrix.postTranslate(screenBitmap.getWidth()/2, screenBitmap.getHeight()/2);

			canvas.drawBitmap(positionedBitmap, matrix, null);
		}

		if (overlayBitmap != null) {
			canvas.drawBitmap(overlayBitmap, 0, 0, null);
		}

		if (debugMessage != null) {
			canvas.drawText(debugMessage, 10, 50, debugPaint);
		}

		// Animated items need a new frame over time, so the view schedules another draw as long as
		// any placed item has more than one frame.
		for (AnimationState animation: placedItems) {
			if (animation.animatedObject.hasMultipleFrames()) {
				invalidate();
				break;
			}
		}
	}
	
	/**
	 * getFrameAtTime takes the time since the shared start, and its second value is decoded as a
	 * resource id; decoding happens only when that value changes, and the previous frame's bitmap
	 * is recycled first.
	 */
	private void drawPlacedItem(Canvas canvas, AnimationState animation, long time) {
		Pair frame = animation.animatedObject.getFrameAtTime(time - animation.startTime);
		if (frame.getSecond() != animation.frameIndex) {
			if (animation.bitmap != null) {
				animation.bitmap.recycle();
				animation.bitmap = null;
			}
			try {
				animation.frameIndex = frame.getSecond();
				animation.bitmap = BitmapFactory.decodeResource(getResources(), animation.frameIndex);
			} catch (OutOfMemoryError e) {
				// After an out-of-memory error the item is skipped for this draw, and the reset
				// frameIndex makes a later draw retry the decode when the frame value differs from
				// 0.
				animation.frameIndex = 0;
				return;
			}
		}
		
		Bitmap bitmap = animation.bitmap;
		matrix.reset();
		matrix.postTranslate(-bitmap.getWidth()/2, -bitmap.getHeight()/2);
		matrix.postRotate(animation.rotation);
		matrix.postScale(animation.scaleX, animation.scaleY);
		matrix.postTranslate(animation.centerX, animation.centerY);

		// set viewport
		float sx = -centerX;
		float sy = -centerY;
		float r = rotation;
		float s = zoom;
		if (mode == EditTool.MOVE) {
			sx += moveDx;
			sy += moveDy;
			r += moveRotation;
			s *= moveScale;
		}

		matrix.postTranslate(sx, sy);
		matrix.postScale(s, s);
		matrix.postRotate(r);
		matrix.postTranslate(screenBitmap.getWidth()/2, screenBitmap.getHeight()/2);

		canvas.drawBitmap(bitmap, matrix, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Smudging reads raw touches, while the move and positioning modes go through the gesture
		// detector.
		if (mode == EditTool.SMUDGE) {
			return onSmudgeTouch(event);
		} else if (mode == EditTool.MOVE) {
			return touchHandler.onTouchEvent(event);
		} else if (mode == EditTool.POSITION_MOUTH) {
			return touchHandler.onTouchEvent(event);
		} else if (mode == EditTool.POSITION_OBJECT) {
			return touchHandler.onTouchEvent(event);
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Each move rebuilds the warp from scratch, from the press point to the current point
	 * (resetPoints, then drag), so the preview always shows the whole stroke rather than adding up
	 * steps; the cache itself is untouched until release.
	 */
	public boolean onSmudgeTouch(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		float x = event.getX();
		float y = event.getY();
		final float minDelta = 2;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			downX = x;
			lastY = y;
			downY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - lastX;
			float dy = y - lastY;
			float drag = dx*dx+dy*dy;
			// drag is the squared distance, so moves of about 1.41 px or less are ignored.
			if (drag > minDelta) {
				lastX = x;
				lastY = y;
				grid.resetPoints();
				grid.drag((int)downX, (int)downY, x, y);

				Rect dirtyRect = grid.getDirtyRect();
				if (dirtyRect != null) {
					Bitmap src;
					try {
						src = Bitmap.createBitmap(dirtyRect.width(), dirtyRect.height(), Bitmap.Config.RGB_565);
					} catch (OutOfMemoryError e) {
						// Out of memory skips this preview frame but still consumes the touch.
						return true;
					}
					Canvas srcCanvas = new Canvas(src);
					srcCanvas.drawBitmap(screenBitmap, -dirtyRect.left, -dirtyRect.top, null);

					QuadWarpTransform warpTransform = new QuadWarpTransform();
					grid.draw(warpTransform, dirtyRect);

					smudgeBitmap = warpTransform.transform(src, null);
					smudgeLeft = dirtyRect.left;
					smudgeTop = dirtyRect.top;
				}

				invalidate();
			}
			break;
		// Cancel is treated like release: the final warp is baked into the cache, and its
		// rectangle is added to the dirty region for the next flush.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			grid.resetPoints();
			grid.drag((int)downX, (int)downY, x, y);
			Rect dirtyRect = grid.getDirtyRect();
			if (dirtyRect != null) {
				Bitmap src;
				try {
					src = Bitmap.createBitmap(dirtyRect.width(), dirtyRect.height(), Bitmap.Config.RGB_565);
				} catch (OutOfMemoryError e) {
					return true;
				}
				Canvas srcCanvas = new Canvas(src);
				srcCanvas.drawBitmap(screenBitmap, -dirtyRect.left, -dirtyRect.top, null);
				QuadWarpTransform warpTransform = new QuadWarpTransform();
				grid.draw(warpTransform, dirtyRect);

				smudgeBitmap = warpTransform.transform(src, null);
				// flush it to bitmap
				Canvas dstCanvas = new Canvas(screenBitmap);
				dstCanvas.drawBitmap(smudgeBitmap, dirtyRect.left, dirtyRect.top, null);
				smudgeBitmap = null;

				screenDirty  = true;
				screenDirtyRect.union(dirtyRect);

				grid.resetPoints();
				invalidate();
			}
			break;
		default:
			// Other actions, such as extra pointers, get default View handling.
			return super.onTouchEvent(event);
		}

		return true;
	}

	/**
	 * Clears every mouth, fallback included, and builds an ARGB copy of one mouth frame with an
	 * outline over its top getClipHeight rows as the preview.
	 */
	void setPositionedMouth(MouthType mouthType) {
		clearMouth(true);
		MouthImage image = mouthType.createFrame(getResources());

		mouthBitmap = image.getBitmap();

		positionedBitmap = Bitmap.createBitmap(mouthBitmap.getWidth(), mouthBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(positionedBitmap);
		c.drawBitmap(mouthBitmap, 0, 0, null);
		c.drawRect(0, 0, positionedBitmap.getWidth(), image.getClipHeight(), outlinePaint);

		mouthX = centerX;
		mouthY = centerY;
		// A scale of 1/zoom shows the mouth at its natural pixel size on screen (for example zoom
		// 0.5 gives scale 2), and -rotation cancels the view rotation so it appears upright.
		mouthScaleX = mouthScaleY = 1/zoom;
		mouthRotation = -rotation;

		invalidate();
	}
	
	/**
	 * Restores a saved mouth as a single bitmap; clearing the viseme map and lists makes onDraw
	 * fall back to mouthBitmap.
	 */
	void restoreMouth(MouthType mouthType, float x, float y, float scaleX, float scaleY, float rotation) {
		mouthX = x;
		mouthY = y;
		mouthScaleX = scaleX;
		mouthScaleY = scaleY;
		mouthRotation = rotation;
		MouthImage image = mouthType.createFrame(getResources());
		
		mouthBitmap = image.getBitmap();
		talkingMouths.clear();
		idleMouths.clear();
		mouthBitmaps.clear();
		invalidate();
	}

	/**
	 * With all false the fallback mouthBitmap survives, and only the preview and the viseme data
	 * are dropped.
	 */
	void clearMouth(boolean all) {
		recycleMouth();
		if (all) {
			mouthBitmap = null;
		}

		talkingMouths.clear();
		idleMouths.clear();
		mouthBitmaps.clear();
		invalidate();
	}
	
	void saveMouthState(TimedElement motion) {
		motion.setTransform(mouthX, mouthY, mouthScaleX, mouthScaleY, mouthRotation);
	}

	private void recycleMouth() {
		if (positionedBitmap != null) {
			positionedBitmap.recycle();
			positionedBitmap = null;
		}
	}

	/**
	 * The map is kept as passed, and its FLAT entry becomes the fallback mouth.
	 */
	void setMouthBitmaps(Map<Viseme, Bitmap> mouthBitmaps) {
		this.mouthBitmaps = mouthBitmaps;
		mouthBitmap = mouthBitmaps.get(Viseme.FLAT);
		if (mouthBitmap != null) {
			invalidate();
		}
		
		talkingMouths.clear();
		idleMouths.clear();
		// Splits the visemes into talking and idle lists in the map's iteration order; null values
		// are skipped, and keys outside both groups stay reachable only through mouthType.
		for (Map.Entry<Viseme, Bitmap> entry: mouthBitmaps.entrySet()) {
			if (entry.getValue() == null) {
				continue;
			}
			switch (entry.getKey()) {
			case A:
			case AAAH:
			case AA:
			case AAA:
			case O:
			case E:
				talkingMouths.add(entry.getValue());
				break;
			case FLAT:
			case SAD:
			case SMILE_LARGE:
			case SMILE_SMALL:
			case DISAPPOINTED:
				idleMouths.add(entry.getValue());
				break;
			}
		}
	}

	void setMouthType(Viseme mouthType) {
		if (this.mouthType != mouthType) {
			this.mouthType = mouthType;
			invalidate();
		}
	}
	
	boolean hasMouthBitmaps() {
		// True only with more than two entries, null values included.
		return mouthBitmaps.size() > 2;
	}

	/**
	 * Previews the animation's loop frame as an ARGB copy outlined on all sides; the decoded
	 * source is recycled once copied.
	 */
	void setPositionedObject(Animation2 animation) {
		recycleMouth();
		this.positionedObject = animation;
		Bitmap sourceBitmap = BitmapHelper.loadBitmap(getResources(), animation.getFrame(animation.getLoopFrame()).getSecond());
		positionedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(positionedBitmap);
		c.drawBitmap(sourceBitmap, 0, 0, null);
		sourceBitmap.recycle();
		c.drawRect(0, 0, positionedBitmap.getWidth(), positionedBitmap.getHeight(), outlinePaint);
		objectX = centerX;
		objectY = centerY;
		objectScaleX = objectScaleY = 1/zoom;
		// A mirrored object starts with a negative x scale, which reverses the sense of rotation,
		// so +rotation rather than -rotation is what keeps it upright on screen.
		objectScaleX = animation.isMirror() ? -objectScaleX : objectScaleX;
		objectRotation = animation.isMirror() ? rotation : -rotation;
		invalidate();
	}

	void clearPositionedObject() {
		recycleMouth();
		positionedObject = null;
	}

	void flipPositionedObject() {
		objectScaleX *= -1;
		invalidate();
	}

	/**
	 * Commits the object being positioned at its current transform and returns an element carrying
	 * the same values; it expects a prior setPositionedObject, since it reads that object's name.
	 */
	ObservationElement placeObject() {

		AnimationState animation = new AnimationState();
		animation.centerX = objectX;
		animation.centerY = objectY;
		animation.rotation = objectRotation;
		animation.scaleX = objectScaleX;
		animation.scaleY = objectScaleY;
		animation.startTime = startTime;
		animation.animatedObject = positionedObject;

		positionedObject = null;

		recycleMouth();

		placedItems.add(animation);

		invalidate();

		ObservationElement geo = new ObservationElement(animation.animatedObject.getName());
		geo.setTransform(objectX, objectY, objectScaleX, objectScaleY, objectRotation);

		return geo;
	}

	void addPlacement(ObservationElement obj) {
		AnimationState animation = new AnimationState();
		animation.centerX = obj.getCenterX();
		animation.centerY = obj.getCenterY();
		animation.rotation = obj.getRotation();
		animation.scaleX = obj.getScaleX();
		animation.scaleY = obj.getScaleY();
		animation.startTime = startTime;
		// The animation is looked up by its saved name.
		animation.animatedObject = Animation2.findByName(obj.getName());

		positionedObject = null;
		recycleMouth();
		placedItems.add(animation);
		invalidate();
	}

	void removeLastPlacement() {
		// The list must not be empty; with no items this index is -1 and remove throws.
		int N = placedItems.size()-1;
		placedItems.remove(N);
		positionedObject = null;
		recycleMouth();
		invalidate();
	}

	void pickRandomIdleMouth() {
		talking = false;
		talkingNow = false;
		// Gives an index in [0, size); with an empty idle list the index is 0, which onDraw's
		// bounds check skips, so the fallback mouth shows.
		mouthIndex = (int)(Math.random()*idleMouths.size());
		invalidate();
	}

	/**
	 * Meant to be called repeatedly while audio plays; when talkingNow is false or there are no
	 * talking mouths, the index becomes -1 and the fallback mouth shows.
	 */
	void setTalking(boolean talkingNow) {
		boolean wasTalking = talking;
		talking = true;
		this.talkingNow = talkingNow;
		int newIndex = mouthIndex;
		if (!talkingNow || talkingMouths.size() <= 0) {
			newIndex = -1;
		} else {
			// Resetting the throttle when talking begins lets the first call pick a mouth at once.
			if (!wasTalking || !talkingNow) {
				lastTalkTime = 0;
			}
			long now = System.currentTimeMillis();
			if (now >= lastTalkTime + 150) {
				lastTalkTime = now;
				newIndex = (int)(Math.random()*talkingMouths.size());
				// A repeated pick is advanced by one so consecutive mouths differ; for example,
				// with 3 mouths and current 2, a pick of 2 becomes 0.
				if (newIndex == mouthIndex) {
					newIndex = (mouthIndex+1) % talkingMouths.size();
				}
			}
		}
		
		if (newIndex != mouthIndex) {
			mouthIndex = newIndex;
			invalidate();
		}
	}

	void setMode(EditTool type) {
		this.mode = type;
		// MOVE redraws the cache from fullBitmap on every gesture step, so pending smudges are
		// flushed first.
		if (type == EditTool.MOVE) {
			flushScreenToFull();
		}
		if (type != EditTool.POSITION_MOUTH && type != EditTool.POSITION_OBJECT) {
			recycleMouth();
		}
		invalidate();
	}

	EditTool getMode() {
		return mode;
	}

	@Override
	public void onTransform(TransformGestureDetector detector) {
		// Converts the screen drag into full-bitmap units by undoing the view rotation and then
		// dividing by zoom; for example, at rotation 90 and zoom 2, a drag of (10, 0) becomes (0,
		// -10) and then (0, -5).
		if (mode == EditTool.MOVE) {
			float dx = detector.getDeltaX();
			float dy = detector.getDeltaY();

			matrix.reset();
			matrix.postRotate(-rotation);

			float[] a = new float[] { dx, dy };
			matrix.mapVectors(a);
			dx = a[0] / zoom;
			dy = a[1] / zoom;

			// The cache is re-rendered live with the pending transform, and the move* fields let
			// onDraw shift the mouth and objects to match.
			screenCanvas.drawRect(0, 0, screenBitmap.getWidth(), screenBitmap.getHeight(), backgroundPaint);

			matrix.reset();
			matrix.postTranslate(-centerX + dx, -centerY + dy);
			matrix.postRotate(rotation + detector.getRotation());
			float s = zoom * detector.getScale();
			matrix.postScale(s, s);
			matrix.postTranslate(screenBitmap.getWidth() / 2, screenBitmap.getHeight() / 2);
			if (fullBitmap != null) {
				screenCanvas.drawBitmap(fullBitmap, matrix, null);
			}

			moveDx = dx;
			moveDy = dy;
			moveScale = detector.getScale();
			moveRotation = detector.getRotation();
		} else if (mode == EditTool.POSITION_MOUTH || mode == EditTool.POSITION_OBJECT) {
			float scaleX;
			float scaleY;
			if (mode == EditTool.POSITION_MOUTH) {
				scaleX = mouthScaleX;
				scaleY = mouthScaleY;
			} else {
				scaleX = Math.abs(objectScaleX);
				scaleY = Math.abs(objectScaleY);
			}
			
			// Dividing by the current scale puts the drag in object-local units; a mirrored object
			// also has its x flipped, because its local x axis is reversed.
			float dx = detector.getDeltaX() / scaleX;
			float dy = detector.getDeltaY() / scaleY;
			
			
			matrix.reset();
			matrix.postRotate(-rotation);
			if (mode == EditTool.POSITION_OBJECT && objectScaleX < 0) {
				matrix.postScale(-1, 1);
			}

			float[] a = new float[] { dx, dy };
			matrix.mapVectors(a);
			
			moveScale = detector.getScale();
			moveRotation = detector.getRotation();
			moveDx = a[0];
			moveDy = a[1];
		}

		invalidate();
	}

	@Override
	public void onTransformEnd(TransformGestureDetector detector) {
		// Commits the pan by moving the center opposite to the drag, multiplies zoom, adds
		// rotation, then re-renders the cache at the new viewport.
		if (mode == EditTool.MOVE) {
			float dx = detector.getDeltaX();
			float dy = detector.getDeltaY();

			// apply it to rotate dx, dy:
			matrix.reset();
			matrix.postRotate(-rotation);

			float[] a = new float[] { dx, dy };
			matrix.mapVectors(a);
			dx = a[0] / zoom;
			dy = a[1] / zoom;

			centerX = centerX - dx;
			centerY = centerY - dy;
			zoom = zoom * detector.getScale();
			rotation = rotation + detector.getRotation();

			redrawScreen();
		} else if (mode == EditTool.POSITION_MOUTH) {
			float dx = detector.getDeltaX() / mouthScaleX;
			float dy = detector.getDeltaY() / mouthScaleY;

			matrix.reset();
			matrix.postRotate(-rotation);

			float[] a = new float[] { dx, dy };
			matrix.mapVectors(a);
			
			// This is the same amount that onDraw added during the gesture, so the mouth lands
			// where it was previewed.
			mouthX += a[0] * mouthScaleX * moveScale / zoom;
			mouthY += a[1] * mouthScaleY * moveScale / zoom;
			mouthScaleX *= moveScale;
			mouthScaleY *= moveScale;
			mouthRotation += moveRotation;
		} else if (mode == EditTool.POSITION_OBJECT) {
			float dx = detector.getDeltaX() / Math.abs(objectScaleX);
			float dy = detector.getDeltaY() / Math.abs(objectScaleY);

			matrix.reset();
			matrix.postRotate(-rotation);
			if (objectScaleX < 0) {
				matrix.postScale(-1, 1);
			}
			
			float[] a = new float[] { dx, dy };
			matrix.mapVectors(a);

			objectX += a[0] * objectScaleX * moveScale / zoom;
			objectY += a[1] * objectScaleY * moveScale / zoom;
			objectScaleX *= moveScale;
			objectScaleY *= moveScale;
			// Objects with a negative x scale subtract the gesture rotation, matching the reversed
			// rotation sign of a mirrored axis.
			if (objectScaleX < 0) {
				objectRotation -= moveRotation;
			} else {
				objectRotation += moveRotation;
			}
		}

		// Pending values go back to identity so onDraw shows only the committed transforms.
		moveDx = 0;
		moveDy = 0;
		moveScale = 1;
		moveRotation = 0;
		invalidate();
	}

	/**
	 * Returns the live cache, which later smudges and redraws keep changing.
	 */
	public Bitmap getScreenBitmap() {
		return screenBitmap;
	}

	/**
	 * True when smudges were flushed into fullBitmap since setFullBitmap, or are still waiting in
	 * the cache.
	 */
	public boolean hasUnsavedChanges() {
		return fullBitmapChanged || screenDirty;
	}

	public Bitmap getFullBitmap() {
		// Flushes first so the returned bitmap holds every smudge.
		this.flushScreenToFull();
		return fullBitmap;
	}

	/**
	 * Renders the part of the scene under the mouth into a mouth-sized bitmap, undoing the mouth's
	 * scale and rotation, then draws the mouth on top; the scale uses mouthScaleY for both axes.
	 */
	public Bitmap getMergedMouthBitmap() {
		if (mouthBitmap == null) {
			return null;
		}

		// create the bitmap
		Bitmap bitmap = Bitmap.createBitmap(mouthBitmap.getWidth(), mouthBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		if (bitmap == null) {
			return null;
		}

		Canvas c = new Canvas(bitmap);

		// Both expressions reduce to the mouth position, mouthX and mouthY.
		float centerX = this.centerX + mouthX - this.centerX;
		float centerY = this.centerY + mouthY - this.centerY;
		matrix.reset();
		matrix.postTranslate(-centerX, -centerY);
		// Example: at a mouth scale of 0.5, s is 2, so the 50 full pixels a 100 px mouth covers
		// are magnified back to 100 px.
		float s = 1f/mouthScaleY;
		matrix.postScale(s, s);
		matrix.postRotate(-mouthRotation);
		matrix.postTranslate(bitmap.getWidth()/2, bitmap.getHeight()/2);

		// draw the full bitmap
		c.drawBitmap(fullBitmap, matrix, null);

		// draw the mouth bitmap
		c.drawBitmap(mouthBitmap, 0, 0, null);

		return bitmap;
	}

	/**
	 * Maps screen pixels back to full-bitmap pixels with the inverse of redrawScreen's matrix, so
	 * it is correct only while the viewport that produced the cache is unchanged.
	 */
	private void flushScreenToFull() {
		if (screenDirty) {
			matrix.reset();
			matrix.postTranslate(-screenBitmap.getWidth()/2, -screenBitmap.getHeight()/2);
			matrix.postScale(1f/zoom, 1f/zoom);
			matrix.postRotate(-rotation);
			matrix.postTranslate(centerX, centerY);
			fullCanvas.save();
			fullCanvas.concat(matrix);
			// The clip is given in screen coordinates, so only smudged pixels are copied back;
			// everything else in fullBitmap keeps its full resolution instead of taking the
			// cache's lower-resolution copy.
			fullCanvas.clipRect(screenDirtyRect);
			fullCanvas.drawBitmap(screenBitmap, 0, 0, null);
			fullCanvas.restore();
			screenDirtyRect.setEmpty();
			screenDirty = false;
			fullBitmapChanged = true;
		}
	}

	/**
	 * Writes the viewport, the mouth transform when the config has a motion, and the placed items
	 * in place of its earlier observations; pending smudges are not flushed here.
	 */
	void saveScene(CharacterConfig conf) {
		conf.setTransform(centerX, centerY, zoom, rotation);
		TimedElement motion = conf.getMotion();
		if (motion != null) {
			motion.setTransform(mouthX, mouthY, mouthScaleX, mouthScaleY, mouthRotation);
		}
		conf.clearObservations();

		for (AnimationState animation : placedItems) {
			ObservationElement geo = new ObservationElement(animation.animatedObject.getName());
			geo.setTransform(animation.centerX, animation.centerY, animation.scaleX, animation.scaleY, animation.rotation);
			conf.addObservation(geo);
		}
	}

	/**
	 * The mouth is restored only when its name resolves to a MouthType, while the placed items are
	 * always replaced; the viewport is not changed here.
	 */
	void loadScene(CharacterConfig conf) {
		TimedElement motion = conf.getMotion();
		if (motion != null) {
			MouthType mouthType = MouthType.findByName(motion.getName());
			if (mouthType != null) {
				mouthX = motion.getCenterX();
				mouthY = motion.getCenterY();
				mouthScaleX = motion.getScaleX();
				mouthScaleY = motion.getScaleY();
				mouthRotation = motion.getRotation();
				MouthImage image = mouthType.createFrame(getResources());
				mouthBitmap = image.getBitmap();
			}
		}

		placedItems.clear();
		
		for (ObservationElement obj : conf.getObservations()) {
			AnimationState animation = new AnimationState();
			animation.animatedObject = Animation2.findByName(obj.getName());
			animation.centerX = obj.getCenterX();
			animation.centerY = obj.getCenterY();
			animation.scaleX = obj.getScaleX();
			animation.scaleY = obj.getScaleY();
			animation.rotation = obj.getRotation();
			animation.startTime = startTime;
			placedItems.add(animation);
		}
	}
	
	void setDebugMessage(String debugMessage) {
	}
}
