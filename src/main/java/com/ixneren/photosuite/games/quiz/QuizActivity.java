/*
 * Runs a picture quiz. It restores or reads which quiz and question to show, offers three answers
 * per question over an image, scores each tap, then shows a results panel with a preview of a next
 * quiz and share or invite options. Control runs onCreate → prepareQuestion → showQuestion. The
 * image callback in showQuestion reveals the answers and starts loadImage and createShareImage. A
 * tap then goes to checkAnswer, which posts goToNextQuestion; that leads to showQuestion again or
 * to finishQuiz → showScore. quiz, questionIndex, answers, answerStates, score and the
 * answersEnabled gate are shared by all these steps, and background threads fill loadedBitmap and
 * shareBitmap.
 */
package com.ixneren.photosuite.games.quiz;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.ixneren.ads.AdsConfig;
import com.ixneren.ads.AdType;
import com.ixneren.ads.FlagKey;
import com.ixneren.ads.RemoteFlags;
import com.ixneren.common.android.ActivityListenerHolder;
import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.DecodedBitmap;
import com.ixneren.common.android.DensityUtils;
import com.ixneren.common.android.HorizontalAlignment2;
import com.ixneren.common.android.IntentArgs;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.ShareDialog;
import com.ixneren.common.android.ShareMediaType;
import com.ixneren.common.android.TextPositioner;
import com.ixneren.common.android.VerticalAlignment2;
import com.ixneren.common.android.sound.SoundManager;
import com.ixneren.photosuite.colors.ColorResources;
import com.ixneren.photosuite.colors.Drawables;
import com.ixneren.photosuite.colors.Layout;
import com.ixneren.photosuite.colors.Raw;
import com.ixneren.photosuite.colors.StringIds;
import com.ixneren.photosuite.colors.ViewIds;
import com.ixneren.photosuite.editor.ShareHelper;
import com.ixneren.photosuite.games.QuestionsBar;
import com.ixneren.photosuite.games.QuestionState;
import com.ixneren.photosuite.games.QuizRepository;
import com.ixneren.photosuite.games.quiz.model.CorrectAnswer;
import com.ixneren.photosuite.games.quiz.model.Question;
import com.ixneren.photosuite.games.quiz.model.Quiz;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Most view and quiz fields stay null unless the repository check in onCreate succeeds and a quiz
 * is found; onSaveInstanceState returns early on a null quiz for that case.
 */
public class QuizActivity extends AppCompatActivity {

	public static final String TAG = QuizActivity.class.getSimpleName();

	/**
	 * Built while the activity is constructed, so the delayed checkAnswer and goToNextQuestion
	 * runnables posted through it run on the main thread.
	 */
	Handler handler = new Handler();

	View quizView;
	/**
	 * quizImage belongs to the question being played; nextQuizImage is the preview in the results
	 * panel, looked up lazily the first time showScore runs.
	 */
	QuizImageView quizImage;
	QuizImageView nextQuizImage;
	private TextView quizTitle;
	private TextView nextQuizTitle;

	private View answersLayout;
	/**
	 * Index-aligned with answerViews, so answers[i] is the text of answerViews[i]; saved under
	 * "ans" and restored so the same choices reappear.
	 */
	private String[] answers;

	/**
	 * Fixed at three to match the three answer view ids and getRandomAnswers(3); showAnswers reads
	 * answers[0..2], so answers must hold at least three entries.
	 */
	TextView[] answerViews = new TextView[3];
	private TextView[] nextAnswerViews = new TextView[3];
	private int answerBackground;

	private ScrollView afterQuizView;

	private QuestionsBar questionsBar;
	/**
	 * One entry per question of the current quiz, recreated by prepareQuestion and saved as a
	 * string of one symbol per question.
	 */
	private QuestionState[] answerStates;

	private Toolbar toolbar;

	/**
	 * Set false once an answer is checked and by showRetry, so further taps during the reveal
	 * delay or after a failed image load are ignored; showQuestion sets it true again.
	 */
	boolean answersEnabled = true;
	/**
	 * Counts SOLVED questions; reset by prepareQuestion and recomputed from the saved symbols on
	 * restore.
	 */
	private int score;

	Quiz quiz;
	private Quiz nextQuiz;
	private int questionIndex = 0;
	/**
	 * Answers generated for the preview's first question; startNextQuiz moves them into answers,
	 * so an index tapped in the preview still points at the same text.
	 */
	private String[] nextAnswers;

	private QuizImageCache imageCache;

	/**
	 * Composed on a background thread by createShareImage; until that finishes it is null and
	 * shareApp falls back to the first question's cached image.
	 */
	Bitmap shareBitmap;
	/**
	 * Image revealed after an answer; set to null by loadImage and filled once decoding finishes.
	 */
	Bitmap loadedBitmap;
	/**
	 * Bumped by every loadImage call; a finished decode is stored only if no newer load has
	 * started since.
	 */
	private int loadGeneration;

	private SoundManager soundPlayer;
	private ShareDialog shareHelper;

	LinearLayout adContainer;
	NativeAd nativeAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Layout.photosuite_quiz_activity);
		ActivityListenerHolder.getListener().onActivityCreated(this);
		adContainer = (LinearLayout) findViewById(ViewIds.ad_placeholder);
		soundPlayer = new SoundManager(this, new int[] {Raw.quiz_complete, Raw.quiz_correct, Raw.quiz_wrong}, 1);

		Intent intent = getIntent();

		IntentArgs intentArgs = new IntentArgs(intent);
		intentArgs.report("Quiz");

		Bundle extras = intent.getExtras();

		// Defaults when neither saved state nor extras supply a value; -1 means no answer is to be
		// auto-selected.
		String quizId = null;
		String nextQuizId = null;
		String[] previousAnswers = null;
		String answerStatesString = null;
		boolean finished = false;
		int selectedAnswerIndex = -1;

		// When the repository is not ready, nothing below runs: no views are wired, quiz stays
		// null, and the activity shows only its bare layout.
		if (QuizRepository.getInstance(this).awaitLoaded()) {

			// Saved state takes precedence over intent extras. The keys "qz", "nid", "qs", "ans",
			// "as" and "end" are the ones written by onSaveInstanceState, while extras use "qid",
			// "ans" and "sa". Only the saved-state path can supply a next quiz id.
			if (savedInstanceState != null) {
				quizId = savedInstanceState.getString("qz");
				nextQuizId = savedInstanceState.getString("nid");
				questionIndex = savedInstanceState.getInt("qs");
				previousAnswers = savedInstanceState.getStringArray("ans");
				answerStatesString = savedInstanceState.getString("as");
				finished = savedInstanceState.getBoolean("end");
			} else if (extras != null) {
				quizId = extras.getString("qid");
				previousAnswers = extras.getStringArray("ans");
				selectedAnswerIndex = extras.getInt("sa", -1);
			}

			quiz = QuizRepository.getInstance(this).getQuiz(quizId);

			// If the lookup yields null, the activity finishes and logs the id. The return keeps
			// the rest of setup from touching a null quiz.
			if (quiz == null) {
				String msg = "No such quiz: " + quizId;
				Logger2.logError2(TAG, msg);
				finish();
				Logger.getSink().logError(new IllegalArgumentException(msg));
				return;
			}

			// A restored next quiz is kept only if the repository reports its level available;
			// otherwise showScore may pick one later.
			if (nextQuizId != null && QuizRepository.getInstance(this).isLevelAvailable(nextQuizId)) {
				nextQuiz = QuizRepository.getInstance(this).getQuiz(nextQuizId);
			}

			imageCache = new QuizImageCache(this);

			toolbar = (Toolbar) findViewById(ViewIds.toolbar);
			setSupportActionBar(toolbar);

			// Kept so showQuestion can reapply it, which clears the correct or wrong colour that
			// checkAnswer put on an answer.
			answerBackground = Drawables.photosuite_background_quiz_answer;

			toolbar.setNavigationIcon(Drawables.ic_arrow_back);
			toolbar.setNavigationOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			quizView = findViewById(ViewIds.quiz);
			afterQuizView = (ScrollView) findViewById(ViewIds.after_quiz);
			questionsBar = (QuestionsBar) findViewById(ViewIds.questions_bar);

			View mainQuizView = findViewById(ViewIds.main_quiz);
			quizImage = (QuizImageView) mainQuizView.findViewById(ViewIds.quiz_image);
			quizTitle = (TextView) mainQuizView.findViewById(ViewIds.quiz_title);
			answersLayout = mainQuizView.findViewById(ViewIds.quiz_answers);
			answerViews[0] = (TextView) mainQuizView.findViewById(ViewIds.quiz_answer_0);
			answerViews[1] = (TextView) mainQuizView.findViewById(ViewIds.quiz_answer_1);
			answerViews[2] = (TextView) mainQuizView.findViewById(ViewIds.quiz_answer_2);

			// All three views share one path; onAnswerClicked maps the clicked view back to its
			// index by identity.
			for (int i = 0; i < answerViews.length; i++) {
				answerViews[i].setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						onAnswerClicked(v);
					}
				});
			}

			findViewById(ViewIds.quiz_retry).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					AnalyticsFactory.getAnalytics().trackEventWithParams("quizRetryClick", quiz.getQuizId());
					retry();
				}
			});

			setUpShareButtons();


			// This must run before the restore steps below. showQuestion replaces answers with
			// fresh ones and prepareQuestion resets answerStates and score, so restoring earlier
			// would be overwritten.
			prepareQuestion(questionIndex, null);

			// Puts back the exact choices from before recreation or from the intent in place of
			// the ones showQuestion just generated.
			if (previousAnswers != null && previousAnswers.length > 0) {
				answers = previousAnswers;
				showAnswers();
			}

			// Each character decodes to the state of the question at the same index, which also
			// overwrites the ACTIVE mark set by showQuestion. The string must not be longer than
			// the question list. For example, three symbols decoding to SOLVED, WRONG_ANSWER,
			// SOLVED give score 2.
			if (answerStatesString != null) {
				score = 0;
				for (int i = 0; i < answerStatesString.length(); i++) {
					answerStates[i] = QuestionState.fromSymbol(answerStatesString.charAt(i));

					if (answerStates[i] == QuestionState.SOLVED) {
						score++;
					}
				}
			}

			// A quiz that was on its results panel goes straight back to it.
			if (finished) {
				showScore();
			}

			// An index from the intent is checked against the current answers. It is answered
			// after 300 ms through checkAnswer, which still requires answersEnabled to be true.
			if (selectedAnswerIndex >=0 && selectedAnswerIndex < answers.length) {
				final int answerToSelect = selectedAnswerIndex;
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						checkAnswer(answerToSelect);
					}
				}, 300);
			}

			// The native ad is requested only in portrait. The container is hidden on a load error
			// and replaced with the rendered ad on success.
			if (AdsConfig.isEnabled(AdType.NATIVE)) {
				int orientation = getResources().getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					// The placement id comes from a remote flag.
					nativeAd = new NativeAd(this, RemoteFlags.getString(FlagKey.FB_QUIZ_ACTIVITY));
					nativeAd.setAdListener(new AdListener() {

						@Override
						public void onError(Ad ad, AdError error) {
							Logger2.logWarn(TAG, "Error loading FB ad: " + error.getErrorMessage());
							adContainer.setVisibility(View.GONE);
						}

						@Override
						public void onAdLoaded(Ad ad) {
							View adView = NativeAdView.render(QuizActivity.this, nativeAd, NativeAdView.Type.HEIGHT_100);
							adContainer.removeAllViews();
							adContainer.addView(adView);
							adContainer.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAdClicked(Ad ad) {}
					});
					nativeAd.loadAd();
				}
			}
		}
	}

	/**
	 * Each share row except the general one is hidden when its target app is not installed. The
	 * general row always opens the share dialog.
	 */
	private void setUpShareButtons() {
		PackageManager packageManager = getPackageManager();

		View preferredAppLayout = findViewById(ViewIds.preferred_share_app_layout);
		// Looks for either of two fixed package names; a null result hides the preferred row,
		// otherwise the row shows that app's icon and label.
		final ApplicationInfo preferredApp = ShareHelper.findInstalledApp(this, new String[] {"com.whatsapp", "com.tencent.mm"});

		if (preferredApp == null) {
			preferredAppLayout.setVisibility(View.GONE);
		} else {
			ImageView shareAppIcon = (ImageView) preferredAppLayout.findViewById(ViewIds.app_icon_preferred_share_app);
			TextView shareAppLabel = (TextView) preferredAppLayout.findViewById(ViewIds.app_label_preferred_share_app);

			shareAppIcon.setImageDrawable(preferredApp.loadIcon(packageManager));
			shareAppLabel.setText(preferredApp.loadLabel(packageManager));

			preferredAppLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					shareApp(preferredApp);
				}
			});
		}

		// google invite
		View googleInviteLayout = findViewById(ViewIds.google_invite_layout);
		// Under this one package name the Google invite row is always hidden.
		if (getPackageName().equals("com.ixneren.facechanger")) {
			googleInviteLayout.setVisibility(View.GONE);
		} else {
			try {
				// getApplicationInfo throws NameNotFoundException when the package is absent,
				// which the catch turns into a hidden row. When the package is found, the row
				// takes its icon and label.
				ApplicationInfo gmail = getPackageManager().getApplicationInfo("com.google.android.gm", 0);
				ImageView invitationIcon = (ImageView) findViewById(ViewIds.google_invite_icon);
				invitationIcon.setImageDrawable(gmail.loadIcon(packageManager));
				TextView invitationName = (TextView) findViewById(ViewIds.google_invite_name);
				invitationName.setText(gmail.loadLabel(packageManager));
				googleInviteLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						inviteWithGoogle();
					}

				});
			} catch (NameNotFoundException e) {
				googleInviteLayout.setVisibility(View.GONE);
			}
		}

		// facebook invite
		View facebookInviteLayout = findViewById(ViewIds.fb_invite_layout);
		try {
			// Same pattern as the Google row: the row uses the installed app's icon and label, or
			// is hidden when that package is missing.
			ApplicationInfo faceebookApp = getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			ImageView invitationIcon = (ImageView) findViewById(ViewIds.fb_share_icon);
			invitationIcon.setImageDrawable(faceebookApp.loadIcon(packageManager));
			TextView invitationName = (TextView) findViewById(ViewIds.fb_share_name);
			invitationName.setText(faceebookApp.loadLabel(packageManager));
			facebookInviteLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					inviteWithFacebook();
				}

			});
		} catch (NameNotFoundException e) {
			facebookInviteLayout.setVisibility(View.GONE);
		}

		// general
		View generalShareLayout = findViewById(ViewIds.general_share_layout);
		generalShareLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null app sends shareApp down the dialog path instead of a direct intent.
				shareApp(null);
			}
		});
	}

	/**
	 * Builds a list holding one image URI plus a store link. The list is sent straight to
	 * preferredApp's package, or through ShareDialog when preferredApp is null, and the click is
	 * logged with the package name or "dialog".
	 */
	private void shareApp(ApplicationInfo preferredApp) {
		ArrayList<Uri> uris = new ArrayList<Uri>();
		// With no generated share image, the first question's downloaded image is shared instead.
		// The same fallback is used if writing the JPEG fails.
		if (shareBitmap == null) {
			uris.add(Uri.fromFile(new File(imageCache.getImagePath(quiz.getQuestions().get(0).getImageUrl()))));
		} else {
			FileOutputStream fos = null;
			// A fixed name in the external cache directory, so each share overwrites the previous
			// file.
			File shareFile = new File(getExternalCacheDir(), "quizShare.jpg");
			try {
				fos = new FileOutputStream(shareFile);
				shareBitmap.compress(CompressFormat.JPEG, 90, fos);
				uris.add(Uri.fromFile(shareFile));
			} catch (IOException e) {
				uris.add(Uri.fromFile(new File(imageCache.getImagePath(quiz.getQuestions().get(0).getImageUrl()))));
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ioe) {

					}
				}
			}
		}

		// The current quiz id is appended to the link's referrer parameter.
		String appLink = "https://play.google.com/store/apps/details?id=com.ixneren.facechanger2&referrer=ixnerenLink%3D" + quiz.getQuizId();
		if (preferredApp != null) {
			Intent intent = ActivityViews.createImageIntent(this, uris, appLink);
			// Restricting the intent to one package skips the system chooser.
			intent.setPackage(preferredApp.packageName);
			startActivity(intent);
			QuizRepository.getInstance(this).logShareClicked(quiz.getQuizId(), preferredApp.packageName);

		} else {
			// Kept so onBackPressed can close the dialog before leaving the screen.
			shareHelper = ShareDialog.create(this, null, uris, getString(StringIds.action_share), appLink, ShareMediaType.PHOTO);
			QuizRepository.getInstance(this).logShareClicked(quiz.getQuizId(), "dialog");
		}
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
		soundPlayer.release();
		if (nativeAd != null) {
			nativeAd.destroy();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outResult) {
		super.onSaveInstanceState(outResult);
		if (quiz == null) {
			return;
		}
		outResult.putString("qz", quiz.getQuizId());

		if (nextQuiz != null) {
			outResult.putString("nid", nextQuiz.getQuizId());
		}

		outResult.putInt("qs", questionIndex);
		outResult.putStringArray("ans", answers);
		// One symbol per question in answerStates order, the format onCreate reads back through
		// QuestionState.fromSymbol.
		String answerStatesString = "";
		for (QuestionState q : answerStates) {
			answerStatesString += q.getSymbol();
		}
		outResult.putString("as", answerStatesString);
		// Whether the quiz had finished is inferred from the results panel being visible.
		outResult.putBoolean("end", afterQuizView.getVisibility() == View.VISIBLE);
	}

	private void restart() {
		// Starts the same quiz from question 0, with no image carried over.
		prepareQuestion(0, null);
	}

	/**
	 * Resets per-run state and shows the question at questionIndex. answerStates is rebuilt before
	 * showQuestion because showQuestion writes answerStates[qst]. Resetting score afterwards is
	 * safe because showQuestion never changes it.
	 */
	private void prepareQuestion(int questionIndex, final Bitmap previousImage) {
		afterQuizView.setVisibility(View.GONE);
		quizView.setVisibility(View.VISIBLE);

		if (quiz == null) {
			Logger.getSink().logError(new IllegalStateException("null quiz to prepare"));
			finish();
		} else {
			String title = quiz.getTitle().getCurrentLocaleString();
			quizTitle.setText(title);

			answerStates = new QuestionState[quiz.getQuestions().size()];
			for (int i = 0; i < answerStates.length; i++) {
				answerStates[i] = QuestionState.INACTIVE;
			}

			// startNextQuiz passes the preview's bitmap so the image stays on screen while the new
			// one downloads; other callers pass null.
			quizImage.setBitmap(previousImage);
			showQuestion(questionIndex, true);

			score = 0;

			// Only a start from question 0 marks the level as started, so restoring mid-quiz does
			// not mark it again.
			if (questionIndex == 0) {
				QuizRepository.getInstance(this).markLevelStarted(quiz.getQuizId());
			}
		}
	}

	private void showQuestion(final int qst, final boolean isFirst) {
		questionIndex = qst;
		Question question = quiz.getQuestions().get(qst);

		answerStates[qst] = QuestionState.ACTIVE;
		// Replaces any earlier answers; onCreate and startNextQuiz overwrite them again when they
		// must keep specific choices.
		answers = question.getRandomAnswers(3);

		for (int i = 0; i < answerViews.length; i++) {
			answerViews[i].setBackgroundResource(answerBackground);
		}

		showAnswers();

		answersEnabled = true;
		// Answers stay hidden until the question image is decoded; the load callback makes them
		// visible again.
		for (int i = 0; i < answerViews.length; i++) {
			answerViews[i].setVisibility(View.INVISIBLE);
		}

		updateQuestionStates();

		// The missing-file check only logs and does not stop the load. All view work is moved onto
		// the main thread with runOnUiThread. The first path of the pair is shown while answering,
		// and the second is decoded for the reveal.
		imageCache.downloadQuestionImages(quiz, qst, new ImageLoadListener() {

			@Override
			public void onPairLoaded(final String justDesaturated, final String originalUrl) {
				boolean justDesaturatedExists = new File(justDesaturated).exists();
				boolean originalUrlExists = originalUrl != null && new File(originalUrl).exists();
				if (!justDesaturatedExists || !originalUrlExists) {
					Logger.getSink().logError(new IllegalStateException("Missing quiz image file " + justDesaturated + " " + originalUrlExists));
				}

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A null result logs and switches to the retry state instead of showing
						// answers.
						DecodedBitmap originalBitmap = BitmapHelper.loadImageWithSample(justDesaturated, 1, 4);
						if (originalBitmap != null) {
							Bitmap bitmap = originalBitmap.getBitmap();
							// The first question's image appears at once; later ones use the
							// animated setter.
							if (qst == 0) {
								quizImage.setBitmap(bitmap);
							} else {
								quizImage.setBitmapAnimated(bitmap);
							}

							answersEnabled = true;

							for (int i = 0; i < answerViews.length; i++) {
								answerViews[i].setVisibility(View.VISIBLE);
								// Each answer grows vertically from zero height about its middle
								// line. With offsets of 0, 120 and 240 ms and 200 ms each, the
								// third one finishes at 440 ms.
								ScaleAnimation scaleTrans = new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.5f);
								scaleTrans.setStartOffset(i * 120);
								scaleTrans.setDuration(200);
								answerViews[i].startAnimation(scaleTrans);
							}

							loadImage(originalUrl);

							// The share card is built from the first question's image, or from a
							// later one if no card exists yet.
							if (isFirst || shareBitmap == null) {
								createShareImage(bitmap, quiz.getTitle().getCurrentLocaleString(), getString(StringIds.app_name));
							}
						} else {
							Logger.getSink().logError(new IllegalStateException("Couldn't sample bitmap even after 4 tries. Path: " + justDesaturated));
							showRetry(qst, isFirst);
						}
					}
				});
			}

			@Override
			public void onListLoaded(List<String> urls) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showRetry(qst, isFirst);
					}
				});
			}
		});
	}

	/**
	 * Turns the image into a tap target that clears it and calls showQuestion again with the same
	 * index. The second parameter is passed on as showQuestion's isFirst. Answers stay disabled
	 * until that retry loads.
	 */
	final void showRetry(final int index, final boolean previousBitmap) {
		quizImage.setClickable(true);
		quizImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				quizImage.setClickable(false);
				quizImage.setBitmap(null);
				showQuestion(index, previousBitmap);
			}
		});
		quizImage.setBitmapLoadFailed(true);
		answersEnabled = false;
	}

	/**
	 * Sets the three answer texts and picks the row height from the longest one: under 18
	 * characters gives 48 dp, otherwise 56 dp. For example, lengths 10, 17 and 12 give 48 dp,
	 * while one 20-character answer gives 56 dp. A new layout is requested only when the height
	 * changes.
	 */
	private void showAnswers() {
		int lengths = 0;
		for (int i = 0; i < answerViews.length; i++) {
			answerViews[i].setText(answers[i]);
			lengths = Math.max(lengths, answers[i].length());
		}

		int heightDp = lengths < 18 ? 48 : 56;
		int heightPx = (int) DensityUtils.dpToPx(this, heightDp);

		if (answersLayout.getLayoutParams().height != heightPx) {
			answersLayout.getLayoutParams().height = heightPx;
			answersLayout.requestLayout();
		}
	}

	private void updateQuestionStates() {
		questionsBar.setQuestions(answerStates);
	}

	private void onAnswerClicked(View v) {
		for (int i = 0; i < answerViews.length; i++) {
			if (v == answerViews[i]) {
				checkAnswer(i);
				break;
			}
		}
	}

	/**
	 * Correctness is judged by the answer text, not the index. The reveal motion runs with
	 * loadedBitmap over 500 ms for a correct answer or 600 ms for a wrong one. The next question
	 * follows 300 ms after that, at 800 or 900 ms.
	 */
	private void checkAnswer(int answerIndex) {
		if (answersEnabled) {
			QuizRepository.getInstance(QuizActivity.this).logQuestionAnswered(quiz.getQuizId(), questionIndex);

			TextView answerTextView = answerViews[answerIndex];
			// Must run while answers and questionIndex still describe the question being answered.
			boolean success = currentQuestion().isCorrectAnswer(answers[answerIndex]);
			if (success) {
				answerTextView.setBackgroundResource(ColorResources.photosuite_quiz_answer_correct);
				answerStates[questionIndex] = QuestionState.SOLVED;
				score++;
				playCorrectSound();
			} else {
				answerTextView.setBackgroundResource(ColorResources.photosuite_quiz_answer_wrong);
				answerStates[questionIndex] = QuestionState.WRONG_ANSWER;
				playWrongSound();
			}

			updateQuestionStates();

			// Cleared before the delayed step so repeated taps cannot score the same question
			// twice.
			answersEnabled = false;
			int delay = success ? 500 : 600;

			CorrectAnswer correctAnswer = quiz.getQuestions().get(questionIndex).getCorrectAnswer();
			quizImage.setBitmapWithMotion(loadedBitmap,
					correctAnswer.getCenterX(), correctAnswer.getCenterY(),
					correctAnswer.getScale(), 0, correctAnswer.getAlpha(), delay);

			// we add some extra delay
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					goToNextQuestion();
				}
			}, delay + 300);
		}
	}

	private Question currentQuestion() {
		return quiz.getQuestions().get(questionIndex);
	}

	/**
	 * The posted runnable can fire after the activity is gone, so the destroyed check skips all
	 * view work then. With 5 questions, finishing index 4 gives 5, which is not below the size, so
	 * the quiz ends.
	 */
	final void goToNextQuestion() {
		if (!ActivityViews.isActivityDestroyed(this)) {
			int nextQuestionIndex = questionIndex + 1;
			if (nextQuestionIndex >= quiz.getQuestions().size()) {
				finishQuiz();
			} else {
				showQuestion(nextQuestionIndex, false);
			}
		}
	}

	private void finishQuiz() {
		QuizRepository.getInstance(QuizActivity.this).markLevelDone(quiz.getQuizId());
		playCompleteSound();
		showScore();
	}

	/**
	 * Fills the results panel. The description bands are at most 0.3, at most 0.6, at most 0.95,
	 * and above that. For example, 3/5 = 0.6 is low, 4/5 = 0.8 is high and 5/5 = 1.0 is perfect.
	 * With 20 questions or fewer, only a full score passes 0.95; 19/20 is exactly 0.95 and stays
	 * high.
	 */
	private void showScore() {
		String scoreString = score + "/" + quiz.getQuestions().size();
		((TextView) findViewById(ViewIds.score)).setText(getString(StringIds.photosuite_quiz_score, scoreString));

		float fraction = score / (float) quiz.getQuestions().size();

		TextView scoreDescription = (TextView) findViewById(ViewIds.score_description);

		ImageView badge = (ImageView) findViewById(ViewIds.score_badge);
		if (fraction <= 0.3f) {
			scoreDescription.setText(StringIds.photosuite_quiz_score_bad);
		} else if (fraction <= 0.6f) {
			scoreDescription.setText(StringIds.photosuite_quiz_score_low);
		} else if (fraction <= 0.95f) {
			scoreDescription.setText(StringIds.photosuite_quiz_score_high);
		} else {
			scoreDescription.setText(StringIds.photosuite_quiz_score_perfect);

		}

		if (fraction <= 0.95f) {
			badge.setVisibility(View.GONE);
		} else {
			badge.setVisibility(View.VISIBLE);
			// A zero width means the quiz view has not been laid out yet, as on a restore during
			// onCreate; the badge is then shown without animation.
			if (quizView.getWidth() > 0) {
				AnimationSet badgeAnimation = new AnimationSet(true);
				// For 700 ms after a 200 ms delay, the badge moves in from one view width to the
				// left and a quarter of the view height down, shrinks from 3x, turns back from 60
				// degrees and fades in.
				badgeAnimation.addAnimation(new TranslateAnimation(-quizView.getWidth(), 0, quizView.getHeight()/ 4, 0));
				badgeAnimation.addAnimation(new ScaleAnimation(3f, 1f, 3f, 1f));
				badgeAnimation.addAnimation(new RotateAnimation(60f, 0f));
				badgeAnimation.addAnimation(new AlphaAnimation(0f, 1f));
				badgeAnimation.setDuration(700);
				badgeAnimation.setStartOffset(200);
				badge.startAnimation(badgeAnimation);
			}
		}

		final View nextQuizLayout = findViewById(ViewIds.next_quiz);

		// The preview views are looked up and wired only once. Tapping a preview answer starts the
		// next quiz and answers it, while a tap elsewhere on the panel passes -1 and only starts
		// it.
		if (nextQuizImage == null) {
			nextQuizImage = (QuizImageView) nextQuizLayout.findViewById(ViewIds.quiz_image);
			nextQuizTitle = (TextView) nextQuizLayout.findViewById(ViewIds.quiz_title);

			nextAnswerViews[0] = (TextView) nextQuizLayout.findViewById(ViewIds.quiz_answer_0);
			nextAnswerViews[1] = (TextView) nextQuizLayout.findViewById(ViewIds.quiz_answer_1);
			nextAnswerViews[2] = (TextView) nextQuizLayout.findViewById(ViewIds.quiz_answer_2);

			for (int i = 0; i < nextAnswerViews.length; i++) {
				final int finalIndex = i;
				nextAnswerViews[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						startNextQuiz(finalIndex);
					}
				});
			}

			nextQuizLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startNextQuiz(-1);
				}
			});
		}

		// A random quiz is picked only if none was restored and the repository reports unplayed
		// levels.
		if (nextQuiz == null && QuizRepository.getInstance(this).hasUnplayedLevels()) {
			nextQuiz = QuizRepository.getInstance(this).pickRandomQuiz();
		}

		if (nextQuiz != null) {
			nextQuizLayout.setVisibility(View.VISIBLE);
			nextQuizTitle.setText(nextQuiz.getTitle().getCurrentLocaleString());
			nextQuizImage.setBitmap(null);


			// Saved so startNextQuiz can reuse exactly these choices.
			nextAnswers = nextQuiz.getQuestions().get(0).getRandomAnswers(3);
			for (int i = 0; i < nextAnswerViews.length; i++) {
				nextAnswerViews[i].setText(nextAnswers[i]);
			}

			// On the failure callback the preview panel is hidden instead of showing a retry.
			imageCache.downloadQuestionImages(nextQuiz, 0, new ImageLoadListener() {

				@Override
				public void onPairLoaded(final String desaturatedPath, String originalPath) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Bitmap bitmap = BitmapFactory.decodeFile(desaturatedPath);
							nextQuizImage.setBitmap(bitmap);
						}
					});
				}

				@Override
				public void onListLoaded(List<String> urls) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							nextQuizImage.setBitmapLoadFailed(false);
							nextQuizLayout.setVisibility(View.GONE);
						}
					});
				}

			});
		} else {
			nextQuizLayout.setVisibility(View.GONE);
		}

		afterQuizView.setVisibility(View.VISIBLE);
		// The results panel slides up from the quiz view's height to its place in 300 ms with
		// deceleration. When the slide ends, the quiz view is made invisible. Scrolling to the top
		// first resets any scroll left from an earlier display.
		TranslateAnimation ta = new TranslateAnimation(0, 0, quizView.getHeight(), 0);
		ta.setDuration(300);
		ta.setInterpolator(new DecelerateInterpolator());
		ta.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				quizView.setVisibility(View.INVISIBLE);
			}
		});
		afterQuizView.scrollTo(0, 0);
		afterQuizView.startAnimation(ta);
	}

	final void retry() {
		restart();
	}

	final void inviteWithGoogle() {
		String scoreString = score + "/" + quiz.getQuestions().size();

		// The message is built from the score, written as "3/5", and the quiz title; the deep link
		// points at this quiz.
		Intent intent = new AppInviteInvitation.IntentBuilder(getString(StringIds.photosuite_quiz_share_title))
		.setMessage(getString(StringIds.photosuite_quiz_share_message, scoreString, quiz.getTitle().getCurrentLocaleString()))
		.setDeepLink(QuizLinks.getAppUri(this, quiz))
		.setCallToActionText(getString(StringIds.photosuite_quiz_share_call_for_action))
		.build();
		// Request code 100 is the one onActivityResult handles.
		startActivityForResult(intent, 100);
		QuizRepository.getInstance(this).logShareClicked(quiz.getQuizId(), "gmsAppInvite");
	}

	final void inviteWithFacebook() {
		// When the dialog cannot be shown, only an error is logged.
		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder()
			.setApplinkUrl(QuizLinks.getFacebookDeeplinkUrl(this, quiz))
			.build();
			AppInviteDialog.show(this, content);
			QuizRepository.getInstance(this).logShareClicked(quiz.getQuizId(), "fbAppInvite");
		} else {
			Logger2.logError("Can't show dialog");
		}
	}

	/**
	 * Animates the current image from the preview's position and size into its own place, then
	 * loads the next quiz into the main views. For example, a 200 px preview and an 800 px main
	 * image give a start scale of 0.25. The top-left pivot matches translating by the difference
	 * in top-left window coordinates.
	 */
	private void startNextQuiz(final int selectedAnswerIndex) {
		if (nextQuiz != null) {
			AnalyticsFactory.getAnalytics().trackEventWithParams("quizStartAnother", quiz.getQuizId());
			int[] fromCoords = new int[2];
			int[] toCoords = new int[2];
			quizImage.getLocationInWindow(fromCoords);
			nextQuizImage.getLocationInWindow(toCoords);

			float scale = nextQuizImage.getWidth() / (float) quizImage.getWidth();
			float translateX = toCoords[0] - fromCoords[0];
			float translateY = toCoords[1] - fromCoords[1];

			AnimationSet animate = new AnimationSet(true);
			animate.addAnimation(new ScaleAnimation(scale, 1, scale, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0));
			animate.addAnimation(new TranslateAnimation(translateX, 0, translateY, 0));
			animate.setDuration(300);

			// Once the animation ends, the answer tapped in the preview is checked 200 ms later;
			// answers has been set to nextAnswers by then, so the index still means the same text.
			if (selectedAnswerIndex >= 0) {
				animate.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						handler.postDelayed(new Runnable() {

							@Override
							public void run() {
								checkAnswer(selectedAnswerIndex);
							}
						}, 200);

					}
				});
			}

			quizImage.startAnimation(animate);

			// The quiz is swapped before prepareQuestion because prepareQuestion reads it.
			// nextQuiz is cleared so the next results panel picks a fresh one.
			quiz = nextQuiz;
			prepareQuestion(0, nextQuizImage.getBitmap());
			nextQuiz = null;

			// Overwrites the answers showQuestion just generated so the main view matches what the
			// preview showed.
			answers = nextAnswers;
			showAnswers();
		}
	}

	private void loadImage(final String path) {
		// Clear the previous question's original first, so the reveal never shows a stale image.
		// The field is then written on the UI thread once decoding ends, only for the latest load.
		loadedBitmap = null;
		final int generation = ++loadGeneration;

		(new Thread() {
			public void run() {
				final Bitmap decoded = BitmapFactory.decodeFile(path);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// For example, question 2 starts generation 5 and question 3 starts
						// generation 6 before the first decode ends; the generation-5 result then
						// sees 5 ≠ 6 and is dropped.
						if (generation == loadGeneration) {
							loadedBitmap = decoded;
						}
					}
				});
			}
		}).start();
	}

	private void playWrongSound() {
		playSound(Raw.quiz_wrong);
	}

	private void playCorrectSound() {
		playSound(Raw.quiz_correct);
	}

	private void playCompleteSound() {
		playSound(Raw.quiz_complete);
	}

	private void playSound(int resource) {
		soundPlayer.play(resource);
	}

	/**
	 * Draws a 400 × 366 card on a background thread: a 40 px title strip, a 300 px image band and
	 * a 26 px bar with the subtitle. A null bitmap leaves shareBitmap unchanged.
	 */
	final void createShareImage(final Bitmap unscaledBitmap, final String title, final String subtitle) {
		(new Thread() {
			public void run() {
				if (unscaledBitmap != null) {
					int width = 400;
					int topPadding = 40;
					int bottomPadding = 26;
					int height = 300;
					int totalHeight = topPadding + height + bottomPadding;

					Bitmap bitmap = Bitmap.createBitmap(width, totalHeight, Bitmap.Config.ARGB_8888);
					bitmap.eraseColor(0xffe0e0e0);
					Canvas canvas = new Canvas(bitmap);
					Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

					// The image is scaled to the 400 px width and drawn below the title strip. A
					// 4:3 source fills the band exactly; for example, 800×600 scales by 0.5 to
					// 400×300. Taller images run under the bar, which is drawn afterwards.
					float scale = width / (float) unscaledBitmap.getWidth();
					Matrix matrix = new Matrix();
					matrix.postScale(scale, scale);
					matrix.postTranslate(0, topPadding);
					canvas.drawBitmap(unscaledBitmap, matrix, paint);

					Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					// The title starts at 28 px, then is fitted into 376 px, which is 94% of the
					// width, and centred in the top strip.
					textPaint.setTextSize(topPadding * 0.7f);
					textPaint.setTypeface(Typeface.DEFAULT_BOLD);
					textPaint.setColor(0xff000000);

					TextPositioner.fitTextSize(textPaint, title, width * 0.94f);
					float xpos = TextPositioner.getTextX(0, width, HorizontalAlignment2.CENTER, textPaint, title);
					float ypos = TextPositioner.getTextY(0, topPadding, VerticalAlignment2.CENTER, textPaint);
					canvas.drawText(title, xpos, ypos, textPaint);

					Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
					linePaint.setStyle(Style.FILL);
					linePaint.setColor(0xff069bf7);
					canvas.drawRect(0, totalHeight - bottomPadding, width, totalHeight, linePaint);

					// The subtitle uses 15.6 px, 60% of the bar height, centred inside the bar.
					textPaint.setTextSize(bottomPadding * 0.6f);
					textPaint.setTypeface(Typeface.DEFAULT);
					textPaint.setColor(0xffffffff);
					xpos = TextPositioner.getTextX(0, width, HorizontalAlignment2.CENTER, textPaint, subtitle);
					ypos = TextPositioner.getTextY(totalHeight - bottomPadding, totalHeight, VerticalAlignment2.CENTER, textPaint);
					canvas.drawText(subtitle, xpos, ypos, textPaint);

					// A 3 px outline is drawn last so it sits on top of the image, the bar and the
					// text.
					linePaint.setStyle(Style.STROKE);
					linePaint.setStrokeWidth(3);
					linePaint.setColor(0xff0483d1);
					canvas.drawRect(0, 0, width, totalHeight, linePaint);

					shareBitmap = bitmap;
				}
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Matches the request code used by inviteWithGoogle. On success a toast shows how many
		// invitation ids came back.
		case 100:
			if (resultCode == RESULT_OK) {
				String[] ids = AppInviteInvitation.getInvitationIds(resultCode, data);
				Toast.makeText(this, getString(StringIds.photosuite_quiz_shared_with, ids.length), Toast.LENGTH_SHORT).show();
			} else {
				Logger2.logError("send_failed");
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		// With the share dialog open, the first back press only closes it; the next one leaves the
		// screen.
		if (shareHelper != null && shareHelper.isShowing()) {
			shareHelper.dismiss();
			shareHelper = null;
		} else {
			super.onBackPressed();
		}
	}

}
