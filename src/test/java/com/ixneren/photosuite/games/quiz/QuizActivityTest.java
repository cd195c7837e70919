/*
 * Exercises the quiz screen against the quiz catalog served by the rule. It covers marking and
 * scoring of answers, the end screen with its next-quiz preview, a preset answer passed in the
 * intent, sharing and invites, closing on a quiz without questions, retrying a failed question
 * image, and the repository's cleanup of cached images. Most tests go through start, which serves
 * the catalog, builds the activity from an intent and waits for the first question's answers and
 * image. Timing rests on idling the main looper, since answer checks and the moves to the next
 * question or the end screen happen as looper time passes.
 */
package com.ixneren.photosuite.games.quiz;

import static com.ixneren.TestUtil.png;
import static com.ixneren.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixneren.photosuite.colors.ViewIds;
import com.ixneren.photosuite.games.GameServer;
import com.ixneren.photosuite.games.QuizRepository;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuizActivityTest {
  /**
   * The backgrounds the answer views take once marked right or wrong.
   */
  private static final int CORRECT = 0xFF43A047;
  private static final int WRONG = 0xFFE53935;

  @Rule
  public final GameServer server = new GameServer();
  private QuizActivity activity;

  /**
   * Serves the catalog before building, because the activity loads the quiz when it is created.
   */
  private void start(Intent intent) throws Exception {
    server.serveQuizzes();
    activity = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
    awaitAnswers();
  }

  private Intent intent(String quizId) {
    return new Intent(RuntimeEnvironment.getApplication(), QuizActivity.class).putExtra("qid", quizId);
  }

  /**
   * A question counts as ready once the first answer view shows and the question image has a
   * bitmap.
   */
  private void awaitAnswers() throws Exception {
    waitFor(() -> activity.answerViews[0].getVisibility() == View.VISIBLE && activity.quizImage.getBitmap() != null);
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  /**
   * Answers are placed across the views in varying order, so tests find them by text; a missing
   * answer fails the test.
   */
  private int indexOf(TextView[] views, String answer) {
    for (int i = 0; i < views.length; i++) {
      if (views[i].getText().toString().equals(answer)) {
        return i;
      }
    }
    throw new AssertionError(answer + " is not offered");
  }

  /**
   * Valid only once the view has a colour background, as the cast fails otherwise.
   */
  private int background(TextView view) {
    return ((ColorDrawable) view.getBackground()).getColor();
  }

  private void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  @Test
  public void rightAndWrongAnswersAreMarkedAndScoredAndTheNextQuizOpensWithTheTappedAnswer() throws Exception {
    start(intent("q1"));
    // The native ad placeholder came through its listener.
    assertEquals(1, activity.adContainer.getChildCount());
    assertEquals(View.VISIBLE, activity.adContainer.getVisibility());
    assertEquals("Animals", ((TextView) activity.findViewById(ViewIds.main_quiz).findViewById(ViewIds.quiz_title)).getText().toString());
    Set<String> offered = new HashSet<>();
    for (TextView answer : activity.answerViews) {
      offered.add(answer.getText().toString());
    }
    assertTrue(offered.contains("Fox"));
    // Fox is offered, and every other option is one of the first question's wrong answers.
    assertTrue(Arrays.asList("Cat", "Dog", "Cow").containsAll(offered.stream().filter(a -> !a.equals("Fox")).toList()));

    // The answer's picture, revealed after an answer, loads beside the question's.
    waitFor(() -> activity.loadedBitmap != null);
    // Waiting for the answer image first ensures the reveal after the tap has something to show.
    TextView right = activity.answerViews[indexOf(activity.answerViews, "Fox")];
    right.performClick();
    assertEquals(CORRECT, background(right));
    // 800 ms lets the screen move on to the second question, Duck among Owl and Hen.
    idle(800);
    awaitAnswers();

    TextView wrong = activity.answerViews[indexOf(activity.answerViews, "Owl")];
    wrong.performClick();
    assertEquals(WRONG, background(wrong));
    // 900 ms after the last answer brings the end screen; one right out of two gives 1/2.
    idle(900);

    assertEquals(View.VISIBLE, activity.findViewById(ViewIds.after_quiz).getVisibility());
    assertEquals("Score: 1/2", text(ViewIds.score));
    assertEquals("Not bad.", text(ViewIds.score_description));
    assertEquals(View.GONE, activity.findViewById(ViewIds.score_badge).getVisibility());

    // The next quiz (the one left, as the empty quiz is filtered out) is offered with its image.
    View next = activity.findViewById(ViewIds.next_quiz);
    assertEquals(View.VISIBLE, next.getVisibility());
    assertEquals("Fruit", ((TextView) next.findViewById(ViewIds.quiz_title)).getText().toString());
    // The preview's question image must load before its answers are tapped.
    waitFor(() -> activity.nextQuizImage.getBitmap() != null);
    TextView[] nextAnswers = {next.findViewById(ViewIds.quiz_answer_0), next.findViewById(ViewIds.quiz_answer_1),
        next.findViewById(ViewIds.quiz_answer_2)};
    int apple = indexOf(nextAnswers, "Apple");
    // Tapping an answer in the preview opens q2 with that answer already chosen, at the same
    // index.
    nextAnswers[apple].performClick();
    assertEquals("q2", activity.quiz.getQuizId());
    assertEquals("Apple", activity.answerViews[apple].getText().toString());
    // The mark may come after the quiz loads, so the background is polled up to 100 times at 50 ms
    // until it is a colour.
    for (int i = 0; i < 100 && !(activity.answerViews[apple].getBackground() instanceof ColorDrawable); i++) {
      idle(50);
    }
    assertEquals(CORRECT, background(activity.answerViews[apple]));
    idle(800);
    assertEquals("Score: 1/1", text(ViewIds.score));
    assertEquals("Perfect!", text(ViewIds.score_description));
    assertEquals(View.VISIBLE, activity.findViewById(ViewIds.score_badge).getVisibility());

    // Both finished quizzes are recorded under "ul" in the "quiz" preferences.
    Set<String> done = RuntimeEnvironment.getApplication().getSharedPreferences("quiz", Context.MODE_PRIVATE).getStringSet("ul", null);
    assertEquals(new HashSet<>(Arrays.asList("q1", "q2")), done);
  }

  @Test
  public void aPresetAnswerIsCheckedAndTheEndScreenSharesThroughTheShareSheetAndInvites() throws Exception {
    // Registers the two packages so the invite options for them can be shown.
    for (String app : new String[] {"com.google.android.gm", "com.facebook.katana"}) {
      PackageInfo info = new PackageInfo();
      info.packageName = app;
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
    // "ans" fixes the answer order and "sa" selects index 0, Plum, so the quiz checks a wrong
    // answer without any tap.
    start(intent("q2").putExtra("ans", new String[] {"Plum", "Apple", "Pear"}).putExtra("sa", 0));
    assertEquals("Plum", activity.answerViews[0].getText().toString());
    // 300 ms of looper time is enough for the preset answer to be marked.
    idle(300);
    assertEquals(WRONG, background(activity.answerViews[0]));
    idle(900);
    assertEquals("Score: 0/1", text(ViewIds.score));
    assertEquals("Better luck next time.", text(ViewIds.score_description));

    ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
    int children = content.getChildCount();
    activity.findViewById(ViewIds.general_share_layout).performClick();
    // The sheet adds two views; back takes them off and leaves the activity running.
    assertEquals(children + 2, content.getChildCount());
    activity.onBackPressed();
    assertEquals(children, content.getChildCount());
    assertTrue(!activity.isFinishing());

    // With the mail app there, a Google invite carries the score and the quiz's link; its result
    // tells how many were invited.
    activity.findViewById(ViewIds.google_invite_layout).performClick();
    ShadowActivity.IntentForResult invite = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals("I scored 0/1 in the quiz Fruit. Can you beat me?", invite.intent.getStringExtra("message"));
    assertEquals("q2", ((Uri) invite.intent.getParcelableExtra("deepLink")).getQueryParameter("quizId"));
    // The result's ids array has two entries, so the toast counts 2 friends.
    shadowOf(activity).receiveResult(invite.intent, Activity.RESULT_OK,
        new Intent().putExtra("ids", new String[] {"a", "b"}));
    assertEquals("Sent to 2 friends", ShadowToast.getTextOfLatestToast());
    assertEquals(View.VISIBLE, activity.findViewById(ViewIds.fb_invite_layout).getVisibility());
  }

  @Test
  public void anUnknownQuizClosesTheScreen() throws Exception {
    server.serveQuizzes();
    activity = Robolectric.buildActivity(QuizActivity.class, intent("empty")).setup().get();
    // The quiz id is in the catalog but has no questions, and the activity finishes during setup.
    assertTrue(activity.isFinishing());
  }

  @Test
  public void imagesOfCompletedQuizzesAreCleanedUpOnceTwoHoursOld() throws Exception {
    server.serveQuizzes();
    Context context = RuntimeEnvironment.getApplication();
    QuizRepository repository = QuizRepository.getInstance(context);
    // Waits for the catalog so the repository knows which images belong to which quiz.
    assertTrue(repository.awaitLoaded());
    repository.markLevelDone("q2");
    QuizImageCache cache = new QuizImageCache(context);
    // 3 * 3600 * 1000 is 10,800,000 ms, three hours, which is past the two-hour limit.
    long threeHoursAgo = System.currentTimeMillis() - 3 * 3600 * 1000;
    File doneOld = place(cache.getImagePath("q2/1.png"), threeHoursAgo);
    File doneNew = place(cache.getImagePath("q2/1a.png"), System.currentTimeMillis());
    File openOld = place(cache.getImagePath("q1/1.png"), threeHoursAgo);

    // Only the old file of the completed q2 is removed; the recent q2 file and the old file of the
    // open q1 remain.
    repository.cleanupOldFiles(context);
    assertFalse(doneOld.exists());
    assertTrue(doneNew.exists());
    assertTrue(openOld.exists());
  }

  /**
   * Creates an empty file with the given modification time. The file must not already exist, since
   * createNewFile has to return true.
   */
  private static File place(String path, long lastModified) throws Exception {
    File file = new File(path);
    file.getParentFile().mkdirs();
    assertTrue(file.createNewFile());
    assertTrue(file.setLastModified(lastModified));
    return file;
  }

  @Test
  public void aQuestionWhoseImageFailsIsLoadedAgainOnATap() throws Exception {
    // A catalog for a quiz whose images are not served yet, so the first load fails.
    server.serve("quizzes.json", "{\"quizzes\":[{\"quizId\":\"late\",\"title\":{\"en\":\"Late\"},\"questions\":["
        + "{\"imageUrl\":\"late.png\",\"wrongAnswers\":[\"A\",\"B\"],\"correctAnswer\":{\"text\":\"C\",\"imageUrl\":\"late2.png\"}}]}],"
        + "\"_eof\":\"eof\"}");
    activity = Robolectric.buildActivity(QuizActivity.class, intent("late")).setup().get();
    // A failed load makes the question image clickable and leaves the answers hidden.
    waitFor(() -> activity.quizImage.isClickable());
    assertEquals(View.INVISIBLE, activity.answerViews[0].getVisibility());

    // Serving the images now lets the retry succeed.
    server.serve("late.png", png(120, 90, 0xff808000));
    server.serve("late2.png", png(120, 90, 0xff008080));
    activity.quizImage.performClick();
    awaitAnswers();
    activity.answerViews[indexOf(activity.answerViews, "C")].performClick();
    assertEquals(CORRECT, background(activity.answerViews[indexOf(activity.answerViews, "C")]));
  }
}
