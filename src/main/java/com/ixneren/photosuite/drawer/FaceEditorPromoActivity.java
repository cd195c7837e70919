/*
 * Plays a looping promo movie for the face editor app and opens that app's store page from the
 * download button, finishing with RESULT_OK whenever it resumes and the app is installed. onCreate
 * wires the buttons and the player, then on the first layout pass buildScript chains seven scene
 * builders; each places timed image and text items starting at the summed lengths of the scenes
 * before it and returns its own length. The outro scene also stores the time window in which
 * onProgress swaps the download button to its highlighted background. Lifecycle callbacks pause
 * and restart the player and open and close an analytics session.
 */
package com.ixneren.photosuite.drawer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.TriangleInterpolator;
import com.ixneren.common.android.video.ImageItem;
import com.ixneren.common.android.video.MoviePlayerView;
import com.ixneren.common.android.video.MovieScript;
import com.ixneren.common.android.video.PlayerListener;
import com.ixneren.common.android.video.ProgressListener;
import com.ixneren.common.android.video.TextBitmapSource;
import com.ixneren.photosuite.colors.Drawables;
import com.ixneren.photosuite.colors.Layout;
import com.ixneren.photosuite.colors.StringIds;
import com.ixneren.photosuite.colors.ViewIds;

public class FaceEditorPromoActivity extends Activity implements ProgressListener, PlayerListener {
  /**
   * Assigned in onCreate, which runs before the onResume and onPause calls that dereference it.
   */
  MoviePlayerView moviePlayer;
  /**
   * Tracking label placed in the store referrer as both utm_source and utm_campaign; it defaults
   * to photosuite_drawer when the intent has no source extra.
   */
  private String source;
  private View downloadButton;
  /**
   * Mirrors which background the download button has now, so onProgress calls
   * setBackgroundResource only when the highlight state flips, not on every progress callback.
   */
  private boolean isHilighted = false;
  /**
   * Absolute movie times in milliseconds, written by addOutroScene; until buildScript runs both
   * are zero, so the half-open window from hilightStart to hilightEnd is empty and nothing is
   * highlighted.
   */
  private int hilightStart;
  private int hilightEnd;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(Layout.photosuite_activity_face_editor_promo);

    findViewById(ViewIds.cancel).setOnClickListener(new OnClickListener() {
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
        startDownload();
      }
    });

    moviePlayer = (MoviePlayerView) findViewById(ViewIds.movie_player);
    moviePlayer.setBackgroundColor(Color.TRANSPARENT);
    moviePlayer.setOnPlayStateChangeListener(this);
    moviePlayer.setOnDrawFrameListener(this);

    moviePlayer.setPauseEnabled(false);
    moviePlayer.setShowTimeLine(false);

    final ViewTreeObserver vto = moviePlayer.getViewTreeObserver();
    vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
      @SuppressWarnings("deprecation")
      @Override
      public void onGlobalLayout() {
        // Removing the listener first makes the script build and restart happen only on the first
        // global layout, not after every later layout change.
        moviePlayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        // The hilight window fields are filled in here, before restart starts playback and
        // progress callbacks begin.
        buildScript();
        moviePlayer.restart();
      }
    });
  }

  @Override
  public void onResume() {
    // check if app is installed and continue to it
    super.onResume();

    // Runs on every resume, including the first one and the return from the store page; an
    // installed app ends the promo with RESULT_OK for the caller, otherwise the movie is paused
    // and restarted from the beginning.
    if (ActivityViews.isPackageInstalled(this, "com.ixneren.faceeditor")) {
      setResult(RESULT_OK);
      finish();
    } else {
      moviePlayer.pause();
      moviePlayer.restart();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Paused while hidden; the next onResume restarts it from the start.
    moviePlayer.pause();
  }

  @Override
  public void onStart() {
    super.onStart();
    // The session opened here is closed by the matching onStop, so each visible period counts as
    // one session.
    AnalyticsFactory.getAnalytics().startSession(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    AnalyticsFactory.getAnalytics().endSession(this);
  }

  /**
   * Percent-encoded '=' (%3D) and '&' (%26) keep the whole tracking string inside the single
   * referrer parameter; with the default source the suffix reads
   * &referrer=utm_source%3Dphotosuite_drawer%26utm_medium%3D<medium>%26utm_campaign%3Dphotosuite_drawer,
   * where medium comes from ActivityViews.getPackageName.
   */
  final void startDownload() {
    String medium = ActivityViews.getPackageName(this);
    String playUrlSuffix = "&referrer=utm_source%3D" + source
        + "%26utm_medium%3D" + medium + "%26utm_campaign%3D" + source;

    ActivityViews.openStorePage(this, "com.ixneren.faceeditor", playUrlSuffix);
  }

  @Override
  public void onPrepared(MoviePlayerView moviePlayerView) {
  }

  @Override
  public void onPlay(MoviePlayerView moviePlayerView) {
    // loop over the same script manually
    moviePlayer.restart();
  }

  @Override
  public void onSeek(MoviePlayerView moviePlayerView, int targetTimeMsec) {
  }

  @Override
  public void onStop2(MoviePlayerView moviePlayerView) {
  }

  @Override
  public void onProgressChanged(MoviePlayerView moviePlayer, int progressMsec) {
  }

  /**
   * currentTimeMsec is compared with the absolute window set in addOutroScene; with the numbers
   * there the button is highlighted from 23600 ms up to but not including 24600 ms of the 25600 ms
   * movie.
   */
  @Override
  public void onProgress(MoviePlayerView moviePlayerView,
      int currentTimeMsec) {
    // highlight the download button while the arrow points at it
    boolean markIt = currentTimeMsec >= hilightStart
        && currentTimeMsec < hilightEnd;

    if (markIt != isHilighted) {
      isHilighted = markIt;
      downloadButton.setBackgroundResource(isHilighted ? Drawables.photosuite_background_promo_button_hilighted : Drawables.photosuite_background_promo_button);
    }
  }

  /**
   * Each builder gets the absolute start of its scene and returns that scene's length, which
   * advances the start for the next one; the scenes begin at 0, 2000, 3600, 9600, 16600, 20100 and
   * 22600 ms, for 25600 ms in all. Changing any returned length shifts every later scene and the
   * highlight window.
   */
  @SuppressWarnings("ConstantConditions")
  final void buildScript() {
    MovieScript script = new MovieScript();
    int currentSceneDuration = 0;

    currentSceneDuration += addTitleTexts(script, currentSceneDuration);
    currentSceneDuration += addIntroImage(script, currentSceneDuration);
    currentSceneDuration += addTapDemo(script, currentSceneDuration);
    currentSceneDuration += addPressSequence(script, currentSceneDuration);
    currentSceneDuration += addSecondPressSequence(script, currentSceneDuration);
    currentSceneDuration += addCollageScene(script, currentSceneDuration);
    currentSceneDuration += addOutroScene(script, currentSceneDuration);

    moviePlayer.setScript(script);
  }

  /**
   * Both texts are shown still from 400 to 1400 ms, then a second item reusing the same bitmap
   * source moves them to negative y, past the top, over 600 ms with an accelerating curve; 400 +
   * 1000 + 600 gives the 2000 returned.
   */
  private int addTitleTexts(MovieScript script, int currentSceneDuration) {
    String title = getResources().getString(StringIds.fe_name);
    TextBitmapSource textBitmapSource = new TextBitmapSource(title, 1f,
        0.12f);
    textBitmapSource.setTextSizeRatio(0.07f);
    // Opaque black behind the text, while the outro title passes 0 for a transparent backdrop.
    textBitmapSource.setBackgroundColor(0xff000000);
    ImageItem imageItem;
    imageItem = script.addSource(textBitmapSource,
        currentSceneDuration + 400, 1000);
    imageItem.scale(1f);
    imageItem.translate(0.5f, 0.55f);

    imageItem = script.addSource(textBitmapSource, currentSceneDuration
        + 400 + 1000, 600);
    imageItem.scale(1f);
    imageItem.translateWithInterpolator(0.5f, 0.55f, 0.5f, -0.3f, new AccelerateInterpolator());

    String tryOurNewApp = getResources().getString(StringIds.try_our_new_app);
    textBitmapSource = new TextBitmapSource(tryOurNewApp, 0.8f, 0.14f);
    textBitmapSource.setTextSizeRatio(0.07f);
    textBitmapSource.setBackgroundColor(0xff000000);
    imageItem = script.addSource(textBitmapSource,
        currentSceneDuration + 400, 1000);
    imageItem.scale(1f);

    imageItem.translate(0.5f, 0.25f);

    imageItem = script.addSource(textBitmapSource, currentSceneDuration
        + 400 + 1000, 600);
    imageItem.scale(1f);
    imageItem.translateWithInterpolator(0.5f, 0.25f, 0.5f, -0.55f, new AccelerateInterpolator());
    return 2000;
  }

  /**
   * The first image fades in over 1200 ms, then stays still for 400 ms while the toolbar, at
   * double scale, decelerates from y 1.0625 to 0.9375; 1200 + 400 is the length returned, and
   * 0.9375 is the row where later scenes keep the toolbar.
   */
  @SuppressWarnings("ConstantConditions")
  private int addIntroImage(MovieScript script, int currentSceneDuration) {
    ImageItem imageItem = script.addColor(
        Drawables.photosuite_fe_promo_img1,
        currentSceneDuration, 1200);
    imageItem.scale(1f);
    imageItem.translate(0.5f, 0.5f);
    imageItem.alphaRange(0, 1);

    imageItem = script.addColor(Drawables.photosuite_fe_promo_img1,
        currentSceneDuration + 1200, 400);
    imageItem.scale(1f);
    imageItem.translate(0.5f, 0.5f);

    imageItem = script.addColor(Drawables.photosuite_fe_promo_toolbar,
        currentSceneDuration + 1200, 400);
    imageItem.scale(2f);
    imageItem.translateWithInterpolator(1.0f, 1.0625f, 1.0f, 0.9375f,
        new DecelerateInterpolator());

    return 1200 + 400;
  }

  /**
   * Six-second scene: the first image lies underneath for all 6000 ms while a hand slides in from
   * below the frame, presses twice with short drags, and the second image fades in over it.
   * sceneDuration is the running offset inside the scene; the last image item lasts 6000 -
   * sceneDuration so the scene ends at exactly 6000 ms, and since the offset reaches 4900 that
   * item gets 1100 ms.
   */
  @SuppressWarnings("ConstantConditions")
  private int addTapDemo(MovieScript script, int currentSceneDuration) {
    int sceneDuration = 0;
    ImageItem item;

    item = script.addColor(Drawables.photosuite_fe_promo_img1,
        currentSceneDuration + sceneDuration, 6000);
    item.scale(1.0f);
    item.translate(0.5f, 0.5f);
    // Together with the next 500 ms step, the hand appears 600 ms into the scene.
    sceneDuration += 100;

    sceneDuration += 500;
    item = script.addColor(Drawables.photosuite_promo_hand,
        currentSceneDuration + sceneDuration, 1000);
    item.scale(0.15f);
    // Starting at y 1.3 puts the hand below the frame before it decelerates onto the point it will
    // press.
    item.translateWithInterpolator(0.5f, 1.3f, 0.48f, 0.5f, new DecelerateInterpolator());
    item.alpha(0.6f);
    sceneDuration += 1000;

    item = script.addColor(Drawables.photosuite_promo_press,
        currentSceneDuration + sceneDuration, 300);
    // The press drags from where the hand stopped to a point 0.02 further in x and 0.02 smaller in
    // y, and the following hand item starts from that same point so the pointer path stays
    // continuous.
    item.translateRange(0.48f, 0.5f, 0.48f + 0.02f, 0.5f + -0.02f);
    item.scale(0.15f);
    sceneDuration += 300;

    item = script.addColor(Drawables.photosuite_promo_hand,
        currentSceneDuration + sceneDuration, 400);
    item.scale(0.15f);
    item.translateRange(0.48f + 0.02f, 0.5f + -0.02f, 0.36f, 0.51f);
    item.alpha(0.6f);
    sceneDuration += 400;

    item = script.addColor(Drawables.photosuite_promo_press,
        currentSceneDuration + sceneDuration, 300);
    item.translateRange(0.36f, 0.51f, 0.36f + -0.015f, 0.51f + -0.02f);
    item.scale(0.15f);
    sceneDuration += 300;

    item = script.addColor(Drawables.photosuite_fe_promo_img2,
        currentSceneDuration + sceneDuration, 500);
    item.scale(1f);
    item.translate(0.5f, 0.5f);
    item.alphaRange(0, 1);
    sceneDuration += 500;

    item = script.addColor(Drawables.photosuite_fe_promo_img2,
        currentSceneDuration + sceneDuration, 800);
    item.scale(1f);
    item.translate(0.5f, 0.5f);
    sceneDuration += 800;

    // The body runs exactly once (i < 1): it adds 500 ms, places an 800 ms copy of the second
    // image, then adds another 500 ms.
    for (int i = 0; i < 1; i++) {
      sceneDuration += 500;
      item = script.addColor(Drawables.photosuite_fe_promo_img2,
          currentSceneDuration + sceneDuration, 800);
      item.scale(1f);
      item.translate(0.5f, 0.5f);
      sceneDuration += 500;
    }

    item = script.addColor(Drawables.photosuite_fe_promo_img2,
        currentSceneDuration + sceneDuration, 6000 - sceneDuration
        );
    item.scale(1f);
    item.translate(0.5f, 0.5f);

    // draw toolbar at the end
    item = script.addColor(Drawables.photosuite_fe_promo_toolbar,
        currentSceneDuration, 6000);
    item.scale(2f);
    item.translate(1f, 0.9375f);

    // add ripples:
    item = script.addColor(Drawables.photosuite_promo_ripple,
        currentSceneDuration + 100, 500);
    // The ripple grows from 0.07 to 0.24 scale and fades from 0.8 to 0.3 alpha between 100 and 600
    // ms, at x 0.57 on the toolbar's row 0.9375.
    item.scaleRange(0.07f, 0.24f);
    item.alphaRange(0.8f, 0.3f);
    item.translate(0.57f, 0.9375f);

    return 6000;
  }

  /**
   * Seven-second scene: the second image zooms from 1.0 to 1.8, stays zoomed, the hand arrives at
   * 2600 ms, seven 200 ms drags run until 4000 ms, then the third image fades in. The offset
   * reaches 6300 after the one-pass loop, so the final item scales back to 1.0 over 7000 - 6300 =
   * 700 ms.
   */
  @SuppressWarnings("ConstantConditions")
  private int addPressSequence(MovieScript script, int currentSceneDuration) {
    int sceneDuration = 0;
    ImageItem item;
    item = script.addColor(Drawables.photosuite_fe_promo_img2,
        currentSceneDuration + sceneDuration, 600);
    item.scaleRange(1.0f, 1.8f);
    item.translate(0.5f, 0.5f);
    // Only 300 of the zoom's 600 ms are counted, so with the next 1500 the hand starts at 1800 ms;
    // the still zoomed image is placed at 600 directly, not at the offset.
    sceneDuration += 300;

    item = script.addColor(Drawables.photosuite_fe_promo_img2,
        currentSceneDuration + 600, 6400);
    item.scale(1.8f);
    item.translate(0.5f, 0.5f);
    sceneDuration += 1000;
    sceneDuration += 500;

    item = script.addColor(Drawables.photosuite_promo_hand,
        currentSceneDuration + sceneDuration, 800);
    item.scale(0.15f);
    float currentX = 0.3f;
    float currentY = 0.46f;
    item.translateWithInterpolator(0.5f, 1.3f, currentX, currentY, new DecelerateInterpolator());
    item.alpha(0.6f);
    sceneDuration += 800;

    // Relative moves, one per 200 ms press; the loop bound comes from the x array, so the y array
    // must be at least as long. Summed, they carry the point from (0.3, 0.46) to about (0.285,
    // 0.458).
    float[] pathXOffsets = new float[] { 0.07f, 0.07f, 0.07f, -0.05f, -0.055f,
        -0.06f, -0.06f };
    float[] pathYOffsets = new float[] { -0.008f, -0.01f, -0.014f, 0.06f,
        0.03f, -0.01f, -0.05f };

    for (int i = 0; i < pathXOffsets.length; i++) {
      item = script.addColor(Drawables.photosuite_promo_press,
          currentSceneDuration + sceneDuration, 200);
      item.translateRange(currentX, currentY, currentX + pathXOffsets[i], currentY
          + pathYOffsets[i]);
      item.scale(0.15f);
      sceneDuration += 200;
      // Accumulating the offsets makes each drag start where the previous one ended.
      currentX += pathXOffsets[i];
      currentY += pathYOffsets[i];
    }

    item = script.addColor(Drawables.photosuite_fe_promo_img3,
        currentSceneDuration + sceneDuration, 500);
    item.scale(1.8f);
    item.translate(0.5f, 0.5f);
    item.alphaRange(0, 1);
    sceneDuration += 500;

    item = script.addColor(Drawables.photosuite_fe_promo_img3,
        currentSceneDuration + sceneDuration, 800);
    item.scale(1.8f);
    item.translate(0.5f, 0.5f);
    sceneDuration += 800;

    for (int i = 0; i < 1; i++) {
      sceneDuration += 500;
      item = script.addColor(Drawables.photosuite_fe_promo_img3,
          currentSceneDuration + sceneDuration, 800);
      item.scale(1.8f);
      item.translate(0.5f, 0.5f);
      sceneDuration += 500;
    }
    item = script.addColor(Drawables.photosuite_fe_promo_img3,
        currentSceneDuration + sceneDuration, 7000 - sceneDuration);
    item.scaleRange(1.8f, 1f);
    item.translate(0.5f, 0.5f);

    // draw toolbar at the end
    item = script.addColor(Drawables.photosuite_fe_promo_toolbar,
        currentSceneDuration, 300);
    item.scale(2f);
    // The toolbar slides from x 1 to 0.25 in the first 300 ms; the next item holds it at 0.25 for
    // the remaining 6700 ms, covering the full 7000.
    item.translateRange(1f, 0.9375f, 0.25f, 0.9375f);

    item = script.addColor(Drawables.photosuite_fe_promo_toolbar,
        currentSceneDuration + 300, 6700);
    item.scale(2f);
    item.translate(0.25f, 0.9375f);

    // add ripples:
    item = script.addColor(Drawables.photosuite_promo_ripple,
        currentSceneDuration + 1000, 500);
    // This ripple plays from 1000 to 1500 ms at x 0.32, beside where the toolbar has come to rest.
    item.scaleRange(0.07f, 0.24f);
    item.alphaRange(0.8f, 0.3f);
    item.translate(0.32f, 0.9375f);

    return 7000;
  }

  /**
   * 3.5-second scene back at normal scale: the hand arrives at 1500 ms, five 200 ms moves run
   * until 2500 ms, the fourth image fades in until 3000 ms, and the final still lasts 3500 - 3000
   * = 500 ms. The toolbar stays at x 0.25, where the previous scene left it.
   */
  @SuppressWarnings("ConstantConditions")
  private int addSecondPressSequence(MovieScript script,
      int currentSceneDuration) {
    int sceneDuration = 0;
    ImageItem item;
    item = script.addColor(Drawables.photosuite_fe_promo_img3,
        currentSceneDuration + sceneDuration, 3500);
    item.scale(1.0f);
    item.translate(0.5f, 0.5f);
    sceneDuration += 200;
    sceneDuration += 500;

    item = script.addColor(Drawables.photosuite_promo_hand,
        currentSceneDuration + sceneDuration, 800);
    item.scale(0.15f);
    float currentX = 0.3f;
    float currentY = 0.42f;
    item.translateWithInterpolator(0.5f, 1.3f, currentX, currentY, new DecelerateInterpolator());
    item.alpha(0.6f);
    sceneDuration += 800;

    float[] pathXOffsets = new float[] { 0.03f, 0.033f, 0.07f, 0.035f, 0.04f };
    float[] pathYOffsets = new float[] { 0.005f, -0.013f, -0.02f, 0.007f,
        -0.01f };

    for (int i = 0; i < pathXOffsets.length; i++) {
      // During the move at index 2 the semi-transparent hand image is shown instead of the press
      // image; the position still advances by that offset.
      if (i != 2) {
        item = script.addColor(Drawables.photosuite_promo_press,
            currentSceneDuration + sceneDuration, 200);
      } else {
        item = script.addColor(Drawables.photosuite_promo_hand,
            currentSceneDuration + sceneDuration, 200);
        item.alpha(0.6f);
      }
      item.translateRange(currentX, currentY, currentX + pathXOffsets[i], currentY
          + pathYOffsets[i]);
      item.scale(0.15f);
      sceneDuration += 200;
      currentX += pathXOffsets[i];
      currentY += pathYOffsets[i];
    }

    item = script.addColor(Drawables.photosuite_fe_promo_img4,
        currentSceneDuration + sceneDuration, 500);
    item.scale(1.0f);
    item.translate(0.5f, 0.5f);
    item.alphaRange(0, 1);
    sceneDuration += 500;

    item = script.addColor(Drawables.photosuite_fe_promo_img4,
        currentSceneDuration + sceneDuration, 3500 - sceneDuration);
    item.scale(1f);
    item.translate(0.5f, 0.5f);

    // draw toolbar at the end
    item = script.addColor(Drawables.photosuite_fe_promo_toolbar,
        currentSceneDuration, 3500);
    item.scale(2f);
    item.translate(0.25f, 0.9375f);

    // add ripples:
    item = script.addColor(Drawables.photosuite_promo_ripple,
        currentSceneDuration + 200, 500);
    item.scaleRange(0.07f, 0.24f);
    item.alphaRange(0.8f, 0.3f);
    item.translate(0.5f, 0.9375f);

    return 3500;
  }

  /**
   * The fourth image stays under the whole 2500 ms while the first image is shown over it from 600
   * to 1200 and from 1800 to 2400 ms; meanwhile the toolbar slides from y 0.9375 to 1.1875 over
   * 1200 ms and has no item after that.
   */
  @SuppressWarnings("ConstantConditions")
  private int addCollageScene(MovieScript script, int currentSceneDuration) {
    int sceneDuration = 0;
    ImageItem item;

    item = script.addColor(Drawables.photosuite_fe_promo_img4,
        currentSceneDuration + sceneDuration, 2500);
    item.scale(1.0f);
    item.translate(0.5f, 0.5f);
    sceneDuration += 600;

    item = script.addColor(Drawables.photosuite_fe_promo_img1,
        currentSceneDuration + sceneDuration, 600);
    item.scale(1.0f);
    item.translate(0.5f, 0.5f);
    // The offset jumps from 600 to 1800, leaving the fourth image uncovered between the two copies
    // of the first image.
    sceneDuration += 1200;

    item = script.addColor(Drawables.photosuite_fe_promo_img1,
        currentSceneDuration + sceneDuration, 600);
    item.scale(1.0f);
    item.translate(0.5f, 0.5f);

    // draw toolbar at the end
    item = script.addColor(Drawables.photosuite_fe_promo_toolbar,
        currentSceneDuration, 1200);
    item.scale(2f);
    item.translateRange(0.25f, 0.9375f, 0.25f, 1.1875f);

    return 2500;
  }

  /**
   * Three-second end card over the fourth image: a black layer fades to 0.6 alpha in 1000 ms and
   * then holds, the icon turns three full times (1080 degrees) while growing and fading in over
   * 1200 ms, turns once more in 400 ms and then rests, and the title and banner come in during the
   * same 1200 ms and hold for 1800.
   */
  @SuppressWarnings("ConstantConditions")
  private int addOutroScene(MovieScript script, int currentSceneDuration) {
    int sceneDuration = 0;
    ImageItem item;
    item = script.addColor(Drawables.photosuite_fe_promo_img4,
        currentSceneDuration + sceneDuration, 3000);
    item.scale(1.0f);
    item.translate(0.5f, 0.5f);

    // first black layer, fade in
    item = script.addColor(Drawables.photosuite_fe_promo_black,
        currentSceneDuration + sceneDuration, 1000);
    item.scale(1.0f);
    item.translate(0.5f, 0.5f);
    item.alphaRange(0, 0.6f);

    // second black layer stays dimmed
    item = script.addColor(Drawables.photosuite_fe_promo_black,
        currentSceneDuration + sceneDuration + 1000, 2000);
    item.scale(1.0f);
    item.translate(0.5f, 0.5f);
    item.alpha(0.6f);

    // icon rotates, scales up and fades in:
    item = script.addColor(Drawables.photosuite_fe_promo_icon,
        currentSceneDuration, 1200);
    item.scaleRange(0.1f, 0.3f);
    item.alphaRange(0, 1f);
    item.translate(0.5f, 0.35f);
    item.rotationRange(0, 1080);

    // icon is rotating in background
    item = script.addColor(Drawables.photosuite_fe_promo_icon,
        currentSceneDuration + 1200, 400);
    item.rotationRange(0, 360);
    item.scale(0.3f);
    item.translate(0.5f, 0.35f);

    // icon stays in place
    item = script.addColor(Drawables.photosuite_fe_promo_icon,
        currentSceneDuration + 1200 + 400, 1400);
    item.scale(0.3f);
    item.translate(0.5f, 0.35f);

    // face editor text fades in
    String title = getResources().getString(StringIds.fe_name);
    TextBitmapSource textBitmapSource = new TextBitmapSource(title, 1f,
        0.12f);
    textBitmapSource.setTextSizeRatio(0.07f);
    // A background of 0 is fully transparent, so the dimmed image shows behind the title.
    textBitmapSource.setBackgroundColor(0);
    item = script.addSource(textBitmapSource, currentSceneDuration, 1200);
    item.scale(1f);
    item.translate(0.5f, 0.55f);
    item.alphaRange(0, 1);

    item = script.addSource(textBitmapSource, currentSceneDuration + 1200,
        1800);
    item.scale(1f);
    item.translate(0.5f, 0.55f);

    // free banner comes in from right
    String free = getResources().getString(StringIds.free);
    textBitmapSource = new TextBitmapSource(free, 0.4f, 0.12f);
    textBitmapSource.setTextSizeRatio(0.1f);
    textBitmapSource.setBackgroundColor(0xffba1ca9);

    item = script.addSource(textBitmapSource, currentSceneDuration, 1200);
    item.scale(0.4f);
    // The banner starts at x 1.5, beyond the right edge, and decelerates to the center line.
    item.translateWithInterpolator(1.5f, 0.7f, 0.5f, 0.7f, new DecelerateInterpolator());

    item = script.addSource(textBitmapSource, currentSceneDuration + 1200,
        1800);
    item.scale(0.4f);
    item.translate(0.5f, 0.7f);

    int duration = 2500;
    // (int) (2500 * 0.6f) is 1500, so the arrow fades in over the first 1500 ms of the scene.
    int arrowDuration = (int) (duration * 0.6f);
    item = script.addColor(Drawables.photosuite_promo_arrow,
        currentSceneDuration, arrowDuration);
    item.scale(0.15f);
    item.translate(0.7f, 0.88f);
    item.alphaRange(0, 1f);

    int hilightingTime = 500;
    // With the scene starting at 22600 ms, hilightStart = 22600 + 1500 - 500 = 23600 and
    // hilightEnd = 23600 + 1000 = 24600, so the button lights up for the last 500 ms of the
    // arrow's fade-in and the 500 ms it wiggles.
    hilightStart = currentSceneDuration + arrowDuration - hilightingTime;
    hilightEnd = hilightStart + hilightingTime + hilightingTime;

    item = script.addColor(Drawables.photosuite_promo_arrow,
        currentSceneDuration + arrowDuration, hilightingTime);
    item.scale(0.15f);
    // One interpolator instance drives both the shift toward (0.74, 0.92) and the 0 to 20 degree
    // tilt, so the two motions use the same curve.
    TriangleInterpolator interpolator = new TriangleInterpolator(3);
    item.translateWithInterpolator(0.7f, 0.88f, 0.74f, 0.92f, interpolator);
    item.rotationWithInterpolator(0, 20, interpolator);

    // The remaining 3000 - 1500 - 500 = 1000 ms holds the arrow still at its start point until the
    // scene ends.
    item = script.addColor(Drawables.photosuite_promo_arrow,
        currentSceneDuration + arrowDuration + hilightingTime, 3000
        - arrowDuration - hilightingTime);
    item.scale(0.15f);
    item.translate(0.7f, 0.88f);
    return 3000;
  }
}
