/*
 * Runs one round of a spot-the-difference game: a level from DiffGameRepository is preloaded
 * through DiffGameLoader, its two images are shown side by side, and a countdown runs while the
 * player taps. Taps on either image are mapped into bitmap pixels and matched against the level's
 * unfound diff points within 24dp. A hit adds the whole seconds left to the score, and a miss
 * takes 3 off. setGameState moves the screen through PRE_GAME, GAME and END_GAME, and the timer is
 * only stopped or restarted around pause and resume while in GAME. The end screen rates the share
 * of diffs found and offers a replay, a preloaded next level and sharing of the left image. The
 * level id, score, time left and found ids are kept across recreation in the saved-instance
 * bundle.
 */
package com.ixneren.photosuite.games.diffgame;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AlertDialog;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixneren.common.android.ActivityListenerHolder;
import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.DensityUtils;
import com.ixneren.common.android.IntentArgs;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.ShareDialog;
import com.ixneren.common.android.ShareMediaType;
import com.ixneren.common.android.sound.SoundManager;
import com.ixneren.common.geometry.LineSegment;
import com.ixneren.common.geometry.Point2;
import com.ixneren.photosuite.colors.Anim;
import com.ixneren.photosuite.colors.Layout;
import com.ixneren.photosuite.colors.Raw;
import com.ixneren.photosuite.colors.StringIds;
import com.ixneren.photosuite.colors.ViewIds;
import com.ixneren.photosuite.games.PaletteColors;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DiffGameActivity extends Activity {
	final static String TAG = DiffGameActivity.class.getSimpleName();
	/**
	 * File path of the current level's left image, set once loading succeeds; shareWithApp
	 * attaches this file.
	 */
	String imagePath;
	private ImageView nextGameImage;
	private ShareDialog shareDialog;
	private View preGameLayout;
	ViewGroup gameLayout;
	private ScrollView afterGameLayout;
	DiffImageView leftImage;
	DiffImageView rightImage;
	TextView timerText;
	private TextView diffsText;
	View diffsHint;
	private TextView scoreText;
	private CountDownTimer countDownTimer;
	Animation infiniteRotateAnimation;
	private Animation diffsAnimation;
	private Animation scoreAnimation;
	Animation flashHintAnimation;
	GestureDetectorCompat leftGestureDetector;
	DiffGame level;
	DiffGame nextGame;
	/**
	 * Ids of diffs found in the current round. Completion is detected when its size equals the
	 * level's diff count, and a fresh set is made for every new level.
	 */
	Set<String> foundDiffIds;
	private LinearLayout adPlaceholder;
	/**
	 * Bitmap size cached lazily by handleTap, where -1 means not read yet. startNextGame resets
	 * both to -1 so the next level's bitmap is measured again.
	 */
	private int imageWidth = -1;
	private int imageHeight = -1;
	private int score;
	SoundManager soundPlayer;
	/**
	 * Milliseconds left on the countdown. It is updated on each tick, saved in the bundle and used
	 * as the start value for any new timer.
	 */
	long timeLeftMs;
	/**
	 * startTimer only builds a timer once this is true, which happens after both images have
	 * loaded; startNextGame clears it.
	 */
	boolean gameStarted;
	Typeface typeface;
	/**
	 * Static, so once the hint button has been pressed in any instance, the hint flashing stops
	 * for every later round in the process.
	 */
	static boolean userTouched = false;
	/**
	 * Last phase passed to setGameState; onPause and onResume only touch the timer when it is
	 * GAME.
	 */
	private GamePhase gameState;
	/**
	 * Press-and-hold hint: pressing the hint view highlights a region around one random unfound
	 * diff on both images, and releasing it removes the highlight.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				userTouched = true;
				List<DiffPoint> allDiffs = level.getDiffPoints();

				List<DiffPoint> diffsNotFound = new ArrayList<DiffPoint>();
				for (DiffPoint diff : allDiffs) {
					if (!foundDiffIds.contains(diff.getId())) {
						diffsNotFound.add(diff);
					}
				}

				if (diffsNotFound.size() > 0) {
					// Math.random is in [0, 1), so truncating the product gives an index from 0 to
					// size - 1; with 3 unfound diffs and a random value of 0.7 the pick is index
					// 2.
					int pickedDiffIdx = (int) (Math.random() * diffsNotFound.size());

					DiffPoint hint = diffsNotFound.get(pickedDiffIdx);
					float x = hint.getX();
					float y = hint.getY();

					float cropLeft;
					float cropTop;

					// Pick the half-size area (left/center/right, top/center/bottom) that contains the hinted diff
					if (x < 0.35f) {
						cropLeft = 0f;
					} else if (x < 0.65f) {
						cropLeft = 0.25f;
					} else {
						cropLeft = 0.5f;
					}

					if (y < 0.35f) {
						cropTop = 0f;
					} else if (y < 0.65f) {
						cropTop = 0.25f;
					} else {
						cropTop = 0.5f;
					}

					// The window is always half the width and height, and because the largest
					// start is 0.5 it never passes 1. For example, x = 0.5 gives 0.25 to 0.75, and
					// x = 0.8 gives 0.5 to 1.0.
					float cropRight = cropLeft + 0.5f;
					float cropBottom = cropTop + 0.5f;

					// Both images get the same normalized rectangle, so the hint marks the same
					// region on each side.
					leftImage.highlightArea(cropLeft, cropTop, cropRight, cropBottom);
					rightImage.highlightArea(cropLeft, cropTop, cropRight, cropBottom);
				}
				// Consuming ACTION_DOWN is what makes the later UP or CANCEL of the same gesture
				// reach this listener, so the highlight gets cleared.
				return true;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// On release, the hint highlight goes and both images are clamped back into bounds.
				leftImage.clearHighlight();
				rightImage.clearHighlight();
				leftImage.clampOffsets();
				rightImage.clampOffsets();
				return true;

			default:

				break;
			}
			// Other actions, such as moves, are not consumed.
			return false;
		}
	};
	GestureDetectorCompat rightGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Layout.photosuite_diffgame_activity);
		ActivityListenerHolder.getListener().onActivityCreated(this);

		preGameLayout = (View) findViewById(ViewIds.preGameLayout);
		gameLayout = (ViewGroup) findViewById(ViewIds.gameLayout);
		afterGameLayout = (ScrollView) findViewById(ViewIds.after_game_layout);
		diffsText = (TextView) findViewById(ViewIds.diffs_textview);

		View diffgameMainContent = findViewById(ViewIds.main_diffgame);
		leftImage = (DiffImageView) diffgameMainContent.findViewById(ViewIds.image1);
		rightImage = (DiffImageView) diffgameMainContent.findViewById(ViewIds.image2);
		timerText = (TextView) findViewById(ViewIds.timer_textview);
		scoreText = (TextView) findViewById(ViewIds.score_textview);
		adPlaceholder = (LinearLayout) findViewById(ViewIds.ad_placeholder);
		diffsHint = findViewById(ViewIds.diffs_hint);
		diffsHint.setOnTouchListener(touchListener);

		infiniteRotateAnimation = AnimationUtils.loadAnimation(this, Anim.diffgame_infinite_rotate);
		scoreAnimation = AnimationUtils.loadAnimation(this, Anim.diffgame_rotate);
		// Score and diff counters load separate Animation instances from the same resource, so
		// each view runs its own copy.
		diffsAnimation = AnimationUtils.loadAnimation(this, Anim.diffgame_rotate);
		flashHintAnimation = AnimationUtils.loadAnimation(this, Anim.diffgame_flash_hint);

		setupShareButtons();

		soundPlayer = new SoundManager(this, new int[] { Raw.quiz_complete, Raw.quiz_correct, Raw.quiz_wrong, Raw.diffgame_tick,
				Raw.diffgame_time_is_up, Raw.diffgame_timer_start }, 3);

		Intent intent = getIntent();
		IntentArgs intentArgs = new IntentArgs(intent);
		intentArgs.report("DiffGame");
		Bundle extras = intent.getExtras();

		// Level, score and time are only set up, and loading only started, when startLoading
		// returns true.
		if (DiffGameRepository.getInstance(this).startLoading()) {
			// Three sources in order: a saved bundle resumes the interrupted round, otherwise the
			// level id from the extras is used, and with neither a random level is picked.
			if (savedInstanceState != null) {
				String levelId = savedInstanceState.getString("sdfi");
				ArrayList<String> diffIds = savedInstanceState.getStringArrayList("sgd");
				foundDiffIds = new HashSet<String>(diffIds);
				level = (DiffGame) DiffGameRepository.getInstance(this).findLevel(levelId);
				score = savedInstanceState.getInt("ss");
				// The saved time left becomes the start of the next countdown, so a recreated
				// activity continues where it stopped instead of starting from the full limit.
				timeLeftMs = savedInstanceState.getLong("stl");
			} else if (extras != null) {
				String levelId = extras.getString("lvlid");
				foundDiffIds = new HashSet<String>();
				level = (DiffGame) DiffGameRepository.getInstance(this).findLevel(levelId);
				score = 0;
				// getTimeLimit reads the level, so it must run after level is assigned.
				timeLeftMs = getTimeLimit();
			} else {
				foundDiffIds = new HashSet<String>();
				level = (DiffGame) DiffGameRepository.getInstance(this).pickRandomLevel();
				score = 0;
				timeLeftMs = getTimeLimit();
			}

			typeface = Typeface.createFromAsset(getAssets(), "bangers.ttf");

			// Shows the counter, for example 0 / 7 or a restored count, while the images are still
			// loading.
			updateDiffsText();
			loadLevel();

		}

	}

	/**
	 * Converts seconds to milliseconds; for example, 90 s gives 90000. A limit of 0 makes
	 * startTimer hide the timer and start no countdown.
	 */
	private int getTimeLimit() {
		return level.getAvailableTimeInSeconds() * 1000;
	}

	/**
	 * Marks the level started, shows the pre-game view and preloads both images. On success it
	 * installs the images, colors and tap handling, then switches to GAME and starts the timer; on
	 * failure it shows the error dialog. It is called from onCreate, startNextGame and the
	 * dialog's retry paths.
	 */
	final void loadLevel() {
		DiffGameRepository.getInstance(this).markLevelStarted(level.getLevelId());
		setGameState(GamePhase.PRE_GAME);
		leftImage.clampOffsets();
		rightImage.clampOffsets();

		new DiffGameLoader(this).preload(level, LoadScope.ALL, new LoadCallback() {

			@Override
			public void onSuccess(final String leftImagePath, final String rightImagePath) {
				// The loader can call back after the activity is gone, and returning here keeps
				// the code from touching dead views.
				if (ActivityViews.isActivityDestroyed(DiffGameActivity.this)) {
					return;
				}

				// Views are changed only on the UI thread; runOnUiThread runs the block at once if
				// already there and posts it otherwise.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The path is kept before decoding, so sharing can use the left image's
						// file.
						imagePath = leftImagePath;
						try {
							setBitmapFromFile(leftImagePath, leftImage);
							setBitmapFromFile(rightImagePath, rightImage);
						} catch (IOException e) {
							Logger2.logError2(TAG, "Error loading bitmap: " + e);
							showLoadError();
							return;
						}

						// The palette from the left bitmap gives the background color first and
						// the text color second; every TextView under gameLayout gets the font and
						// text color.
						int[] colors = PaletteColors.extractColors(leftImage.getBitmap());
						gameLayout.setBackgroundColor(colors[0]);
						applyFontToTexts(gameLayout, typeface, colors[1]);

						// The detectors are rebuilt on every load, and a single tap on each image
						// goes to handleTap with that image so a miss is marked on the side that
						// was tapped.
						leftGestureDetector = new GestureDetectorCompat(DiffGameActivity.this, new GestureDetector.SimpleOnGestureListener() {

							@Override
							public boolean onSingleTapUp(MotionEvent e) {
								return handleTap(e, leftImage);
							}

						});

						rightGestureDetector = new GestureDetectorCompat(DiffGameActivity.this, new GestureDetector.SimpleOnGestureListener() {

							@Override
							public boolean onSingleTapUp(MotionEvent e) {
								return handleTap(e, rightImage);
							}

						});

						leftImage.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return leftGestureDetector.onTouchEvent(event);
							}
						});

						rightImage.setOnTouchListener(new View.OnTouchListener() {

							@Override
							public boolean onTouch(View v, MotionEvent event) {
								return rightGestureDetector.onTouchEvent(event);
							}
						});

						leftImage.setSynchronizedView(rightImage);
						rightImage.setSynchronizedView(leftImage);

						updateScoreText();
						updateDiffsText();

						// GAME must be set here so onPause and onResume manage the timer.
						// gameStarted must be true before startTimer, which ignores the call
						// otherwise.
						setGameState(GamePhase.GAME);

						gameStarted = true;
						startTimer();

					}
				});
			}

			@Override
			public void onFailure(List<String> bitmapUrls) {
				if (ActivityViews.isActivityDestroyed(DiffGameActivity.this)) {
					return;
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showLoadError();
					}
				});
			}
		});
	}

	/**
	 * Returns false for taps outside the bitmap, which are ignored with no penalty, and true for
	 * every tap inside, whether it is a hit or a miss. The first call caches the bitmap size.
	 */
	private boolean handleTap(MotionEvent e, final DiffImageView view) {
		if (imageWidth <= 0) {
			imageWidth = leftImage.getBitmap().getWidth();
			imageHeight = leftImage.getBitmap().getHeight();
		}

		boolean ret = false;
		// Map the touch point from view coordinates to bitmap pixels
		Matrix inverse = new Matrix();
		// The inverse of leftImage's matrix is used for taps on either image. For example, a
		// matrix that scales by 2 maps a tap at (200, 100) to pixel (100, 50).
		leftImage.getImageMatrix().invert(inverse);
		float[] point = { e.getX(), e.getY() };
		inverse.mapPoints(point);
		float x = point[0];
		float y = point[1];

		// Taps in the margin around a letterboxed bitmap fall outside these bounds and are not
		// consumed.
		if (x < 0 || x > imageWidth || y < 0 || y > imageHeight) {
			return false;
		}

		DiffPoint diff = findNearestDiff(point);
		if (diff != null) {
			handleCorrectTap(diff);
			ret = true;
		} else {
			handleWrongTap(view, e);
			ret = true;
		}

		return ret;
	}

	/**
	 * Try again and dismissing the dialog both call loadLevel again for the same level, while Exit
	 * closes the activity.
	 */
	final void showLoadError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(DiffGameActivity.this);
		builder.setTitle(StringIds.error_loading_game);
		builder.setMessage(StringIds.error_loading_game_description);

		builder.setPositiveButton(StringIds.photosuite_quiz_try_again, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadLevel();
			}
		});

		builder.setNegativeButton(StringIds.exit, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				loadLevel();
			}
		});
		builder.create().show();
	}

	/**
	 * decodeFile gives null when the file cannot be decoded, so that case becomes an IOException
	 * and the load path shows the error dialog.
	 */
	private void setBitmapFromFile(String filePath, DiffImageView v) throws IOException {
		Bitmap b = BitmapFactory.decodeFile(filePath);
		if (b == null) {
			throw new IOException("can load image: " + filePath);
		}

		v.setBitmap(b);

	}

	/**
	 * Same check as setBitmapFromFile, but for a plain ImageView; it is used for the next-game
	 * preview.
	 */
	private void setImageFromFile(String filePath, ImageView v) throws IOException {
		Bitmap b = BitmapFactory.decodeFile(filePath);
		if (b == null) {
			throw new IOException("can load image: " + filePath);
		}

		v.setImageBitmap(b);
	}

	/**
	 * These keys must match the ones read in onCreate for a round to be restored.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("sdfi", level.getLevelId());
		outState.putInt("ss", score);
		outState.putLong("stl", timeLeftMs);
		// The set is copied into an ArrayList because the bundle stores string lists rather than
		// sets.
		ArrayList<String> founfDiffIds = new ArrayList<String>(foundDiffIds.size());
		founfDiffIds.addAll(foundDiffIds);
		outState.putStringArrayList("sgd", founfDiffIds);
	}

	/**
	 * Does nothing while a timer already exists or before the images have loaded, so repeated
	 * resumes never start two countdowns.
	 */
	final void startTimer() {
		if (level.getAvailableTimeInSeconds() == 0) {
			timerText.setVisibility(View.GONE);
			return;
		}
		timerText.setVisibility(View.VISIBLE);

		if (countDownTimer == null && gameStarted) {
			soundPlayer.play(Raw.diffgame_timer_start);
			// Ticks once a second, counting down from timeLeftMs rather than the full limit.
			countDownTimer = new CountDownTimer(timeLeftMs, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// timeLeftMs is taken from millisUntilFinished on each tick. It is the value
					// saved on pause and passed to the next timer on resume, so the countdown
					// continues from where it stopped.
					timeLeftMs = millisUntilFinished;
					// Truncates to whole seconds; for example, 9500 ms shows 9.
					int secLeft = (int) (timeLeftMs / 1000);
					timerText.setText(String.valueOf(secLeft) + " ");

					// At or below 10 s, every tick restarts the rotate animation on the timer and
					// plays a tick sound.
					if (timeLeftMs <= 10000) {
						timerText.clearAnimation();
						timerText.startAnimation(infiniteRotateAnimation);
						soundPlayer.play(Raw.diffgame_tick);
					}

					// Flash the hint button now and then until the user has tried it
					if (!userTouched && secLeft >= 10 && ((secLeft <= 30 && (secLeft % 10 == 0)) || (secLeft <= 60 && (secLeft % 20 == 0)))) {
						// With this condition, flashes happen on the ticks that land on 60, 40,
						// 30, 20 and 10 seconds left.
						diffsHint.startAnimation(flashHintAnimation);
					}
				}

				@Override
				public void onFinish() {
					onTimeUp();
				}

			}.start();
		}
	}

	/**
	 * Nulling the reference lets the next startTimer build a new timer from the current
	 * timeLeftMs.
	 */
	private void cancelTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	final void onTimeUp() {
		soundPlayer.play(Raw.diffgame_time_is_up);
		showEndScreen();
	}

	/**
	 * Fills the result views, chooses and preloads a next level, then slides the result panel up
	 * over the game; the phase becomes END_GAME when that slide ends.
	 */
	private void showEndScreen() {
		TextView endScreenScore = (TextView) findViewById(ViewIds.end_screen_score);
		endScreenScore.setText(getString(StringIds.photosuite_quiz_score, score));

		int totalDiffs = level.getDiffPoints().size();
		int foundDiffs = foundDiffIds.size();

		// Fraction of diffs found; for example, 4 of 7 gives about 0.57, which falls in the low
		// band.
		float diffQuota = (float) foundDiffs / totalDiffs;

		TextView descriptionTextView = ((TextView) findViewById(ViewIds.score_description));
		ImageView scoreBadge = (ImageView) findViewById(ViewIds.score_badge);

		// Bands: up to 0.3 is bad, up to 0.6 low, up to 0.95 high and anything above is perfect.
		// The badge appears only above 0.95, so 19 of 20 (exactly 0.95) shows none.
		if (diffQuota <= 0.3f) {
			descriptionTextView.setText(StringIds.photosuite_quiz_score_bad);
		} else if (diffQuota <= 0.6f) {
			descriptionTextView.setText(StringIds.photosuite_quiz_score_low);
		} else if (diffQuota <= 0.95f) {
			descriptionTextView.setText(StringIds.photosuite_quiz_score_high);
		} else {
			descriptionTextView.setText(StringIds.photosuite_quiz_score_perfect);
		}

		if (diffQuota <= 0.95f) {
			scoreBadge.setVisibility(View.GONE);
		} else {
			scoreBadge.setVisibility(View.VISIBLE);
			// animation
			if (gameLayout.getWidth() > 0) {
				AnimationSet animation = new AnimationSet(true);
				// The badge comes in from one layout width to the left and a quarter height down,
				// shrinking from 3x, turning back from 60 degrees and fading in over 700 ms after
				// a 200 ms delay.
				animation.addAnimation(new TranslateAnimation(-gameLayout.getWidth(), 0, gameLayout.getHeight() / 4, 0));
				animation.addAnimation(new ScaleAnimation(3, 1, 3, 1));
				animation.addAnimation(new RotateAnimation(60, 0));
				animation.addAnimation(new AlphaAnimation(0, 1));

				animation.setDuration(700);
				animation.setStartOffset(200);
				scoreBadge.startAnimation(animation);
			}
		}

		playNextButton = findViewById(ViewIds.play_next_button);

		// The click listeners are set up only the first time the end screen is shown; later rounds
		// reuse them.
		if (nextGameImage == null) {
			nextGameImage = (ImageView) findViewById(ViewIds.next_game_diff_image);
			nextGameProgress = findViewById(ViewIds.next_game_diff_image_progress);
			nextGameImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AnalyticsFactory.getAnalytics().trackEventWithParams("diffGameStartAnother", level.getLevelId());
					startNextGame();
				}
			});

			findViewById(ViewIds.play_again_button).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AnalyticsFactory.getAnalytics().trackEventWithParams("diffGameStartAgain", level.getLevelId());
					// Play again sets nextGame to the current level, so startNextGame reloads the
					// same level.
					nextGame = level;
					startNextGame();
				}
			});
		}

		// Clears the previous round's preview before a new one loads.
		nextGameImage.setImageBitmap(null);
		nextGameProgress.setVisibility(View.GONE);

		// A level is picked only if none is set yet and unplayed ones remain. If the pick matches
		// the current level and more than one is unplayed, it picks once more, which may still
		// return the same level.
		if (nextGame == null && DiffGameRepository.getInstance(this).hasUnplayedLevels()) {
			nextGame = (DiffGame) DiffGameRepository.getInstance(this).pickRandomLevel();
			if (nextGame.getLevelId().equals(level.getLevelId()) && DiffGameRepository.getInstance(this).getUnplayedLevels().size() > 1) {
				nextGame = (DiffGame) DiffGameRepository.getInstance(this).pickRandomLevel();
			}
		}

		if (nextGame != null) {
			nextGameImage.setVisibility(View.VISIBLE);
			playNextButton.setVisibility(View.VISIBLE);

			DiffGameLoader loader = new DiffGameLoader(this);
			nextGameProgress.setVisibility(View.VISIBLE);
			// The preview needs only the first image, so only that one is preloaded.
			loader.preload(nextGame, LoadScope.FIRST_IMAGE_ONLY, new LoadCallback() {

				@Override
				public void onSuccess(final String firstImage, String unused) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							nextGameProgress.setVisibility(View.GONE);
							setNextGameImage(firstImage);
						}
					});
				}

				@Override
				public void onFailure(List<String> bitmapUrls) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							nextGameProgress.setVisibility(View.GONE);
							hideNextGame();
						}
					});
				}
			});
		} else {
			hideNextGameViews();
		}

		afterGameLayout.setVisibility(View.VISIBLE);

		// The panel slides up by the game layout's height over 300 ms; when it ends, the game
		// layout is hidden and the phase becomes END_GAME.
		TranslateAnimation scrollInAnim = new TranslateAnimation(0, 0, gameLayout.getHeight(), 0);
		scrollInAnim.setDuration(300);
		scrollInAnim.setInterpolator(new DecelerateInterpolator());
		scrollInAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				gameLayout.setVisibility(View.INVISIBLE);
				setGameState(GamePhase.END_GAME);
			}

		});
		afterGameLayout.scrollTo(0, 0);
		afterGameLayout.startAnimation(scrollInAnim);
	}

	/**
	 * A miss marks the tap spot on the tapped image and takes 3 points, with a floor of 0; for
	 * example, a score of 2 drops to 0.
	 */
	private void handleWrongTap(DiffImageView view, MotionEvent e) {
		soundPlayer.play(Raw.quiz_wrong);
		view.markAt(e.getX(), e.getY(), 1500);

		score = Math.max(0, score - 3);
		updateScoreText();
	}

	/**
	 * A hit records the diff on both images and adds the whole seconds left to the score; for
	 * example, 42300 ms adds 42, and an untimed level adds 0. Once every diff is found, the timer
	 * stops, the level is marked done and the end screen opens.
	 */
	private void handleCorrectTap(DiffPoint diff) {
		soundPlayer.play(Raw.quiz_correct);
		foundDiffIds.add(diff.getId());
		leftImage.addPoint(diff);
		rightImage.addPoint(diff);
		updateDiffsText();
		score += timeLeftMs / 1000;
		updateScoreText();
		if (foundDiffIds.size() == level.getDiffPoints().size()) {
			cancelTimer();
			soundPlayer.play(Raw.quiz_complete);
			DiffGameRepository.getInstance(this).markLevelDone(level.getLevelId());
			showEndScreen();
		}
	}

	final void updateScoreText() {
		scoreText.clearAnimation();
		scoreText.startAnimation(scoreAnimation);
		scoreText.setText(String.valueOf(score) + " ");

	}

	/**
	 * Restarts the counter animation and shows found over total, for example 3 / 7.
	 */
	final void updateDiffsText() {
		diffsText.clearAnimation();
		diffsText.startAnimation(diffsAnimation);
		int found = foundDiffIds.size();
		int total = level.getDiffPoints().size();
		diffsText.setText(found + " / " + total + " ");
	}

	/**
	 * Diff coordinates are fractions of the bitmap, scaled by the cached size; for example, (0.5,
	 * 0.5) on an 800x600 bitmap is pixel (400, 300). Returns the closest unfound diff within 24dp,
	 * or null. Found diffs are skipped, so a tap on one counts as a miss unless an unfound diff is
	 * also in range.
	 */
	private DiffPoint findNearestDiff(float[] point) {
		float minDistance = Float.MAX_VALUE;
		DiffPoint pickedDiffPoint = null;

		List<DiffPoint> diffPoints = level.getDiffPoints();

		Point2 pixelPoint = new Point2();
		for (DiffPoint diffPoint : diffPoints) {
			pixelPoint.set(diffPoint.getX() * imageWidth, diffPoint.getY() * imageHeight);

			float distance = LineSegment.distance(pixelPoint.x, pixelPoint.y, point[0], point[1]);

			// Only unfound diffs closer than 24dp to the tap count as a hit
			if (distance < minDistance && DensityUtils.pxToDp(this, distance) < 24) {
				if (!foundDiffIds.contains(diffPoint.getId())) {
					pickedDiffPoint = diffPoint;
					minDistance = distance;
				}
			}
		}

		return pickedDiffPoint;
	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsFactory.getAnalytics().startSession(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsFactory.getAnalytics().endSession(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the loaded sounds when the activity is destroyed.
		soundPlayer.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only an active round stops its countdown; timeLeftMs keeps the remaining time for
		// onResume.
		if (gameState == GamePhase.GAME) {
			cancelTimer();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Because cancelTimer nulled the timer, startTimer builds a new one that continues from
		// timeLeftMs.
		if (gameState == GamePhase.GAME) {
			startTimer();
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open share dialog, and only otherwise leaves the activity.
		if (shareDialog != null && shareDialog.isShowing()) {
			shareDialog.dismiss();
			shareDialog = null;
		} else {
			super.onBackPressed();
		}

	}

	/**
	 * Shows a shortcut for the first installed app from findShareApp, hides the two invite rows
	 * and makes the general share row open the share dialog.
	 */
	private void setupShareButtons() {
		final PackageManager packageManager = getPackageManager();

		View layout = findViewById(ViewIds.preferred_share_app_layout);
		final ApplicationInfo preferredShareApp = findShareApp();
		if (preferredShareApp == null) {
			layout.setVisibility(View.GONE);
		} else {
			ImageView appIcon = (ImageView) layout.findViewById(ViewIds.app_icon_preferred_share_app);
			TextView appLabel = (TextView) layout.findViewById(ViewIds.app_label_preferred_share_app);

			appIcon.setImageDrawable(preferredShareApp.loadIcon(packageManager));
			appLabel.setText(preferredShareApp.loadLabel(packageManager));

			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareWithApp(preferredShareApp);
				}
			});
		}

		findViewById(ViewIds.google_invite_layout).setVisibility(View.GONE);
		findViewById(ViewIds.fb_invite_layout).setVisibility(View.GONE);

		findViewById(ViewIds.general_share_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareWithApp(null);
			}
		});

	}

	/**
	 * Attaches the left image file and a store link carrying the level id. With a given app, the
	 * image intent is aimed at that package; otherwise the share dialog opens. Either way the
	 * share is logged with the package name or "dialog".
	 */
	private void shareWithApp(ApplicationInfo preferredShareApp) {
		ArrayList<Uri> attachedFiles = new ArrayList<Uri>();
		String shareUrl = "https://play.google.com/store/apps/details?id=com.example.app&referrer=ixnerenLink%3D" + level.getLevelId();
		String subject = getString(StringIds.action_share);

		attachedFiles.add(Uri.fromFile(new File(imagePath)));

		if (preferredShareApp != null) {
			Intent intent = ActivityViews.createImageIntent(DiffGameActivity.this, attachedFiles, shareUrl);
			intent.setPackage(preferredShareApp.packageName);
			startActivity(intent);
			DiffGameRepository.getInstance(DiffGameActivity.this).logLevelShare(level.getLevelId(), preferredShareApp.packageName);
		} else {
			shareDialog = ShareDialog.create(DiffGameActivity.this, null, attachedFiles, subject, shareUrl, ShareMediaType.PHOTO);
			DiffGameRepository.getInstance(DiffGameActivity.this).logLevelShare(level.getLevelId(), "dialog");
		}
	}

	/**
	 * Tries two fixed package ids in order and returns the first one that is installed;
	 * NameNotFoundException means the app is missing, so the next is tried, and null is returned
	 * when neither is found.
	 */
	private ApplicationInfo findShareApp() {
		PackageManager packageManager = getPackageManager();
		String[] packagesToCheck = new String[] { "com.whatsapp", "com.tencent.mm" };
		ApplicationInfo ret = null;
		for (String packageId : packagesToCheck) {
			try {
				ret = packageManager.getApplicationInfo(packageId, 0);
				return ret;
			} catch (PackageManager.NameNotFoundException e) {
				continue;
			}
		}

		return null;
	}

	/**
	 * Exactly one of the three layouts is visible for any phase; the phase is stored for the pause
	 * and resume checks.
	 */
	private void setGameState(GamePhase state) {
		preGameLayout.setVisibility(state == GamePhase.PRE_GAME ? View.VISIBLE : View.GONE);
		gameLayout.setVisibility(state == GamePhase.GAME ? View.VISIBLE : View.GONE);
		afterGameLayout.setVisibility(state == GamePhase.END_GAME ? View.VISIBLE : View.GONE);

		gameState = state;
	}

	/**
	 * Walks the view tree depth-first and styles every TextView at any depth; a TextView's own
	 * children, if any, are not searched.
	 */
	final void applyFontToTexts(ViewGroup viewGroup, Typeface typeface, int textColor) {
		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = viewGroup.getChildAt(i);
			if (child instanceof TextView) {
				TextView tv = (TextView) child;
				tv.setTypeface(typeface);
				tv.setTextColor(textColor);
			} else if (child instanceof ViewGroup) {
				applyFontToTexts((ViewGroup) child, typeface, textColor);
			}
		}

	}

	private View playNextButton;
	View nextGameProgress;

	/**
	 * Resets all per-round state, then loads nextGame. countDownTimer and gameStarted are cleared
	 * so startTimer builds a new countdown after loading. imageWidth is reset so the new bitmap is
	 * measured. nextGame is cleared last, so the next end screen chooses again. Does nothing when
	 * nextGame is null.
	 */
	final void startNextGame() {

		if (nextGame != null) {
			level = nextGame;
			foundDiffIds = new HashSet<String>();
			score = 0;
			countDownTimer = null;
			gameStarted = false;
			timeLeftMs = getTimeLimit();
			leftImage.clearPoints();
			rightImage.clearPoints();
			leftImage.reset();
			rightImage.reset();

			imageWidth = imageHeight = -1;
			timerText.clearAnimation();

			updateDiffsText();
			loadLevel();

			nextGame = null;

		}
	}

	final void hideNextGame() {

		hideNextGameViews();

	}

	private void hideNextGameViews() {
		nextGameImage.setVisibility(View.GONE);
		playNextButton.setVisibility(View.GONE);
	}

	/**
	 * An undecodable preview file hides the next-game views instead of showing an empty image.
	 */
	private void setNextGameImage(String imagePath) {
		try {
			setImageFromFile(imagePath, nextGameImage);
		} catch (IOException e) {
			hideNextGame();
		}
	}

}
