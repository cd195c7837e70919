/*
 * Plays a movie script inside a view, driven by wall-clock time rather than a timer. The playback
 * position is now minus playStartTime, or pauseTime minus playStartTime while paused, so seeking
 * and resuming only shift playStartTime. onDraw renders the frame for that position, keeps
 * invalidating itself while playing, and fades in the play, share and timeline controls after a
 * pause. Touch handling pauses, presses buttons, or drags the timeline thumb. A renderer exists
 * only once both a script and a non-zero size are known, and it is rebuilt at the letterboxed
 * frame size.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Path.FillType;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.common.android.CornerLabel;
import com.ixneren.common.android.DensityUtils;
import com.ixneren.common.android.ThemeColors;
import com.ixneren.common.geometry.Interpolator2;

/**
 * A view that has a movie playing inside.
 */
public class MoviePlayerView extends View {

	private MovieScript script;
	private MovieFrameRenderer renderer;
	private RectF frameRect = new RectF();
	private Paint backgroundPaint = new Paint();
	/**
	 * Wall-clock time that maps to movie time 0; zero means playback has not begun, and onDraw
	 * then paints only the background.
	 */
	private long playStartTime = 0;
	/**
	 * Wall-clock time of the pause; zero means playing, and the end of playback also sets it.
	 */
	private long pauseTime = 0;
	/**
	 * Start of the control fade-out after resume; zero when no fade is running.
	 */
	private long fadeStartTime = 0;
	private int buttonSize;
	private float thumbRadius, thumbInnerRadius, timelineHeight, grabOffset;
	private boolean startNotified = false;
	private boolean endReached = false;
	private Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnClickListener shareClickListener = null;
	private int accentColor;
	private Bitmap playIcon, shareIcon, playIconPressed, sharePressedIcon;
	private int playButtonLeft, buttonTop;
	private int shareButtonLeft;
	private ControlMode pressedControl = ControlMode.NONE;
	private boolean pauseEnabled = true;
	private int gravity = Gravity.CENTER;
	private boolean showTimeLine = true;
	private int frameBackgroundColor = Color.BLACK;
	private float frameWidthToHeightRatio = 1;
	private boolean showButtonsAtEnd = false;
	
	
	private PlayerListener playStateListener;
	private ProgressListener drawFrameListener;
	private CornerLabel resourceHelper;
	
	public MoviePlayerView(Context context) {
		super(context);
		init(context);
	}

	public MoviePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MoviePlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		buttonSize = (int) DensityUtils.dpToPx(context, 48);
		thumbRadius = DensityUtils.dpToPx(context, 18);
		thumbInnerRadius = DensityUtils.dpToPx(context, 6);
		timelineHeight = DensityUtils.dpToPx(context, 3);
		resourceHelper = new CornerLabel(context);
		backgroundPaint.setColor(0xff333333);
		backgroundPaint.setStyle(Paint.Style.FILL);
		accentColor = ThemeColors.getAccentColor(context);
	}
	
	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		backgroundPaint.setColor(color);
	}
	
	public void setFrameBackgroundColor(int color) {
		frameBackgroundColor = color;
		if (renderer != null) {
			renderer.setClearColor(frameBackgroundColor);
		}
	}
	
	public void setAccentColor(int accentColor) {
		this.accentColor = accentColor;
	}
	
	public void setFrameWidthToHeightRatio(float ratio) { 
		frameWidthToHeightRatio = ratio;
		if (getWidth() > 0 && getHeight() > 0) {
			rebuildFrame();
		}
	}
	
	public void setShowTimeLine(boolean show) {
		showTimeLine = show;
	}
	
	public void setOnPlayStateChangeListener(PlayerListener listener) {
		this.playStateListener = listener;
	}
	
	public void setOnDrawFrameListener(ProgressListener listener) {
		this.drawFrameListener = listener;
	}
	
	public void setOnShareClickListener(OnClickListener listener) {
		shareClickListener = listener;
	}
	
	public void setPauseEnabled(boolean pauseEnabled) {
		this.pauseEnabled = pauseEnabled;
		invalidate();
	}
	
	public void setShowButtonsAtEnd(boolean show) {
		showButtonsAtEnd = show;
	}
	
	/**
	 * Also true after the movie reached its end, since onDraw sets pauseTime there.
	 */
	public boolean isPaused() {
		return pauseTime != 0;
	}
	
	public void pause() {
		if (!isPaused()) {
			pauseTime = System.currentTimeMillis();
			if (playStateListener != null) {
				// Reports the position at which playback stopped, in movie milliseconds.
				playStateListener.onSeek(this, (int) (pauseTime - playStartTime));
			}
			setKeepScreenOn(false);
			invalidate();
		}
	}
	
	public void resume() {
		if (isPaused()) {
			// A pause at or past the end restarts from 0; with no renderer the duration is 0, so
			// any resume restarts.
			if (pauseTime - playStartTime >= getDuration()) {
				restart();
			} else {
				long now = System.currentTimeMillis();
				// Shifts the start so the elapsed movie time is kept, e.g. paused at 4000 ms and
				// resumed at wall time 15000 gives a start of 11000.
				playStartTime = now - (pauseTime - playStartTime);
				fadeStartTime = now;
				if (playStateListener != null) {
					playStateListener.onStop2(this);
				}
				pauseTime = 0;
				endReached = false;
				setKeepScreenOn(true);
				invalidate();
			}
		}
	}
	
	public void setGravity(int g) {
		gravity = g;
		if (getWidth() > 0 && getHeight() > 0) {
			updateFrameRect();
			invalidate();
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Rebuilding needs a non-zero size, since it creates bitmaps sized from the frame.
		if (w != 0 && h != 0) {
			rebuildFrame();
		}
	}
	
	private void rebuildFrame() {
		updateFrameRect();
		
		// Button side is the larger of a quarter of the frame width and a fifth of its height,
		// e.g. 1000x562 gives 250 px.
		int s = Math.max((int) (frameRect.width() * 0.25f), (int) (frameRect.height() * 0.2f));
		playIcon = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
		playIconPressed = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
		int playMargin = (int) (s * 0.33f);
		// The triangle is inset by a third of the side and nudged right by 5% of it.
		float playOffset = s * 0.05f;
		Path playPath = new Path();
		playPath.moveTo(playMargin + playOffset, playMargin);
		playPath.lineTo(s - playMargin + playOffset, s / 2);
		playPath.lineTo(playMargin + playOffset, s - playMargin);
		playPath.close();
		Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		drawButtonBitmap(playIcon, playPath, buttonPaint, 0x80333333);
		drawButtonBitmap(playIconPressed, playPath, buttonPaint, accentColor);
		buttonTop = ((int)(frameRect.top + frameRect.bottom)) / 2 - s / 2;
		
		//draw share icon
		if (shareClickListener != null) {
			// Share icons are built only when a share listener was set before this rebuild;
			// otherwise shareIcon keeps its previous value.
			shareIcon = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
			sharePressedIcon = Bitmap.createBitmap(s, s, Bitmap.Config.ARGB_8888);
			Path sharePath = new Path();
			sharePath.setFillType(FillType.WINDING);
			float shareCircleRadius = s * 0.06f;
			float shareMargin2 = s * 0.32f;
			float shareMargin3 = s * 0.62f;
			float shareMargin4 = s * 0.35f;
			sharePath.addCircle(shareMargin2, s * 0.5f, shareCircleRadius, Direction.CW);
			sharePath.addCircle(shareMargin3, shareMargin4, shareCircleRadius, Direction.CW);
			sharePath.addCircle(shareMargin3, s - shareMargin4, shareCircleRadius, Direction.CW);
			float shareWidth2 = s * 0.02f;
			sharePath.moveTo(shareMargin2, s * 0.5f - shareWidth2);
			sharePath.lineTo(shareMargin3,shareMargin4 - shareWidth2);
			sharePath.lineTo(shareMargin3, shareMargin4 + shareWidth2);
			sharePath.lineTo(shareMargin2, s * 0.5f + shareWidth2);
			sharePath.close();
			sharePath.moveTo(shareMargin2, s * 0.5f - shareWidth2);
			sharePath.lineTo(shareMargin3,s - shareMargin4 - shareWidth2);
			sharePath.lineTo(shareMargin3, s - shareMargin4 + shareWidth2);
			sharePath.lineTo(shareMargin2, s * 0.5f + shareWidth2);
			sharePath.close();
			drawButtonBitmap(shareIcon, sharePath, buttonPaint, 0x80333333);
			drawButtonBitmap(sharePressedIcon, sharePath, buttonPaint, accentColor);
		}
		
		int middle = ((int)(frameRect.left + frameRect.right)) / 2;
		if (shareIcon == null) {
			playButtonLeft = middle - s / 2;
		} else {
			// With a share button the pair straddles the centre: play ends 0.1 side left of it and
			// share starts 0.1 side right, leaving a gap of 0.2 side.
			playButtonLeft = middle - (int) (1.1f * s);
			shareButtonLeft = (int) (0.1f * s) + middle;
		}
		
		if (script != null) {
			// A new renderer replaces the old one at the new frame size, with fast settings for
			// on-screen playback.
			renderer = new MovieFrameRenderer(getContext(), (int) frameRect.width(), (int) frameRect.height(), script, EncodeQuality.LOW_AND_FAST);
			renderer.setClearColor(frameBackgroundColor);
		}
	}
	
	public void updateFrameRect() {
		int w = getWidth();
		int h = getHeight();
		// Fits the largest rectangle of the given width-to-height ratio inside the view, e.g.
		// 1000x1000 at 16:9 keeps width 1000 and cuts height to 562.
		if (h > w / frameWidthToHeightRatio) {
			h = (int) (w / frameWidthToHeightRatio);
		} else if (w > h * frameWidthToHeightRatio) {
			w = (int) (h * frameWidthToHeightRatio);
		}
		// Only a centred axis is centred; any other gravity pins the frame to the left or top
		// edge.
		if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
			frameRect.left = (getWidth() - w) / 2;
		} else {
			frameRect.left = 0;
		}
		frameRect.right = frameRect.left + w;
		if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
			frameRect.top = (getHeight() - h) / 2;
		} else {
			frameRect.top = 0;
		}
		frameRect.bottom = frameRect.top + h;
	}
	
	private void drawButtonBitmap(Bitmap bmp, Path path, Paint paint, int color) {
		Canvas c = new Canvas(bmp);
		// Circle radius is 44% of the side, leaving a small margin inside the bitmap.
		float r = bmp.getWidth() * 0.44f;
		paint.setStyle(Style.FILL);
		paint.setColor(color);
		c.drawCircle(bmp.getWidth() * 0.5f, bmp.getHeight() * 0.5f, r, paint);
		c.drawPath(path, paint);
		// The glyph is painted a second time in translucent white over the circle's color.
		paint.setColor(0xc0ffffff);
		c.drawPath(path, paint);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int w = getWidth();
		int h = getHeight();
		
		int bgColor = backgroundPaint.getColor();
		// A transparent background skips the fill so the parent shows through.
		if (bgColor != Color.TRANSPARENT) {
			canvas.drawRect(0, 0, w, h, backgroundPaint);
		}
		
		long now = System.currentTimeMillis();
		if (renderer != null && playStartTime > 0) {
			long time = (pauseTime == 0) ? (now - playStartTime) : (pauseTime - playStartTime);
			// A start in the future, as after playFrom with a positive offset, holds frame 0.
			if (time < 0) {
				time = 0;
			} else if (!startNotified && pauseTime == 0) {
				// The first frame actually drawn resets the clock, so time spent before the first
				// draw is not skipped; onPrepared fires once per playFrom.
				startNotified = true;
				time = 0;
				playStartTime = now;
				if (playStateListener != null) {
					playStateListener.onPrepared(MoviePlayerView.this);
				}
			}
			
			boolean playbackEnded = false;
			if (pauseTime == 0) {
				if (time < renderer.getDuration()) {
					// While playing, each draw requests the next one, which keeps the animation
					// running until the end.
					invalidate();
				} else {
					// Past the end the last frame is held, and endReached ensures playbackEnded is
					// set only once per run.
					time = renderer.getDuration() - 1;
					if (!endReached) {
						endReached = true;
						playbackEnded = true;
					}
				}
			} 
			
			// Clamps paused positions too, since the pause set at the end can lie past the last
			// frame.
			long frameTime = Math.min(time, renderer.getDuration() - 1);
			Bitmap frame = renderer.getFrame(frameTime);
			if (frame != null) {
				canvas.drawBitmap(frame, frameRect.left, frameRect.top, null);
			}
			float controlAlpha = 0;
			if (pauseTime != 0) {
				// After a pause the controls fade in over 160 ms, and redraws continue until the
				// fade completes.
				int fadeOutTime = (int) (now - pauseTime); 
				if (fadeOutTime < 160) {
					controlAlpha = Interpolator2.remap(0, 160, fadeOutTime, 0f, 1f);
					invalidate();
				} else {
					controlAlpha = 1;
				}
			} else if (fadeStartTime != 0) {
				// After a resume they fade out over 200 ms, with the redraws supplied by the
				// playing loop.
				int fadeInTime = (int) (now - fadeStartTime);
				if (fadeInTime < 200) {
					controlAlpha = Interpolator2.remap(0, 200, fadeInTime, 1f, 0f);
				} else {
					fadeStartTime = 0;
				}
			}
			
			// draw progress bar
			float sliderSize = buttonSize * controlAlpha;
			// With the controls hidden, the bar spans the full frame width on its bottom edge;
			// when fully shown, it is inset by half a button and raised to half a button above the
			// bottom.
			float margin = sliderSize * 0.5f;
			// The filled part is proportional to position, e.g. 400 px of free width at 2500 of
			// 10000 ms gives 100 px.
			float middleWidth = (frameRect.width() - sliderSize) * frameTime / renderer.getDuration();
			float sliderY = Interpolator2.remap(0, 1, controlAlpha, frameRect.bottom - timelineHeight * 0.5f, frameRect.bottom - buttonSize * 0.5f);
			if (showTimeLine) {
				float y = sliderY - timelineHeight * 0.5f;
				controlPaint.setColor(0xd0808080);
				controlPaint.setStyle(Style.FILL);
				canvas.drawRect(frameRect.left + margin, y, frameRect.right - margin, y + timelineHeight, controlPaint);
				controlPaint.setColor(accentColor);
				canvas.drawRect(frameRect.left + margin, y, frameRect.left + margin + middleWidth, y + timelineHeight, controlPaint);
				if (controlAlpha > 0) {
					float x = frameRect.left + margin + middleWidth;
					if (pressedControl == ControlMode.SLIDER) {
						controlPaint.setAlpha(192);
					} else {
						controlPaint.setAlpha(128);
					}
					canvas.drawCircle(x, sliderY, thumbRadius * controlAlpha, controlPaint);
					controlPaint.setAlpha(255);
					canvas.drawCircle(x, sliderY, thumbInnerRadius * controlAlpha, controlPaint);
				}
			}
			
			//draw buttons
			if (shouldShowButtons()) {
				Paint buttonPaint = null;
				// Fully shown buttons draw with no paint; while fading, the shared control paint
				// carries the alpha, and pressed icons always draw opaque.
				if (controlAlpha < 1) {
					buttonPaint = controlPaint;
					buttonPaint.setAlpha((int) Interpolator2.remap(0, 1, controlAlpha, 0, 255));
				}
					
				if (pressedControl == ControlMode.PLAY && playIconPressed != null) {
					canvas.drawBitmap(playIconPressed, playButtonLeft, buttonTop, null);
				} else if (playIcon != null) {
					canvas.drawBitmap(playIcon, playButtonLeft, buttonTop, buttonPaint);
				}
				
				if (pressedControl == ControlMode.SHARE && sharePressedIcon != null) {
					canvas.drawBitmap(sharePressedIcon, shareButtonLeft, buttonTop, null);
				} else if (shareIcon != null) {
					canvas.drawBitmap(shareIcon, shareButtonLeft, buttonTop, buttonPaint);
				}
			}
			
			if (playbackEnded) {
				setKeepScreenOn(false);
				// Ending counts as a pause, so the buttons and timeline appear and resume restarts
				// from 0.
				pauseTime = System.currentTimeMillis();
				invalidate();
				if (playStateListener != null) {
					playStateListener.onPlay(this);
				}				
			}
			
			// Progress is reported only for frames drawn while playing.
			if (drawFrameListener != null && !playbackEnded && !isPaused()) {
				drawFrameListener.onProgress(MoviePlayerView.this, (int) frameTime);
			}
		}
	}
	
	private boolean shouldShowButtons() {
		return pauseTime != 0 && (!endReached || showButtonsAtEnd) && pressedControl != ControlMode.SLIDER;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		int action = event.getActionMasked();
		float x = event.getX();
		float y = event.getY();
		if (action == MotionEvent.ACTION_DOWN) {
			// Returning false for a touch outside the frame leaves the rest of that gesture to
			// other views.
			if (!frameRect.contains(x, y)) {
				result = false;
			} else if (pauseTime == 0) {
				if (pauseEnabled) {
					pause();
					invalidate();
				}
			} else if (shouldShowButtons() && y >= buttonTop && y < buttonTop + playIcon.getHeight()) {
				if (x >= playButtonLeft && x < playButtonLeft + playIcon.getWidth()) {
					pressedControl = ControlMode.PLAY;
					invalidate();
				} else if (shareIcon != null && x >= shareButtonLeft && x < shareButtonLeft + shareIcon.getWidth()) {
					pressedControl = ControlMode.SHARE;
					invalidate();
				}
			} else if (y >= frameRect.bottom - buttonSize && pauseTime > 0) {
				float sliderLeft = frameRect.left; 
				float sliderRight = frameRect.left + frameRect.width() - buttonSize;
				float sliderX = Interpolator2.remap(0, renderer.getDuration(), pauseTime - playStartTime, sliderLeft, sliderRight);
				if (x >= sliderX && x <= sliderX + buttonSize) {
					grabOffset = x - sliderX;
					pressedControl = ControlMode.SLIDER;
					invalidate();
				}
			}
		} else if (action == MotionEvent.ACTION_MOVE && pressedControl == ControlMode.SLIDER) {
			// Inverts the thumb mapping, clamps to 0..duration and snaps down to 50 ms, e.g. 1234
			// becomes 1200; a value equal to the duration is ignored.
			long mappedTime = (int) Interpolator2.remap(frameRect.left, frameRect.left + frameRect.width() - buttonSize, x - grabOffset, 0, renderer.getDuration());
			mappedTime = (int) Interpolator2.clamp(mappedTime, 0, renderer.getDuration());
			if (mappedTime < renderer.getDuration()) {
				mappedTime = mappedTime / 50 * 50;
				if (pauseTime - playStartTime != mappedTime) {
					// Seeking keeps pauseTime and moves the start, so the paused position becomes
					// mappedTime.
					playStartTime = pauseTime - mappedTime;
					invalidate();
				}
			}
		} else if (action == MotionEvent.ACTION_UP) {
			// Buttons fire only if the finger is still over the pressed button when lifted.
			if (pressedControl == ControlMode.PLAY && y >= buttonTop && y < buttonTop + playIcon.getHeight() && x >= playButtonLeft && x < playButtonLeft + playIcon.getWidth()) {
				resume();
			}
			if (pressedControl == ControlMode.SHARE && y >= buttonTop && y < buttonTop + shareIcon.getHeight() && x >= shareButtonLeft && x < shareButtonLeft + shareIcon.getWidth()) {
				shareClickListener.onClick(this);
			}
			if (pressedControl == ControlMode.SLIDER && playStateListener != null) {
				int progress = (int) (pauseTime - playStartTime);
				// Reports the final seek position in movie milliseconds once the thumb is
				// released.
				playStateListener.onProgressChanged(this, progress);
			}
			pressedControl = ControlMode.NONE;
			invalidate();
		} else if (action == MotionEvent.ACTION_CANCEL) {
			pressedControl = ControlMode.NONE;
			invalidate();
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}
	
	int getMovieWidth() {
		return (int) frameRect.width();
	}
	
	int getMovieHeight() {
		return (int) frameRect.height();
	}
	
	public void setScript(MovieScript script) {
		this.script = script;
		if (getWidth() > 0 && getHeight() > 0) {
			// Without a size yet, the renderer is built later by rebuildFrame from onSizeChanged.
			renderer = new MovieFrameRenderer(getContext(), (int) frameRect.width(), (int) frameRect.height(), script, EncodeQuality.LOW_AND_FAST);
			renderer.setClearColor(frameBackgroundColor);
			invalidate();
		}
	}
	
	public void restart() {
		playFrom(0);
	}
	
	public void playFrom(int offset) {
		// A positive offset delays the start by that many ms rather than seeking; renderer state
		// and cache are cleared so playback starts fresh.
		playStartTime = System.currentTimeMillis() + offset;
		pauseTime = 0;
		fadeStartTime = 0;
		startNotified = false;
		endReached = false;
		if (renderer != null) {
			renderer.reset();
		}
		invalidate();
		setKeepScreenOn(true);
	}
	
	public int getFrameWidth() {
		return (int) frameRect.width();
	}
	
	public int getFrameHeight() {
		return (int) frameRect.height();
	}
	
	public int getFrameTop() {
		return (int) frameRect.top;
	}
	
	public int getFrameLeft() {
		return (int) frameRect.left;
	}
	
	protected long getDuration() {
		return (renderer != null) ? renderer.getDuration() : 0;
	}
}
