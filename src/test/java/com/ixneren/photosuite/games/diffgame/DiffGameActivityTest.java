/*
 * Exercises the spot-the-difference screen against the two-level catalog served by the rule. It
 * covers scoring of taps on the pictures, the hint, the countdown, the end screen and its
 * follow-on game, state kept over recreation, and the repository's record of completed levels in
 * preferences. Taps and pixel reads turn fractions of the bitmap into view coordinates through the
 * image matrix, so they aim at the catalog's difference points whatever the scaling. Tests that
 * build the activity go through start, which serves the catalog and waits until the game runs and
 * is laid out; the repository tests drive the singleton directly.
 */
package com.ixneren.photosuite.games.diffgame;

import static com.ixneren.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.common.FileUtils;
import com.ixneren.photosuite.colors.ViewIds;
import com.ixneren.photosuite.games.GameServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiffGameActivityTest {

  @Rule
  public final GameServer server = new GameServer();
  /**
   * Kept so a test can recreate the same activity; activity is then reassigned to the new
   * instance.
   */
  private ActivityController<DiffGameActivity> controller;
  private DiffGameActivity activity;

  /**
   * A null level id leaves the extra out, so the activity picks a level itself.
   */
  private void start(String levelId) throws Exception {
    server.serveDiffGames();
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiffGameActivity.class);
    if (levelId != null) {
      intent.putExtra("lvlid", levelId);
    }
    controller = Robolectric.buildActivity(DiffGameActivity.class, intent).setup();
    activity = controller.get();
    awaitGame();
  }

  /**
   * Waits for the started flag, the visible layout and a measured left image, since taps need the
   * view's size and matrix.
   */
  private void awaitGame() throws Exception {
    waitFor(() -> activity.gameStarted && activity.gameLayout.getVisibility() == View.VISIBLE
        && activity.leftImage.getWidth() > 0);
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * Maps a point given as fractions of the bitmap to view pixels: on l1's 200x120 bitmap,
   * 0.25/0.25 is 50/30 before the matrix scales it into the view. The up event follows the down 40
   * ms later at the same spot. Idling the looper then runs whatever the tap posted before the test
   * reads the views.
   */
  private void tap(DiffImageView view, float fx, float fy) {
    float[] p = {fx * view.getBitmap().getWidth(), fy * view.getBitmap().getHeight()};
    view.getImageMatrix().mapPoints(p);
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, p[0], p[1], 0));
    shadowOf(Looper.getMainLooper()).idle();
  }

  private int pixel(DiffImageView view, float fx, float fy) {
    return pixelBeside(view, fx, fy, 0);
  }

  /**
   * Renders the whole view into a fresh bitmap of its size and reads the pixel dx to the right of
   * the mapped point; dx must keep that point inside the view.
   */
  private int pixelBeside(DiffImageView view, float fx, float fy, int dx) {
    float[] p = {fx * view.getBitmap().getWidth(), fy * view.getBitmap().getHeight()};
    view.getImageMatrix().mapPoints(p);
    Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(shot));
    return shot.getPixel((int) p[0] + dx, (int) p[1]);
  }

  /**
   * Touches at a fixed 5/5 inside the view, since only the action matters to the hint.
   */
  private void touch(View view, int action) {
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
  }

  @Test
  public void hitsScoreMissesCostTheHintShowsAndTheEndScreenOffersTheNextGame() throws Exception {
    start("l1");
    assertEquals(200, activity.leftImage.getBitmap().getWidth());
    assertEquals(200, activity.rightImage.getBitmap().getWidth());
    assertEquals("0 / 2 ", text(ViewIds.diffs_textview));
    // The picture's most common colour is the background, and the texts take the font asset.
    int background = ((ColorDrawable) activity.gameLayout.getBackground()).getColor();
    // A loose check on the channels, because the background only has to follow the picture's
    // dominant colour.
    assertTrue(Color.red(background) > 0xa0 && Color.green(background) < 0x60);
    assertEquals(activity.typeface, ((TextView) activity.findViewById(ViewIds.score_textview)).getTypeface());

    // A miss at the start costs nothing below zero; a hit adds the seconds left.
    tap(activity.leftImage, 0.5f, 0.5f);
    // The score text carries a trailing space, as do the counters checked below.
    assertEquals("0 ", text(ViewIds.score_textview));
    // Seconds left is read just before the hit so the expected score matches: with 59 s left, the
    // score reads "59 ".
    int secondsLeft = (int) (activity.timeLeftMs / 1000);
    assertTrue(secondsLeft > 50);
    // A difference counts on either picture; this hit lands on the right one.
    tap(activity.rightImage, 0.25f, 0.25f);
    assertEquals(secondsLeft + " ", text(ViewIds.score_textview));
    assertEquals("1 / 2 ", text(ViewIds.diffs_textview));
    // The found difference is circled (24 dp round it) on both pictures.
    for (DiffImageView image : new DiffImageView[] {activity.leftImage, activity.rightImage}) {
      // The offset of 24 reaches the drawn ring, where a strongly green, weakly red pixel is
      // expected.
      int marked = pixelBeside(image, 0.25f, 0.25f, 24);
      assertTrue(Color.green(marked) > 0xc0 && Color.red(marked) < 0x40);
    }
    // A found difference counts once.
    tap(activity.leftImage, 0.25f, 0.25f);
    // A repeat tap on d1 counts as a miss and takes 3, so a score of 59 drops to 56.
    assertEquals(secondsLeft - 3 + " ", text(ViewIds.score_textview));

    // Holding the hint dims what lies outside the area of the one difference left; letting go clears it.
    int plain = pixel(activity.leftImage, 0.1f, 0.1f);
    // The point 0.1/0.1 lies far from d2 at 0.75/0.75, so it falls in the dimmed part.
    View hint = activity.findViewById(ViewIds.diffs_hint);
    touch(hint, MotionEvent.ACTION_DOWN);
    assertNotEquals(plain, pixel(activity.leftImage, 0.1f, 0.1f));
    touch(hint, MotionEvent.ACTION_UP);
    assertEquals(plain, pixel(activity.leftImage, 0.1f, 0.1f));

    // Read just before the last hit, as that hit adds the seconds left at that moment.
    int lastSecondsLeft = (int) (activity.timeLeftMs / 1000);
    tap(activity.leftImage, 0.75f, 0.75f);
    assertEquals(View.VISIBLE, activity.findViewById(ViewIds.after_game_layout).getVisibility());
    // The end score sums both hits less the penalty, for example 59 - 3 + 58 = 114. Finding every
    // difference gives the top description and shows the badge.
    assertEquals("Score: " + (secondsLeft - 3 + lastSecondsLeft), text(ViewIds.end_screen_score));
    assertEquals("Perfect!", text(ViewIds.score_description));
    assertEquals(View.VISIBLE, activity.findViewById(ViewIds.score_badge).getVisibility());

    // The next game's first image is previewed; a tap on it starts that level.
    final ImageView next = (ImageView) activity.findViewById(ViewIds.next_game_diff_image);
    // The preview image comes from the server, so its drawable is awaited before the click.
    waitFor(() -> next.getDrawable() != null);
    next.performClick();
    awaitGame();
    // l2 is the level left after l1, with one difference and images 160 wide.
    assertEquals("l2", activity.level.getLevelId());
    assertEquals("0 / 1 ", text(ViewIds.diffs_textview));
    assertEquals(160, activity.leftImage.getBitmap().getWidth());
  }

  @Test
  public void theTimerRunsOutAndPlayAgainRestartsTheLevel() throws Exception {
    // l2 allows 30 s.
    start("l2");
    long left = activity.timeLeftMs;
    // Ten seconds of looper time pass, so from 30000 ms the timer reads "20 ".
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    assertEquals((left - 10000) / 1000 + " ", text(ViewIds.timer_textview));
    // Another 21 seconds passes the 30 s limit with a second to spare, ending the game with
    // nothing found.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
    assertEquals(View.VISIBLE, activity.findViewById(ViewIds.after_game_layout).getVisibility());
    assertEquals("Score: 0", text(ViewIds.end_screen_score));
    assertEquals("Better luck next time.", text(ViewIds.score_description));
    assertEquals(View.GONE, activity.findViewById(ViewIds.score_badge).getVisibility());

    // Play again restarts the same level with a full timer, hence more than 25 s left and no
    // differences found.
    activity.findViewById(ViewIds.play_again_button).performClick();
    awaitGame();
    assertEquals("l2", activity.level.getLevelId());
    assertTrue(activity.timeLeftMs > 25000);
    assertEquals("0 / 1 ", text(ViewIds.diffs_textview));
  }

  @Test
  public void completedLevelsAreKeptAcrossRestarts() throws Exception {
    // No activity is built here. The repository is driven directly and must have loaded the
    // catalog before a level is marked.
    server.serveDiffGames();
    Context context = RuntimeEnvironment.getApplication();
    DiffGameRepository.getInstance(context).awaitLoaded();
    DiffGameRepository.getInstance(context).markLevelDone("l1");
    // Dropping the singleton makes getInstance build a new one, which reads the completed ids back
    // from preferences.
    GameServer.restartRepositories();
    DiffGameRepository repository = DiffGameRepository.getInstance(context);
    assertTrue(repository.awaitLoaded());
    assertFalse(repository.isLevelAvailable("l1"));
    assertEquals("l2", repository.pickRandomLevel().getLevelId());
    repository.markLevelDone("l2");
    // With both levels done there is nothing to pick, so pickRandomLevel gives null.
    assertFalse(repository.hasUnplayedLevels());
    assertNull(repository.pickRandomLevel());

    // Both ids reach the preferences file.
    File file = new File(context.getDataDir(), "shared_prefs/diffGame.xml");
    String stored = "";
    // The preferences file may be written after markLevelDone returns, so it is polled up to 100
    // times at 20 ms, about 2 s. The ids are matched as XML element text.
    for (int i = 0; i < 100 && !stored.contains(">l2<"); i++) {
      Thread.sleep(20);
      stored = file.exists() ? FileUtils.readFile(file.getPath()) : "";
    }
    assertTrue(stored, stored.contains(">l1<") && stored.contains(">l2<"));
  }

  @Test
  public void aCompletedLevelTakenOutOfTheCatalogLeavesTheOthersPlayable() throws Exception {
    // The completed set is seeded under the key the repository reads, including l0, which the
    // served catalog lacks. commit writes it before the repository loads.
    Context context = RuntimeEnvironment.getApplication();
    // Completed ids kept from an earlier catalog, which also held l0.
    context.getSharedPreferences("diffGame", Context.MODE_PRIVATE).edit()
        .putStringSet("ul", new java.util.HashSet<String>(java.util.Arrays.asList("l0", "l1"))).commit();
    server.serveDiffGames();
    DiffGameRepository repository = DiffGameRepository.getInstance(context);
    assertTrue(repository.awaitLoaded());
    // The stale l0 id does not block the pick: l1 stays done and l2 is offered.
    assertEquals("l2", repository.pickRandomLevel().getLevelId());
  }

  @Test
  public void aRecreatedGameGoesOnAndItsEndScreenSharesThroughTheShareSheet() throws Exception {
    start(null);
    // Without a level id the highest priority unplayed level is picked.
    assertEquals("l1", activity.level.getLevelId());
    // Finding d2 gives progress and a score to carry over.
    tap(activity.leftImage, 0.75f, 0.75f);
    String score = text(ViewIds.score_textview);
    // recreate replaces the activity; the level, the found count and the score must all come
    // through to the new instance.
    activity = controller.recreate().get();
    awaitGame();
    assertEquals("l1", activity.level.getLevelId());
    assertEquals("1 / 2 ", text(ViewIds.diffs_textview));
    assertEquals(score, text(ViewIds.score_textview));

    // 61 s of looper time outlasts l1's 60 s, which brings up the end screen.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
    int children = content.getChildCount();
    activity.findViewById(ViewIds.general_share_layout).performClick();
    // The share sheet adds two views to the content frame. Back removes them and only then
    // finishes.
    assertEquals(children + 2, content.getChildCount());

    // Back closes the sheet first, then leaves.
    activity.onBackPressed();
    assertEquals(children, content.getChildCount());
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void aLevelWhoseImagesFailOffersTryAgainAndExit() throws Exception {
    // A catalog whose image files are never served, so loading the level fails; the priority is
    // left out.
    server.serve("diffgames.json", "{\"diffGames\":[{\"levelId\":\"lost\",\"imageUrls\":[\"lost1.png\",\"lost2.png\"],"
        + "\"diffPoints\":[],\"availableTimeInSeconds\":30}],\"_eof\":\"eof\"}");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiffGameActivity.class).putExtra("lvlid", "lost");
    activity = Robolectric.buildActivity(DiffGameActivity.class, intent).setup().get();
    // The dialog comes after the failed downloads, so it is awaited rather than read at once.
    waitFor(() -> ShadowDialog.getLatestDialog() != null);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Try again", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    Button exit = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    assertEquals("Exit", exit.getText().toString());
    // Exit finishes the activity once the looper has run the click.
    exit.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
  }
}
