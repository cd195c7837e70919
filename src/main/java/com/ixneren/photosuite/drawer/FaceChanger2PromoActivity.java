/*
 * Builds a scripted promo movie out of timed image, text and colour-band items and plays it in a
 * MoviePlayerView, with a cancel button and a download button that opens a store page. buildScript
 * chains seven segment builders; each takes the start time in milliseconds, adds its items to the
 * shared MovieScript and returns its own length, so the next segment starts where the previous one
 * ends. buildFinalSegment also sets promoStartTime and promoEndTime, which onProgress reads on
 * every frame to switch the download button's background. The script is built once, on the first
 * layout of the player. Each onResume checks whether the promoted package is installed and, if so,
 * finishes with RESULT_OK.
 */
package com.ixneren.photosuite.drawer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.TriangleInterpolator;
import com.ixneren.common.android.video.ImageItem;
import com.ixneren.common.android.video.MoviePlayerView;
import com.ixneren.common.android.video.MovieScript;
import com.ixneren.common.android.video.PlayerListener;
import com.ixneren.common.android.video.ProgressListener;
import com.ixneren.common.android.video.TextBitmapSource;
import com.ixneren.photosuite.colors.DrawableIds;
import com.ixneren.photosuite.colors.Layout;
import com.ixneren.photosuite.colors.StringIds;
import com.ixneren.photosuite.colors.ViewIds;

/**
 * Plays a scripted promo movie for the com.ixneren.facechanger2 app, with a store-page button that
 * is highlighted near the end. It finishes by itself once that package is installed.
 */
public class FaceChanger2PromoActivity extends Activity implements ProgressListener, PlayerListener {

	/**
	 * Shared by the segment builders for eased moves; only buildFinalSegment and
	 * buildHelmetSegment also create their own interpolator instances.
	 */
	public static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
	public static final Interpolator accelerateInterpolator = new AccelerateInterpolator();
	
	/**
	 * One ARGB colour per band, in stacking order; bandBitmaps has one bitmap per entry, and the
	 * intro and final band loops run once per entry, so adding a colour adds a band.
	 */
	private static final int[] bandColors = {
		0xff5e6db5,
		0xff23a1cd,
		0xff9bbe6b,
		0xfffcb91b,
		0xfff07e4c};


	
	MoviePlayerView moviePlayer;
	private View downloadButton;
	// Time window in which the download button is shown highlighted
	private int promoStartTime;
	private int promoEndTime;
	/**
	 * Campaign label used twice in the store referrer; it defaults to the drawer label unless the
	 * launching intent carries a "source" extra.
	 */
	private String source;
	/**
	 * Last background state applied, so onProgress only calls setBackgroundResource when the
	 * highlight window is entered or left, not on every frame.
	 */
	private boolean buttonHighlighted = false;
	/**
	 * Solid 48x48 fill, created lazily in buildScript and reused by the intro and final segments,
	 * where it is scaled to fill the frame.
	 */
	private Bitmap backgroundBitmap;
	/**
	 * Stays null until buildScript first runs, which makes the null check there a create-once
	 * guard for both bitmap fields.
	 */
	private Bitmap[] bandBitmaps = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(Layout.photosuite_activity_face_changer_2_promo);

		final View cancelButton = findViewById(ViewIds.cancel);
		cancelButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		source = "photosuite_drawer";
		if (getIntent() != null && getIntent().hasExtra("source")) {
			source = getIntent().getStringExtra("source");
		}
		
		downloadButton = findViewById(ViewIds.download);
		downloadButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openStorePage();
			}
		});

		moviePlayer = (MoviePlayerView) findViewById(ViewIds.movie_player);
		moviePlayer.setBackgroundColor(Color.TRANSPARENT);
		
		moviePlayer.setOnPlayStateChangeListener(this);
		moviePlayer.setOnDrawFrameListener(this);
		moviePlayer.setPauseEnabled(false);
		moviePlayer.setShowTimeLine(false);
		
		// The script is built on the first global layout pass rather than directly in onCreate.
		moviePlayer.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Removed before building so that later layout passes do not rebuild the script
				// and restart the movie.
				moviePlayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		
				buildScript();
				moviePlayer.restart();
		
			}
		});
		
		
	}
	

	/**
	 * Coming back from the store page lands here; if the app is now installed the promo closes
	 * with RESULT_OK, otherwise the movie replays from the start.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		if (ActivityViews.isPackageInstalled(this, "com.ixneren.facechanger2")) {
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			// Paused before restart so playback begins from a stopped player; restart also runs
			// after the first layout, so on first launch the movie can be restarted twice in quick
			// succession.
			moviePlayer.pause();
			
			moviePlayer.restart();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		moviePlayer.pause();
	}


	/**
	 * Analytics sessions are opened here and closed in onStop, so each visible period of the
	 * screen counts as one session.
	 */
	@Override
	public void onStart() {
		super.onStart();
		AnalyticsFactory.getAnalytics().startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsFactory.getAnalytics().endSession(this);
	}

	
	/**
	 * Builds a URL-encoded referrer: %3D encodes '=' and %26 encodes '&'. With the default source
	 * the decoded form is utm_source=photosuite_drawer&utm_medium=<this app's
	 * package>&utm_campaign=photosuite_drawer.
	 */
	final void openStorePage() {
		String medium = ActivityViews.getPackageName(this);
		ActivityViews.openStorePage(
				this,
				"com.ixneren.facechanger2",
				"&referrer=utm_source%3D" + source
						+ "%26utm_medium%3D" + medium + "%26utm_campaign%3D"
						+ source);
	}
	
	
	/**
	 * Left empty; the script is set and restarted from the layout listener instead.
	 */
	@Override
	public void onPrepared(MoviePlayerView mediaPlayer) {
	}

	
	/**
	 * Any play event restarts the movie from its beginning rather than resuming, which matches
	 * pausing being disabled in onCreate.
	 */
	@Override
	public void onPlay(MoviePlayerView mediaPlayer) {
		moviePlayer.restart();
	}

	@Override
	public void onSeek(MoviePlayerView mediaPlayer, int milliseconds) {
	}

	@Override
	public void onStop2(MoviePlayerView mediaPlayer) {
	}

	@Override
	public void onProgressChanged(MoviePlayerView mediaPlayer, int position) {
	}
	
	/**
	 * Called with the current movie time in milliseconds; compares it against the window written
	 * by buildFinalSegment.
	 */
	@Override
	public void onProgress(MoviePlayerView mediaPlayer, int time) {
		// The window is half-open, [promoStartTime, promoEndTime). Before buildScript runs both
		// are 0, so no time falls inside and the button stays plain. With the current segment
		// lengths the window is 21000 to 22000 ms.
		boolean isHighlightTime = time >= promoStartTime && time < promoEndTime;
		if (isHighlightTime != buttonHighlighted) {
			buttonHighlighted = isHighlightTime;
			
			int backgroundDrawable = isHighlightTime ? DrawableIds.photosuite_background_promo_button_hilighted
					: DrawableIds.photosuite_background_promo_button;
			
			downloadButton.setBackgroundResource(backgroundDrawable);
		}
	}

	
	/**
	 * Opens the movie on a solid background with the app name and a tagline, then moves the texts
	 * upward and drops the five colour bands downward. Returns a fixed 2400 ms, which matches the
	 * end of the background fade (time + 2000 + 400).
	 */
	private int buildIntroSegment(MovieScript movieScript, int time) {
		int logoAppearDuration = 160;
		int bandMoveOutStartTime = time + logoAppearDuration;
		
		// Plain background for the first 2000 ms; the fading copy below covers the last 400 ms, so
		// the two items meet without a gap.
		ImageItem clearBg = movieScript.addBitmap(backgroundBitmap, time, 2000);
		clearBg.scale(1f);
		
		ImageItem disappearBg = movieScript.addBitmap(backgroundBitmap, time + 2400 - 400, 400);
		disappearBg.scale(1f);
		disappearBg.alphaRange(1f, 0f);
		
		TextBitmapSource introTextSource = new TextBitmapSource(getResources().getString(StringIds.fc2_name), 1f, 0.12f);
		introTextSource.setTextSizeRatio(0.07f);
		introTextSource.setBackgroundColor(Color.TRANSPARENT);
		
		// Each text is split into a still item (400 to 1800 ms) and a moving item (1800 to 2400
		// ms) that start from the same position, so the handover is seamless.
		ImageItem introText1 = movieScript.addSource(introTextSource, time + 400, 1400);
		introText1.scale(1f);
		introText1.translate(0.5f, 0.55f);
		
		ImageItem introText2 = movieScript.addSource(introTextSource, time + 400 + 1400, 600);
		introText2.scale(1f);
		introText2.translateWithInterpolator(0.5f, 0.55f, 0.5f, -0.3f, accelerateInterpolator);
		
		
		TextBitmapSource introTextSource2 = new TextBitmapSource(getResources().getString(StringIds.try_our_new_app), 0.8f, 0.14f);
		introTextSource2.setTextSizeRatio(0.07f);
		introTextSource2.setBackgroundColor(Color.TRANSPARENT);
		
		ImageItem introText3 = movieScript.addSource(introTextSource2, time + 400, 1400);
		introText3.scale(1f);
		introText3.translate(0.5f, 0.25f);

		ImageItem introText4 = movieScript.addSource(introTextSource2, time + 400 + 1400, 600);
		introText4.scale(1f);
		introText4.translateWithInterpolator(0.5f, 0.25f, 0.5f, -0.55f, accelerateInterpolator);
		
		
		// Each band is split into a resting item and an exit item. The resting item ends at time +
		// delay + 160 and the exit item starts at delay + bandMoveOutStartTime, which is the same
		// instant because bandMoveOutStartTime already includes time.
		for (int i=0;i<bandColors.length;i++) {
			// Later bands leave earlier: i = 0 waits 500 ms and i = 4 waits 100 ms, so the bands
			// go in order from i = 4 down to i = 0.
			int delay = 100*(bandColors.length - i); 
			ImageItem band1 = movieScript.addBitmap(bandBitmaps[i], time, delay + logoAppearDuration);
			band1.scale(1f);
			// Gives y = 0.667, 0.833, 1.0, 1.167 and 1.333 for i = 0 to 4.
			float y = 0.5f + (i+1)/6f;
			band1.translate(0.5f, y);

				
			ImageItem band2 = movieScript.addBitmap(bandBitmaps[i], delay + bandMoveOutStartTime, 400);
			band2.scale(1f);
			// Each band moves down by (6 - i)/6 + 0.02; for i = 0 that is from 0.667 to 1.687, and
			// for i = 4 from 1.333 to 1.687. So all five bands end at the same y.
			band2.translateWithInterpolator(0.5f, y, 0.5f, y + (6 - i)/6f + 0.02f, accelerateInterpolator);
		
			
		}
		
		return 2400;
	}


	/**
	 * Closing segment: the logo, name and "free" label appear over 1200 ms and are then held. An
	 * arrow fades in, wiggles once and then rests, and the background and bands slide back up to
	 * close the movie. It also sets the download-button highlight window.
	 */
	private int buildFinalSegment(MovieScript movieScript, int time) {
		int segmentDuration = 4000;
		int bgDisappearDuration = 500;
		// With 4000 and 500 this is time + 3500, the moment the bands and background finish their
		// return.
		int bandMoveOutStartTime = time + segmentDuration - bgDisappearDuration;
		
		int logoAppearDuration = 1200;
		ImageItem logo1 = movieScript.addColor(DrawableIds.photosuite_fc2_promo_icon, time, logoAppearDuration);
		logo1.scaleRange(0.1f, 0.3f);
		logo1.alphaRange(0f, 1f);
		logo1.translate(0.5f, 0.35f);

		ImageItem logo2 = movieScript.addColor(DrawableIds.photosuite_fc2_promo_icon, time + logoAppearDuration, segmentDuration - logoAppearDuration);
		logo2.scale(0.3f);
		logo2.translate(0.5f, 0.35f);

		
		TextBitmapSource logoTextSource = new TextBitmapSource(getResources().getString(StringIds.fc2_name), 1f, 0.12f);
		logoTextSource.setTextSizeRatio(0.07f);
		logoTextSource.setBackgroundColor(Color.TRANSPARENT);
		
		ImageItem logoText1 = movieScript.addSource(logoTextSource, time, logoAppearDuration);
		logoText1.scale(1f);
		logoText1.translate(0.5f, 0.55f);
		logoText1.alphaRange(0f, 1f);
		
		ImageItem logoText2 = movieScript.addSource(logoTextSource, time + logoAppearDuration, segmentDuration - logoAppearDuration);
		logoText2.scale(1f);
		logoText2.translate(0.5f, 0.55f);
		
		TextBitmapSource freeTextSource = new TextBitmapSource(getResources().getString(StringIds.free), 0.4f, 0.12f);
		freeTextSource.setTextSizeRatio(0.1f);
		freeTextSource.setBackgroundColor(bandColors[0]);

		// The label slides in from x = 1.5 to its resting x = 0.5 with deceleration, and then
		// stays there for the rest of the segment.
		ImageItem freeText1 = movieScript.addSource(freeTextSource, time, logoAppearDuration);
		freeText1.scale(0.4f);
		freeText1.translateWithInterpolator(1.5f, 0.7f, 0.5f, 0.7f, new DecelerateInterpolator());

		ImageItem freeText2 = movieScript.addSource(freeTextSource, time + logoAppearDuration, segmentDuration - logoAppearDuration);
		freeText2.scale(0.4f);
		freeText2.translate(0.5f, 0.7f);
		
		
		// (3500 * 0.6f) truncates to 2100 ms: the arrow fades in over 2100 ms, wiggles for 500 ms
		// and then rests for 1400 ms, ending exactly at the segment end.
		int arrowFrontDuration = (int) ((segmentDuration - bgDisappearDuration) * 0.6f);
		ImageItem arrow1 = movieScript.addColor(DrawableIds.photosuite_promo_arrow, time, arrowFrontDuration);
		arrow1.scale(0.15f);
		arrow1.translate(0.7f, 0.88f);
		arrow1.alphaRange(0f, 1f);
		
		// Set from the absolute script time, so the value depends on every earlier segment length.
		// Currently time is 19400, which gives a start of 21000 and an end of 22000. That is 500
		// ms before the wiggle through its end at 21500 to 22000.
		promoStartTime = time + arrowFrontDuration - bgDisappearDuration;
		promoEndTime = promoStartTime + bgDisappearDuration + bgDisappearDuration;
		
		ImageItem arrow2 = movieScript.addColor(DrawableIds.photosuite_promo_arrow, time + arrowFrontDuration, bgDisappearDuration);
		arrow2.scale(0.15f);
		TriangleInterpolator ti = new TriangleInterpolator(3);
		arrow2.translateWithInterpolator(0.7f, 0.88f, 0.74f, 0.92f, ti);
		arrow2.rotationWithInterpolator(0f, 20f, ti);
		
		// Uses a literal 4000, which equals segmentDuration: 4000 - 2100 - 500 = 1400 ms.
		ImageItem arrow3 = movieScript.addColor(DrawableIds.photosuite_promo_arrow, time + arrowFrontDuration + bgDisappearDuration, 4000-arrowFrontDuration - bgDisappearDuration);
		arrow3.scale(0.15f);
		arrow3.translate(0.7f, 0.88f);

		// Starts at time + 2900 and lasts 1100 ms, so it ends at time + 4000 together with the
		// bands. It slides up from y = 1.5 to 0.5.
		ImageItem clearBg = movieScript.addBitmap(backgroundBitmap, bandMoveOutStartTime - 600, 1100);
		clearBg.scale(1f);
		clearBg.translateWithInterpolator(0.5f, 1.5f, 0.5f, 0.5f, accelerateInterpolator);
		
		// Decremented before use, so the first band uses 500 and the last 100. Start =
		// bandMoveOutStartTime - delay and length = 500 + delay, so every band ends at time +
		// 4000.
		int delay = 600;
		for (int i=0;i<bandColors.length;i++) {
			delay -= 100;
			ImageItem band2 = movieScript.addBitmap(bandBitmaps[i], bandMoveOutStartTime - delay, bgDisappearDuration + delay);
			float y = 0.5f + (i+1)/6f;
			band2.scale(1f);
			// This is the intro exit move in reverse, from the common end position back to the
			// band's resting y.
			band2.translateWithInterpolator(0.5f, y + (6 - i)/6f + 0.02f, 0.5f, y, accelerateInterpolator);
		}
		return segmentDuration;
	}


	/**
	 * Flips the sample photo in around the Y axis over 800 ms and slides the toolbar up into
	 * place. The toolbar move runs from time + 500 to time + 1000, and it is then held until the
	 * fixed 1300 ms end.
	 */
	private int buildToolbarSegment(MovieScript movieScript, int time) {
		ImageItem photo1 = movieScript.addColor(DrawableIds.photosuite_fc2_promo_img1, time, 800);
		photo1.scale(1f);
		photo1.translate(0.5f, 0.5f);
		photo1.rotationYRange(90f, 0f);
		
		ImageItem photo2 = movieScript.addColor(DrawableIds.photosuite_fc2_promo_img1, time + 800, 500);
		photo2.scale(1f);
		photo2.translate(0.5f, 0.5f);

		int ringDuration = 500;
		int ringEffect = 300;
		ImageItem toolbar1 = movieScript.addColor(DrawableIds.photosuite_fc2_promo_toolbar, time + 1300 - ringDuration - ringEffect, ringDuration);
		toolbar1.scale(2f);
		toolbar1.translateWithInterpolator(1f, 0.9375f + 0.125f, 1f, 0.9375f, decelerateInterpolator);

		ImageItem toolbar2 = movieScript.addColor(DrawableIds.photosuite_fc2_promo_toolbar, time + 1300 - ringEffect, ringEffect);
		toolbar2.scale(2f);
		toolbar2.translate(1f, 0.9375f);

		
		return 1300;
	}
	
	
	/**
	 * Shows the photo with the toolbar, a ripple at x = 0.1, and two overlapping frame sequences
	 * centred in the upper-left 0.75 square. Returns 3600 ms.
	 */
	private int buildFatSegment(MovieScript movieScript, int time) {
		int duration = 3600;
		int rippleStartTime = 500;
		// Integer arithmetic: 120 * 3 / 2 = 180 ms between frame starts.
		int frameDuration = 120 * 3 / 2;

		ImageItem photo = movieScript.addColor(DrawableIds.photosuite_fc2_promo_img1, time, duration);
		photo.scale(1f);
		photo.translate(0.5f, 0.5f);
		
		// fat
		int[] fatFrames = {
				DrawableIds.photosuite_fc2_fat_1a,
				DrawableIds.photosuite_fc2_fat_2a,
				DrawableIds.photosuite_fc2_fat_3a,
				DrawableIds.photosuite_fc2_fat_4a,
				DrawableIds.photosuite_fc2_fat_4a,
				DrawableIds.photosuite_fc2_fat_3a,
				DrawableIds.photosuite_fc2_fat_2a,
				DrawableIds.photosuite_fc2_fat_1a,
		};
		
		int t = time + rippleStartTime;
		float imgSize = 0.75f;
		float x = imgSize / 2; 
		float y = imgSize / 2;
		
		for (int i=0;i<fatFrames.length;i++) {
			boolean isLast = i==fatFrames.length-1;
			// Every frame but the last lasts 360 ms, twice the step, so it overlaps the next frame
			// by 180 ms while fading in over its own alpha range of 0 to 2. The last frame lasts
			// only 180 ms with a range of 0 to 1.
			ImageItem imageItem = movieScript.addColor(fatFrames[i], t, isLast ? frameDuration : 360);
			imageItem.scale(imgSize);
			imageItem.translate(x, y);
			imageItem.alphaRange(0f, isLast ? 1f : 2f);
			t += frameDuration;
		}

		// After eight frames starting at time + 500, t is time + 1940; this item fades the first
		// frame out from 1940 to 2120.
		ImageItem imageItem = movieScript.addColor(DrawableIds.photosuite_fc2_fat_1a, t, frameDuration);
		imageItem.scale(imgSize);
		imageItem.translate(x, y);
		imageItem.alphaRange(1f, 0f);
		
		// Two steps, so that one empty 180 ms gap follows the fade-out before the second sequence
		// starts at time + 2300.
		t += frameDuration;
		t += frameDuration;

		int[] etFrames = {
				DrawableIds.photosuite_fc2_et_0a,
				DrawableIds.photosuite_fc2_et_1a,
				DrawableIds.photosuite_fc2_et_2a,
				DrawableIds.photosuite_fc2_et_3a,
				DrawableIds.photosuite_fc2_et_4a,
		};
		
		for (int i=0;i<etFrames.length;i++) {
			boolean isLast = i==etFrames.length-1;
			ImageItem imageItem2 = movieScript.addColor(etFrames[i], t, isLast ? frameDuration : 360);
			imageItem2.scale(imgSize);
			imageItem2.translate(x, y);
			imageItem2.alphaRange(0f, isLast ? 1f : 2f);
			
			t += frameDuration;
		}

		// The five frames end at time + 3200, so the final frame is held for 3600 - 3200 = 400 ms,
		// filling the segment exactly.
		ImageItem imageItem2 = movieScript.addColor(DrawableIds.photosuite_fc2_et_4a, t, duration - (t-time));
		imageItem2.scale(imgSize);
		imageItem2.translate(x, y);
		
		
				
		ImageItem toolbar = movieScript.addColor(DrawableIds.photosuite_fc2_promo_toolbar, time, duration);
		toolbar.scale(2f);
		toolbar.translate(1f, 0.9375f);
		
		ImageItem ripple = movieScript.addColor(DrawableIds.photosuite_promo_ripple, time, 500);
		ripple.scaleRange(0.07f, 0.24f);
		ripple.alphaRange(0.8f, 0.3f);
		ripple.translate(0.1f, 0.9375f);

		return duration;
	}
	
	
	/**
	 * Zooms the photo and the overlay by 1.5 over the first 400 ms. Two ear images then fly from
	 * the toolbar at x = 0.30 to each side, the second one flipped and rotated. Returns 2600 ms.
	 */
	private int buildEarSegment(MovieScript movieScript, int time) {
		int duration = 2600;
		int rippleStartTime = 400;
		int effectDuration = 400;
		// time + 650, which is 250 ms after the ripple starts at 400 ms.
		int effectStart = time + rippleStartTime + 250;
		// 2600 - 650 = 1950 ms, so the first ear lasts until the segment end. The second ear
		// starts 400 ms later and lasts 1550 ms, so it also ends there.
		int secondFrontDuration = duration - (effectStart - time);
		
		ImageItem photoBefore1 = movieScript.addColor(DrawableIds.photosuite_fc2_promo_img1, time, rippleStartTime);
		// The centre moves from 0.5 to 0.75 and the scale goes from 1 to 1.5, both by the same
		// factor of 1.5. The overlay below applies the same factor to x, y and its 0.75 size.
		photoBefore1.scaleRange(1f, 1.5f);
		photoBefore1.translateRange(0.5f, 0.5f, 0.75f, 0.75f);

		ImageItem photoBefore2 = movieScript.addColor(DrawableIds.photosuite_fc2_promo_img1, time + rippleStartTime, duration - rippleStartTime);
		photoBefore2.scale(1f);
		photoBefore2.translate(0.75f, 0.75f);

		float imgSize = 0.75f;
		float x = imgSize / 2; 
		float y = imgSize / 2;
		
		ImageItem etBefore1 = movieScript.addColor(DrawableIds.photosuite_fc2_et_4a, time, rippleStartTime);
		etBefore1.scaleRange(0.75f, 1.5f * 0.75f);
		etBefore1.translateRange(x, y, x * 1.5f, y * 1.5f);

		ImageItem etBefore2 = movieScript.addColor(DrawableIds.photosuite_fc2_et_4a, time + rippleStartTime, duration - rippleStartTime);
		etBefore2.scale(0.75f * 1.5f);
		etBefore2.translate(x * 1.5f, y * 1.5f);

		ImageItem earAfter1 = movieScript.addColor(DrawableIds.photosuite_fc2_ear, effectStart, secondFrontDuration);
		earAfter1.scaleRange(0.15f, 0.2f);
		earAfter1.translateWithInterpolator(0.30f, 0.9375f, 0.835f, 0.45f, decelerateInterpolator);
		
		ImageItem earAfter2 = movieScript.addColor(DrawableIds.photosuite_fc2_ear, effectStart + effectDuration, secondFrontDuration - effectDuration);
		earAfter2.scaleRange(0.15f, 0.2f);
		earAfter2.translateWithInterpolator(0.30f, 0.9375f, 0.08f, 0.53f, decelerateInterpolator);
		earAfter2.rotationRange(0f, -26f);
		earAfter2.setFlipped(true);

		ImageItem toolbar = movieScript.addColor(DrawableIds.photosuite_fc2_promo_toolbar, time, duration);
		toolbar.scale(2f);
		toolbar.translate(1f, 0.9375f);
		
		ImageItem ripple = movieScript.addColor(DrawableIds.photosuite_promo_ripple, time + rippleStartTime, 500);
		ripple.scaleRange(0.07f, 0.24f);
		ripple.alphaRange(0.8f, 0.3f);
		ripple.translate(0.3f, 0.9375f);

		return duration;
	}



	/**
	 * Keeps the zoomed photo, overlay and ears until time + 2900, while a second image fades in
	 * over them from time + 900. That image then shrinks from 2.25 to 1 and re-centres over 500
	 * ms, and is held to the 4000 ms end. The toolbar slides to x = 0.1 in the first 400 ms.
	 */
	private int buildIconSegment(MovieScript movieScript, int time) {
		int segmentDuration = 4000;
		int rippleStartTime = 400;
		// time + 900; the hide point is time + 2900 and the show point is time + 3400. The
		// variable below therefore holds 2000 ms.
		int replaceWithAppiconTime = time + rippleStartTime + 500;
		int hideToolbarTime = replaceWithAppiconTime + 2000;
		int showToolbarTime = hideToolbarTime + 500;
		int wrenchAnimationSeconds = hideToolbarTime - replaceWithAppiconTime;
		
		ImageItem photoBefore = movieScript.addColor(DrawableIds.photosuite_fc2_promo_img1, time, hideToolbarTime - time);
		photoBefore.scale(1f);
		photoBefore.translate(0.75f, 0.75f);
		
		float x = 0.75f/2; 
		float y = 0.75f/2;

		
		ImageItem etBefore = movieScript.addColor(DrawableIds.photosuite_fc2_et_4a, time, hideToolbarTime - time);
		etBefore.scale(0.75f * 1.5f);
		etBefore.translate(x * 1.5f, y * 1.5f);
		
		ImageItem earBefore1 = movieScript.addColor(DrawableIds.photosuite_fc2_ear, time, hideToolbarTime - time);
		earBefore1.scale(0.2f);
		earBefore1.translate(0.835f, 0.45f);

		ImageItem earBefore2 = movieScript.addColor(DrawableIds.photosuite_fc2_ear, time, hideToolbarTime - time);
		earBefore2.scale(0.2f);
		earBefore2.translate(0.08f, 0.53f);
		earBefore2.rotation(-26f);
		earBefore2.setFlipped(true);
		
		
		ImageItem logoAfter1 = movieScript.addColor(DrawableIds.photosuite_fc2_promo_img3, replaceWithAppiconTime, wrenchAnimationSeconds);
		logoAfter1.scale(2.25f);
		logoAfter1.translate(2.25f/2, 0.75f/2);
		logoAfter1.alphaRange(0f, 1f);

		ImageItem logoAfter2 = movieScript.addColor(DrawableIds.photosuite_fc2_promo_img3, hideToolbarTime, showToolbarTime - hideToolbarTime);
		logoAfter2.scaleRange(2.25f, 1f);
		logoAfter2.translateRange(2.25f/2, 0.75f/2, 0.5f, 0.5f);
		
		// time + 4000 - (time + 3400) leaves a 600 ms hold, so the item ends exactly at the
		// segment end.
		ImageItem logoAfter3 = movieScript.addColor(DrawableIds.photosuite_fc2_promo_img3, showToolbarTime, time + segmentDuration - showToolbarTime);
		logoAfter3.scale(1f);
		logoAfter3.translate(0.5f, 0.5f);
		
		ImageItem toolbarBefore = movieScript.addColor(DrawableIds.photosuite_fc2_promo_toolbar, time, rippleStartTime);
		toolbarBefore.scale(2f);
		toolbarBefore.translateWithInterpolator(1f, 0.9375f, 0.1f, 0.9375f, decelerateInterpolator);

		ImageItem toolbarBefore2 = movieScript.addColor(DrawableIds.photosuite_fc2_promo_toolbar, time + rippleStartTime, segmentDuration - rippleStartTime);
		toolbarBefore2.scale(2f);
		toolbarBefore2.translate(0.1f, 0.9375f);
		
		ImageItem ripple = movieScript.addColor(DrawableIds.photosuite_promo_ripple, time + rippleStartTime, 500);
		ripple.scaleRange(0.07f, 0.24f);
		ripple.alphaRange(0.8f, 0.3f);
		ripple.translate(0.55f, 0.9375f);

		return segmentDuration;
	}


	/**
	 * Holds the last image for the full 5500 ms while the toolbar slides to x = 0.8 and then drops
	 * out below. A helmet flies in with overshoot from time + 900 to time + 2500 and is held,
	 * while a small bitmap over the frame changes opacity for 3000 ms.
	 */
	private int buildHelmetSegment(MovieScript movieScript, int time) {
		int segmentDuration = 5500;
		int rippleStartTime = 400;
		int effectDuration = 500;
		// time + 400 + 500 + 1600 = time + 2500, when helmet1 ends and helmet2 takes over. Helmet2
		// lasts 5500 - 2500 = 3000 ms, so it ends at the segment end.
		int bandMoveOutStartTime = time + rippleStartTime + effectDuration + 1600;
		
		ImageItem logoAfter1 = movieScript.addColor(DrawableIds.photosuite_fc2_promo_img3, time, segmentDuration);
		logoAfter1.scale(1f);
		logoAfter1.translate(0.5f, 0.5f);

		ImageItem helmet1 = movieScript.addColor(DrawableIds.photosuite_fc2_helmet, time + rippleStartTime + effectDuration, 1600);
		helmet1.scaleRange(0.02f, 0.26f);
		helmet1.translateWithInterpolator(1.2f, 0.5f, 0.510f, 0.94f, new OvershootInterpolator());
		
		ImageItem helmet2 = movieScript.addColor(DrawableIds.photosuite_fc2_helmet, bandMoveOutStartTime, time + segmentDuration - bandMoveOutStartTime);
		helmet2.scale(0.26f);
		helmet2.translate(0.510f, 0.94f);
		
		// A new 16x16 bitmap is created each time the script is built, and it is scaled to full
		// size.
		ImageItem clearBg = movieScript.addBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.RGB_565), bandMoveOutStartTime, 3000);
		clearBg.scale(1f);
		// The range starts at -1, so it passes 0 only at its midpoint, 1500 ms in.
		clearBg.alphaRange(-1f, 1f);
		
		ImageItem toolbarBefore = movieScript.addColor(DrawableIds.photosuite_fc2_promo_toolbar, time, rippleStartTime);
		toolbarBefore.scale(2f);
		toolbarBefore.translateWithInterpolator(0.1f, 0.9375f, 0.8f, 0.9375f, decelerateInterpolator);

		ImageItem toolbarBefore2 = movieScript.addColor(DrawableIds.photosuite_fc2_promo_toolbar, time + rippleStartTime, effectDuration);
		toolbarBefore2.scale(2f);
		toolbarBefore2.translate(0.8f, 0.9375f);
		
		// effectDuration - 200 gives 300 ms for the toolbar to move from y = 0.9375 down to 1.3.
		ImageItem toolbarBefore3 = movieScript.addColor(DrawableIds.photosuite_fc2_promo_toolbar, time + rippleStartTime + effectDuration, effectDuration - 200);
		toolbarBefore3.scale(2f);
		toolbarBefore3.translateRange(0.8f, 0.9375f, 0.8f, 1.3f);
		
		ImageItem ripple = movieScript.addColor(DrawableIds.photosuite_promo_ripple, time + rippleStartTime, effectDuration);
		ripple.scaleRange(0.07f, 0.24f);
		ripple.alphaRange(0.8f, 0.3f);
		ripple.translate(0.28f, 0.9375f);

		return segmentDuration;
	}

	
	/**
	 * Must run before playback, because the segment builders read backgroundBitmap and
	 * bandBitmaps, and buildFinalSegment writes the highlight window used by onProgress.
	 */
	final void buildScript() {
		if (bandBitmaps == null) {
			backgroundBitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
			backgroundBitmap.eraseColor(0xffa052ab);
			
			bandBitmaps = new Bitmap[bandColors.length];
			for (int i=0;i<bandBitmaps.length;i++) {
				bandBitmaps[i] = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
				bandBitmaps[i].eraseColor(bandColors[i]);
			}
		}
		
		// Each call builds a new script, so items from an earlier build are not carried over.
		MovieScript movieScript = new MovieScript();
		
		int time = 0;
		int nextTime = time;
		
		// Starts at 0 and adds 2400, 1300, 3600, 2600, 4000 and 5500 ms, so the final segment
		// starts at 19400 and the movie ends at 23400 ms. Reordering these calls or changing any
		// length moves the promo window.
		nextTime += buildIntroSegment(movieScript, nextTime);

		nextTime += buildToolbarSegment(movieScript, nextTime);

		nextTime += buildFatSegment(movieScript, nextTime);

		nextTime += buildEarSegment(movieScript, nextTime);

		nextTime += buildIconSegment(movieScript, nextTime);

		nextTime += buildHelmetSegment(movieScript, nextTime);
		
		nextTime += buildFinalSegment(movieScript, nextTime);
		
		// nextTime, the total length, is not passed on; the player receives only the script.
		moviePlayer.setScript(movieScript);
	}
	

	
	

}
