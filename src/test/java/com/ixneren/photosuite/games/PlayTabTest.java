/*
 * Drives the games tab end to end against the local catalog server. The launcher activity is built
 * from the package's launch intent, its second tab is selected, and clicks on the two game cells
 * are checked to start the game screens for the top-priority entries of each catalog. Each started
 * intent is then built into its own activity, and the test waits for the server's images or
 * answers to arrive before checking what was loaded.
 */
package com.ixneren.photosuite.games;

import static com.ixneren.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.photosuite.colors.ViewIds;
import com.ixneren.photosuite.editor.EditorActivity;
import com.ixneren.photosuite.games.diffgame.DiffGameActivity;
import com.ixneren.photosuite.games.diffgame.DiffImageView;
import com.ixneren.photosuite.games.quiz.QuizActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Gives the tab a fixed 360 by 640 dp screen to lay its cells out on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PlayTabTest {
  @Rule
  public final GameServer server = new GameServer();

  @Before
  public void setUp() throws Exception {
    // Both catalogs are served before each test, after the rule has pointed the remote config at
    // the server.
    server.serveDiffGames();
    server.serveQuizzes();
  }

  /**
   * Depth-first search for the first TextView whose text equals the title, returning that view or
   * its nearest clickable ancestor; it returns null when no text matches. The upward walk has no
   * other stop, so the title must sit inside a clickable view.
   */
  private static View cellTitled(View view, String title) {
    if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
      while (!view.isClickable()) {
        view = (View) view.getParent();
      }
      return view;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = cellTitled(((ViewGroup) view).getChildAt(i), title);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  @Test
  public void thePlayTabOpensBothGamesOnTheServersCatalogs() throws Exception {
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    EditorActivity launcher = Robolectric.buildActivity(EditorActivity.class, launch).setup().get();
    // Index 1 is the second tab. Idling the main looper lets its content attach before the search.
    launcher.getTabLayout().getTabAt(1).select();
    shadowOf(Looper.getMainLooper()).idle();
    ShadowActivity shadow = shadowOf(launcher);
    View decor = launcher.getWindow().getDecorView();

    cellTitled(decor, "Spot the difference").performClick();
    Intent diffGame = shadow.getNextStartedActivity();
    assertEquals(DiffGameActivity.class.getName(), diffGame.getComponent().getClassName());
    // l1 is chosen over l2 because its priority is 5 against 1.
    assertEquals("l1", diffGame.getStringExtra("lvlid"));
    // The highest priority level not played yet, its images from the server.
    DiffGameActivity game = Robolectric.buildActivity(DiffGameActivity.class, diffGame).setup().get();
    final DiffImageView image = (DiffImageView) game.findViewById(ViewIds.image1);
    waitFor(() -> image.getBitmap() != null);
    // 200 is the width of l1's images, so the bitmap came from the server's l1 entry.
    assertEquals(200, image.getBitmap().getWidth());
    assertEquals("0 / 2 ", ((TextView) game.findViewById(ViewIds.diffs_textview)).getText().toString());

    cellTitled(decor, "Picture quiz").performClick();
    Intent quiz = shadow.getNextStartedActivity();
    assertEquals(QuizActivity.class.getName(), quiz.getComponent().getClassName());
    // q1, at priority 2, is opened rather than the priority 9 quiz, which has no questions.
    assertEquals("q1", quiz.getStringExtra("qid"));
    View card = Robolectric.buildActivity(QuizActivity.class, quiz).setup().get().findViewById(ViewIds.main_quiz);
    final View answer = card.findViewById(ViewIds.quiz_answer_0);
    // The answers appear only once the question has loaded, so the title is read after this wait.
    waitFor(() -> answer.getVisibility() == View.VISIBLE);
    assertEquals("Animals", ((TextView) card.findViewById(ViewIds.quiz_title)).getText().toString());
  }
}
