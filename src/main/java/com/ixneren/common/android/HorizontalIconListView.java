/*
 * Shows a row of equal-width icon cells that can be dragged, flung and tapped. onSizeChanged
 * derives the cell width from the width setting and sizes an LRU cache of rendered cell bitmaps.
 * onDraw walks the cells from scrollOffset, draws cached bitmaps with disabled, pressed or
 * selected marks, and starts an IconLoadTask for each visible index that is not cached yet,
 * recording it in loadingIndices. Touches go through a GestureDetector whose callbacks move
 * scrollOffset and pressedIndex, while a Scroller drives flings, the spring back after overscroll
 * and the optional entry animation. Replacing the icons or the scale type clears the cache and the
 * loading set.
 */
package com.ixneren.common.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.ixneren.common.LruCache;
import com.ixneren.common.geometry.Interpolator2;
import com.ixneren.common.geometry.MathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A view that displays a horizontal list of icons.
 */
@SuppressLint("DrawAllocation")
public class HorizontalIconListView extends View implements OnGestureListener {

	static final String TAG = HorizontalIconListView.class.getSimpleName();

	List<IconItem> icons;
	
	// a list of all icons.
	List<IconItem> items = new ArrayList<IconItem>();

	/**
	 * Indices whose IconLoadTask has started but whose bitmap is not cached yet; onDraw checks it
	 * so each index gets only one task at a time.
	 */
	Set<Integer> loadingIndices = Collections.synchronizedSet(new HashSet<Integer>());

	/**
	 * Rendered cell bitmaps keyed by item index; stays null until the first onSizeChanged with a
	 * positive size.
	 */
	LruCache<Integer, Bitmap> bitmapCache;

	private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private int pressedColor = 0x40FFFFFF;

	private int selectedColor = 0x40FFFFFF;

	/**
	 * -1 means no cell is pressed; the same holds for selectedIndex.
	 */
	private int pressedIndex = -1;

	private int selectedIndex = -1;

	private int itemSize;	// size in pixels of each item
	
	private IndexSelectListener iconClickListener = null;

	private IndexChangeListener iconLongClickListener = null;

	private GestureDetector gestureDetector;

	private Scroller scroller;

	/**
	 * X position of the left edge of item 0 relative to the view: 0 at rest, negative when
	 * scrolled toward later items, positive while overscrolled past the first item.
	 */
	private float scrollOffset;

	/**
	 * True while the Scroller runs a fling, so the finger-up handling in onTouchEvent neither
	 * clicks nor springs back.
	 */
	private boolean flinging = false;

	/**
	 * How far the row may be dragged past either end: two cells, set in onSizeChanged.
	 */
	private float overscrollMargin;

	private int padding;

	ScaleType scaleType = ScaleType.CENTER_INSIDE;
	
	private HighlightStyle selectionMarkType = HighlightStyle.UNDERLINE;

	private Paint bitmapPaint = new Paint();

	private boolean animateOnStart = false;

	/**
	 * Set on each size change and consumed by the next onDraw, so the entry animation starts once
	 * per layout.
	 */
	private boolean pendingStartAnimation = false;
	
	private Paint disabledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private int textSize;

	/**
	 * number of pixels to make each item, or special values:
	 * <ul>
	 * <li>{@link ViewGroup.LayoutParams#MATCH_PARENT} - where the item size will be the height
	 * of the view
	 * <li>{@link ViewGroup.LayoutParams#WRAP_CONTENT} - where the item size is chosen so that
	 * the last visible icon is shown only half
	 * </ul>
	 */
	private int itemWidthSetting = ViewGroup.LayoutParams.MATCH_PARENT;

	public HorizontalIconListView(Context context) {
		super(context);
		initView(context);
	}

	public HorizontalIconListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public HorizontalIconListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		setClickable(true);
		
		padding = (int) DensityUtils.dpToPx(context, 4);

		scroller = new Scroller(context);

		markPaint.setStyle(Paint.Style.FILL);

		gestureDetector = new GestureDetector(context, this);

		bitmapPaint.setFilterBitmap(true);
		
		textSize = (int) DensityUtils.dpToPx(context, 11);
	
		disabledPaint.setAlpha(128);
	}
	
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Sets the size for each item.
	 * If set WRAP_CONTENT, a size which shows the last visible icon only half will be chosen.
	 * If set MATCH_PARENT, or any other size of 0 or less, a size which will be as the height
	 * of the view is chosen.
	 * Otherwise, the number given will be the width (in pixels) of each icon. 
	 * @param width the width in pixels, MATCH_PARENT or WRAP_CONTENT
	 */
	public void setItemWidth(int width) {
		// Any value other than a positive width or the two special constants falls back to
		// MATCH_PARENT.
		if (width == ViewGroup.LayoutParams.MATCH_PARENT
				|| width == ViewGroup.LayoutParams.WRAP_CONTENT) {
			itemWidthSetting  = width;
		} else {
			if (width > 0) {
				itemWidthSetting = width;
			} else {
				itemWidthSetting = ViewGroup.LayoutParams.MATCH_PARENT;
			}
		}
	}

	public void setPressedColor(int pressedColor) {
		this.pressedColor = pressedColor;
		invalidate();
	}

	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
		invalidate();
	}

	public void setOnIconClickListsner(IndexSelectListener listener) {
		this.iconClickListener = listener;
	}

	public void setOnIconLongClickListsner(IndexChangeListener listener) {
		this.iconLongClickListener = listener;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		invalidate();
	}

	public int getSelectedIconIndex() {
		return selectedIndex;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		if (w <= 0 || h<= 0) {
			return;
		}
		
		if (itemWidthSetting == ViewGroup.LayoutParams.MATCH_PARENT) {
			itemSize = h;
		} else if (itemWidthSetting == ViewGroup.LayoutParams.WRAP_CONTENT) {
			// WRAP_CONTENT example: w = 1000 and h = 200 gives round(5) = 5 cells, then 1000 / 4.5
			// = 222 px per cell, so 4.5 cells fit and the last one shows half.
			itemSize = MathUtils.round((float) w / h);
			itemSize = (int) (w / (itemSize - .5f));	// -.5f so that the last visible item is shown only half
		} else {
			itemSize = itemWidthSetting;
		}
		
		overscrollMargin = 2 * itemSize;

		// One more than the cells that fit fully, since a part-shown cell can sit at each side
		// while scrolling.
		int itemsPerView = (w / itemSize) + 1;

		// Keeps about two screens of cells plus a little slack; for w = 1000 and itemSize = 200
		// this is 6 per view and 18 entries.
		int bitmapCacheSize = 2 * itemsPerView + 6;
		bitmapCache = new LruCache<Integer, Bitmap>(bitmapCacheSize);

		pendingStartAnimation = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		super.onDraw(canvas);

		if (pendingStartAnimation) {
			pendingStartAnimation = false;
			if (animateOnStart) {
				// Starts the row twice the content width to the left and scrolls it to 0 over 1200
				// ms, so the icons slide in from the left.
				int distance = items.size() * itemSize * 2;
				int duration = 1200;
				scroller.startScroll(-distance, 0, distance, 0, duration);
				invalidate();
			}
		}

		// While the Scroller runs, each frame copies its x into scrollOffset and requests another
		// frame; once it ends, any fling is over.
		if (scroller.computeScrollOffset()) {
			setScrollOffset(scroller.getCurrX());
			invalidate();
		} else {
			flinging = false;
		}

		int i = 0;
		float left = scrollOffset;

		// Cells ending left of the view are skipped, and the loop stops after the first cell that
		// reaches the right edge, so only visible cells are drawn or loaded.
		while (i < items.size()) {
			float right = left + itemSize;
			if (right >= 0) {
				Bitmap bitmap = bitmapCache.get(i);

				// An uncached cell stays blank on this frame while its load task runs.
				if (bitmap == null) {
					if (!loadingIndices.contains(i)) {
						loadingIndices.add(i);

						// load in background
						IconLoadTask task = new IconLoadTask(this, i);
						task.start();
					}
				} else {
					Paint imagePaint = null;
					// A hidden item is drawn at half alpha with no mark, even if it is pressed or
					// selected; pressed takes precedence over selected.
					if (!items.get(i).isVisible()) {
						imagePaint = disabledPaint;
					} else if (i == pressedIndex) {
						imagePaint = null;
						markPaint.setColor(pressedColor);
						canvas.drawRect(left, 0, left + itemSize, bitmap.getHeight(), markPaint);
					} else if (i == selectedIndex) {
						imagePaint = null;
						markPaint.setColor(selectedColor);
						
						switch (selectionMarkType) {
						case CIRCLE:
							canvas.drawCircle(itemSize/2 + left, getHeight()/2 , (getHeight() - padding)/2, markPaint);
							break;
						case INNER_RECT:
							float virtualPadding = padding * .5f;
							canvas.drawRect(left+virtualPadding, 0+virtualPadding,
									left +itemSize -virtualPadding, getHeight() - virtualPadding,
									markPaint);
							break;
						case RECT:
							canvas.drawRect(left, 0,
									left + itemSize,
									getHeight(), markPaint);
							break;
						case UNDERLINE:
							canvas.drawRect(left, getHeight() - padding,
									left + itemSize,
									bitmap.getHeight(), markPaint);
							break;
						}
					}
					canvas.drawBitmap(bitmap, left, 0, imagePaint);
					
					
				}
			}
			// Stops after the cell that touches the right edge; later cells are off screen.
			if (right >= getWidth()) {
				break;
			}
			i++;
			left = right;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items there is nothing to press or scroll, so only the default View handling
		// runs.
		if (items.size() == 0) {
			// no icons to handle
			return super.onTouchEvent(event);
		}
		super.onTouchEvent(event);

		// The detector runs first, so a tap already handled by onSingleTapUp has reset
		// pressedIndex and is not clicked a second time below.
		gestureDetector.onTouchEvent(event);

		int action = event.getActionMasked();

		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& !flinging) {
			
			// A finger-up that still has a pressed cell is a click; a cancel, or a press cleared
			// by scrolling, springs the row back into range if it was overscrolled.
			if (action == MotionEvent.ACTION_UP && pressedIndex >= 0) {
				clickIcon(pressedIndex);
			} else {
				// Lowest allowed offset, for example -800 when the view is 1000 px wide and the
				// content is 1800 px; 0 when the content fits.
				int rightScroll = getRightScrollX();
				if (scrollOffset > 0) {
					scroller.startScroll((int) scrollOffset, 0, (int) -scrollOffset, 0);
					invalidate();
				} else if (scrollOffset < rightScroll) {
					scroller.startScroll((int) scrollOffset, 0, (int) (rightScroll - scrollOffset), 0);
					invalidate();
				}
			}
		}

		return true;
	}

	private void setScrollOffset(int x) {
		this.scrollOffset = x;
		invalidate();
	}

	/**
	 * Renders one cell as an itemSize by view-height ARGB bitmap. Text is drawn at the bottom,
	 * with a dark copy one pixel above the white one, and takes 1.2 * textSize off the height left
	 * for the icon. The icon is scaled to a square of side renderHeight, centred in the remaining
	 * area, and clipped to the padded box.
	 */
	final Bitmap renderIcon(Bitmap iconBitmap, String text, ScaleType scaleType) {
		float scale = 1;
		int height = getHeight();
		int width = itemSize;

		Bitmap result;
		if (iconBitmap == null) {
			// Text-only items also need alpha, so marks drawn beneath them stay visible.
			result = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		} else {
			result = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(result);
		
		if (text != null) {
			Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			height = height - (int) (textSize * 1.2f);
			
			// Sits 0.2 * textSize above the bottom of the bitmap to leave room for descenders.
			float y = result.getHeight() - textSize * .2f;
			
			textPaint.setTextSize(textSize);
			float x = TextPositioner.getTextX(0, width, HorizontalAlignment2.CENTER, textPaint, text);
			y = TextPositioner.getTextY(0, y, VerticalAlignment2.BOTTOM, textPaint);
			
			textPaint.setColor(0x80000000);
			canvas.drawText(text, x, y-1, textPaint);
			textPaint.setColor(0xFFFFFFFF);
			canvas.drawText(text, x, y, textPaint);
		}

		if (iconBitmap != null) {
			int renderHeight = height - (2 * padding);
			Matrix matrix = new Matrix();
			if (scaleType != ScaleType.CENTER) {
				// Example with renderHeight 100 and a 200x50 icon: CENTER_CROP takes max(0.5, 2) =
				// 2 and fills the square, cropping the sides; other types take min = 0.5, giving
				// 100x25; CENTER keeps scale 1.
				if (scaleType == ScaleType.CENTER_CROP) {
					scale = Math.max((float) renderHeight / iconBitmap.getWidth(), 
							(float) renderHeight / iconBitmap.getHeight());
				} else {
					scale = Math.min((float) renderHeight / iconBitmap.getWidth(), 
							(float) renderHeight / iconBitmap.getHeight());
				}
			}
			// Moves the icon centre to the origin, scales around it, then moves it to the centre
			// of the area above the text.
			matrix.postTranslate(-iconBitmap.getWidth() / 2, -iconBitmap.getHeight() / 2);
			matrix.postScale(scale, scale);
			matrix.postTranslate(width / 2, height / 2);

			canvas.clipRect(padding, padding, width - padding, height - padding);
			canvas.drawBitmap(iconBitmap, matrix, bitmapPaint);
		}

		return result;
	}

	public void setScaleType(ScaleType scaleType) {
		if (this.scaleType != scaleType) {
			this.scaleType = scaleType;

			// Cached bitmaps have the old scaling baked in, so they are dropped and their indices
			// allowed to load again.
			if (bitmapCache != null) {
				bitmapCache.clear();
				loadingIndices.clear();
			}
			invalidate();
		}
	}

	public void setSelectionMarkType(HighlightStyle selectionMarkType) {
		if (this.selectionMarkType != selectionMarkType) {
			this.selectionMarkType = selectionMarkType;
			invalidate();
		}
	}
	
	/**
	 * Sets the list of icons to display
	 * @param icons a list of icon resource IDs to show
	 */
	public void setIcons(int[] icons) {
		this.icons = null;
		items.clear();
		for (int iconResId : icons) {
			items.add(new IconItem(iconResId));
		}
		resetState();
	}
	
	/**
	 * Sets the list of icons to display
	 * @param iconPaths a list of icon paths to show
	 */
	public void setIcons(String[] iconPaths) {
		icons = null;
		items.clear();
		for (String iconPath : iconPaths) {
			items.add(new IconItem(iconPath));
		}
		resetState();
	}

	/**
	 * Sets the icons to show
	 * @param icons a list of icon items
	 */
	public void setIcons(List<IconItem> icons) {
		this.icons = null;
		items.clear();
		items.addAll(icons);
		resetState();
	}
	
	/**
	 * Sets the icons to show
	 * @param icons an array of icon items
	 */
	public void setIcons(IconItem[] icons) {
		this.icons = null;
		items.clear();
		for (IconItem icon : icons) {
			items.add(icon);
		}
		resetState();
	}

	/**
	 * Shows the new list from its start; selectedIndex is kept as it was.
	 */
	private void resetState() {
		if (bitmapCache != null) {
			bitmapCache.clear();
		}
		pressedIndex = -1;
		scrollOffset = 0;
		loadingIndices.clear();
		invalidate();
	}

	public void setAnimateOnStart(boolean animateOnStart) {
		this.animateOnStart = animateOnStart;
	}

	public int getNumberOfIcons() {
		return items.size();
	}

	private int getContentWidth() {
		return items.size() * itemSize;
	}

	private int getRightScrollX() {
		return Math.min(0, getWidth() - getContentWidth());
	}

	@Override
	public boolean onDown(MotionEvent e) {
		scroller.abortAnimation();
		flinging = false;
		int index = indexAt(e.getX());
		if (index >= 0 && index < items.size()) {
			pressedIndex = index;
		} else {
			pressedIndex = -1;
		}
		invalidate();
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Flinging only happens when the content is wider than the view.
		if (getWidth() < getContentWidth()) {
			scroller.abortAnimation();
			int rightScroll = getRightScrollX();

			// A fling further outward while already past an end is ignored, so finger-up springs
			// the row back instead.
			if ((velocityX > 0f && scrollOffset > 0) || (velocityX < 0 && scrollOffset < rightScroll)) {
				// no need to fling - we're already out-of-bounds
				flinging = false;
			} else {
				// Scroller x is bounded to the range rightScroll to 0.
				scroller.fling((int) scrollOffset, 0, (int) velocityX, (int) velocityY,
						rightScroll, 0, 0, 0);
				flinging = true;
			}
			invalidate();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		int index = indexAt(e.getX());
		if (index >= 0 && index < items.size()) {
			// Hidden items ignore long presses; the press is cleared so the following finger-up
			// does not also click.
			if (items.get(index).isVisible() && iconLongClickListener != null) {
				iconLongClickListener.onChanged(index);
			}
		}
		pressedIndex = -1;
		invalidate();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// When all cells fit, dragging does not scroll and only cancels the press once the finger
		// leaves the pressed cell.
		if (getWidth() >= getContentWidth()) {
			int index = indexAt(e2.getX());
			if (pressedIndex >= 0 && index != pressedIndex) {
				pressedIndex = -1;
				invalidate();
			}
		} else {
			pressedIndex = -1;

			int rightScroll = getRightScrollX();
			// distanceX is positive when the finger moves left. Pulling further past an end scales
			// the move by a factor going from 1 at the edge to 0.2 at the full margin, and caps
			// the offset at the margin, giving resistance.
			if (scrollOffset > 0 && distanceX < 0) {
				distanceX = Interpolator2
						.remap(0, overscrollMargin, scrollOffset, 1, .2f) * distanceX;
				scrollOffset = Math.min(scrollOffset - distanceX, overscrollMargin);
			} else if (scrollOffset < rightScroll && distanceX > 0) {
				distanceX = Interpolator2.remap(rightScroll, rightScroll - overscrollMargin,
						scrollOffset, 1, .2f)
						* distanceX;
				scrollOffset = Math.max(scrollOffset - distanceX, rightScroll - overscrollMargin);
			} else {
				scrollOffset -= distanceX;
			}

			invalidate();
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		
		int index = indexAt(e.getX());
		if (index >= 0 && index < items.size()) {
			clickIcon(index);
		}

		return true;
	}

	/**
	 * Return the index of the item at a given x position. Positions are relative to the left
	 * edge of the view
	 * 
	 * @return index of item, or -1 if outside or invalid position
	 */
	private int indexAt(float x) {
		// Example: itemSize 100, scrollOffset -150 and x = 20 give floor(1.7) = 1; positions
		// before item 0 or past the last item return -1.
		int index = (int) Math.floor((x - scrollOffset) / itemSize);

		if (index < 0 || index >= items.size()) {
			return -1;
		} else {
			return index;
		}
	}

	private void clickIcon(int index) {
		// Hidden items get no sound and no callback, but the press is still cleared.
		if (index >= 0 && index < items.size()) {
			if (items.get(index).isVisible()) {
				playSoundEffect(SoundEffectConstants.CLICK);
				if (iconClickListener != null) {
					iconClickListener.onSelected(index);
				}
			}
		}
		pressedIndex = -1;
		invalidate();
	}
}
