/*
 * Robolectric tests that drive the scene editor with touch events, button clicks and picker
 * results, then check the view's mode and what a pause writes to storage. Before each test, setUp
 * resets shared state through Scenes and runs the launcher once. It then saves a scene and opens
 * the editor on that scene's id under the "did" extra. endProcess tears the state down afterwards.
 * The touch and drag helpers build MotionEvents, awaitMouthRender joins the background mouth
 * render threads and drains the main looper, and pickResult fakes the round trip through a picker
 * screen.
 */
package com.ixneren.talkingfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * The scene editor, started as the launcher starts it: smudge, move, mouth and object placement,
 * undo/redo and the autosave on pause.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawActivityTest {
  /**
   * Scene id saved in setUp and given to the editor; the tests reload the saved scene by this id
   * after a pause.
   */
  private String id;
  /**
   * Kept so tests can call pause, which runs the autosave the assertions read back, and resume.
   */
  private ActivityController<DrawActivity> controller;
  private DrawActivity activity;

  @Before
  public void setUp() throws Exception {
    // The launcher is set up before the scene is saved and the editor started, so the editor opens
    // as it would from the launcher.
    Scenes.newProcess();
    Robolectric.buildActivity(MainActivity.class).setup();
    id = Scenes.save();
    controller = Robolectric.buildActivity(DrawActivity.class,
        new Intent(Scenes.context(), DrawActivity.class).putExtra("did", id)).setup();
    activity = controller.get();
  }
  @After
  public void endProcess() throws Exception {
    Scenes.endProcess();
  }


  /**
   * Sends one single-pointer event at (x, y) with down time and event time both set to now, then
   * recycles it because MotionEvent.obtain hands out pooled objects.
   */
  static void touch(View view, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  /**
   * One down at the start, five moves at the fractions i/5 of the way and an up at the end; e.g.
   * from (100,100) to (160,100) the moves land at x 112, 124, 136, 148 and 160.
   */
  static void drag(View view, float x0, float y0, float x1, float y1) {
    touch(view, MotionEvent.ACTION_DOWN, x0, y0);
    for (int i = 1; i <= 5; i++) {
      touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
    }
    touch(view, MotionEvent.ACTION_UP, x1, y1);
  }

  /** Waits for the mouth render threads to end and hands their results to the view. */
  static void awaitMouthRender() throws InterruptedException {
    // Joins only live threads that are MouthRenderThread instances, waiting up to 60 s for each;
    // the main looper is idled only afterwards, so results the threads posted are then delivered.
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      if (t instanceof MouthRenderThread) {
        t.join(60000);
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Clicks the button that opens a picker for a result, takes the intent it started, and feeds the
   * given data back with RESULT_OK, as if the user had picked on that screen.
   */
  private void pickResult(int viewId, Intent data) {
    activity.findViewById(viewId).performClick();
    ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
  }

  @Test
  public void smudgeWarpsThePhotoAndPauseSavesIt() throws Exception {
    activity.findViewById(R.id.smudge).performClick();
    assertEquals(EditTool.SMUDGE, activity.drawView.getMode());

    DrawView view = activity.drawView;
    // The mouth band sits at the middle of the fitted photo; dragging it down warps the photo.
    drag(view, view.getWidth() / 2f, view.getHeight() * 0.64f, view.getWidth() / 2f, view.getHeight() * 0.8f);
    assertTrue(view.hasUnsavedChanges());
    controller.pause();

    // Pause has written the edited photo. Column 120 is sampled every 4 rows from 200 to 296, and
    // any row whose red channel moved by more than 40 counts as warped.
    Bitmap saved = BitmapFactory.decodeFile(FileStorage.getImagePath(activity, id));
    Bitmap before = Scenes.photo();
    int changed = 0;
    for (int y = 200; y < 300; y += 4) {
      if (Math.abs(android.graphics.Color.red(saved.getPixel(120, y)) - android.graphics.Color.red(before.getPixel(120, y))) > 40) {
        changed++;
      }
    }
    assertTrue(changed > 0);
    // The pause also writes a thumbnail and stores the view's width as the scene width.
    assertTrue(new File(FileStorage.getThumbPath(activity, id)).exists());
    assertEquals(view.getWidth(), FileStorage.loadScene(activity, id).getWidth());
  }

  @Test
  public void aSmudgeOnAPhotoLargerThanTheScreenLeavesTheRestOfItAsItWas() throws Exception {
    // Saves a fresh scene whose photo is the test photo scaled to 960x1280 and opens a second
    // editor on it.
    String large = FileStorage.nextSceneId(activity);
    FileStorage.saveImage(activity, large, Bitmap.createScaledBitmap(Scenes.photo(), 960, 1280, true));
    FileStorage.saveScene(activity, new CharacterConfig(large));
    ActivityController<DrawActivity> editor = Robolectric.buildActivity(DrawActivity.class,
        new Intent(Scenes.context(), DrawActivity.class).putExtra("did", large)).setup();
    DrawView view = editor.get().drawView;
    // Snapshot of the full bitmap taken before the edit; copy makes a separate bitmap that later
    // edits to the view do not touch.
    Bitmap before = view.getFullBitmap().copy(Bitmap.Config.ARGB_8888, false);

    editor.get().findViewById(R.id.smudge).performClick();
    drag(view, view.getWidth() / 2f, view.getHeight() * 0.64f, view.getWidth() / 2f, view.getHeight() * 0.8f);
    editor.pause();

    // The smudge is on the mouth band; the head's top, far from it, keeps its sharp outline.
    Bitmap saved = BitmapFactory.decodeFile(FileStorage.getImagePath(activity, large));
    int changed = 0;
    // Every pixel of the top quarter must keep its red channel within 40; for a bitmap 1280 pixels
    // tall, before.getHeight() / 4 bounds the rows at 0 to 319.
    for (int y = 0; y < before.getHeight() / 4; y++) {
      for (int x = 0; x < before.getWidth(); x++) {
        if (Math.abs(android.graphics.Color.red(saved.getPixel(x, y)) - android.graphics.Color.red(before.getPixel(x, y))) > 40) {
          changed++;
        }
      }
    }
    assertEquals(0, changed);
  }

  @Test
  public void moveDragsTheViewport() throws Exception {
    // Move mode shows the move_active indicator.
    activity.findViewById(R.id.move).performClick();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.move_active).getVisibility());
    float before = FileStorage.loadScene(activity, id).getCenterX();
    // A drag of 60 px to the right; the saved centre X must then be below 110 and differ from the
    // value before by more than 1.
    drag(activity.drawView, 100, 100, 160, 100);
    controller.pause();
    CharacterConfig scene = FileStorage.loadScene(activity, id);
    assertTrue(scene.getScale() > 0);
    assertTrue(scene.getCenterX() < 120 - 10);
    assertNotEquals(before, scene.getCenterX(), 1f);
  }

  @Test
  public void aPickedMouthIsPlacedRenderedAndUndoneForGood() throws Exception {
    // The picker's result gives mouth "man1" under "mn" and teeth code 3 under "tid"; the editor
    // then enters mouth placement and shows the extra toolbar.
    pickResult(R.id.mouth, new Intent().putExtra("mn", "man1").putExtra("tid", 3));
    assertEquals(EditTool.POSITION_MOUTH, activity.drawView.getMode());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_extra).getVisibility());

    // Confirming stores the motion in the document; once the render threads are joined, the view
    // holds mouth bitmaps and the external "mouth" folder holds 11 files.
    activity.findViewById(R.id.extra_ok).performClick();
    assertEquals("man1", activity.document.getMotion().getName());
    assertEquals(3, activity.document.getMotion().getTimeIndex());
    awaitMouthRender();
    assertTrue(activity.drawView.hasMouthBitmaps());
    File mouthDir = new File(activity.getExternalFilesDir(null), "mouth");
    assertEquals(11, mouthDir.list().length);

    // Undo drops both the motion and the rendered mouth images from the view.
    activity.findViewById(R.id.undo).performClick();
    assertNull(activity.document.getMotion());
    assertFalse(activity.drawView.hasMouthBitmaps());

    // Redo renders the mouth again; an undo while that render runs must keep the mouth away.
    activity.findViewById(R.id.redo).performClick();
    assertEquals("man1", activity.document.getMotion().getName());
    // This undo comes before awaitMouthRender, so it lands while the redo's render can still be
    // running.
    activity.findViewById(R.id.undo).performClick();
    awaitMouthRender();
    assertFalse(activity.drawView.hasMouthBitmaps());

    // A last redo must render again, and pause must save the restored motion.
    activity.findViewById(R.id.redo).performClick();
    awaitMouthRender();
    assertTrue(activity.drawView.hasMouthBitmaps());
    controller.pause();
    assertEquals("man1", FileStorage.loadScene(activity, id).getMotion().getName());
  }

  @Test
  public void cancellingAMouthPlacementRemovesTheMouth() throws Exception {
    // Cancelling after a pick returns to MOVE mode and, once the render threads are joined, leaves
    // no mouth images.
    pickResult(R.id.mouth, new Intent().putExtra("mn", "beard1").putExtra("tid", 1));
    activity.findViewById(R.id.extra_cancel).performClick();
    awaitMouthRender();
    assertEquals(EditTool.MOVE, activity.drawView.getMode());
    assertFalse(activity.drawView.hasMouthBitmaps());
  }

  @Test
  public void aPickedObjectIsPlacedMirroredAndUndone() throws Exception {
    // The object "sweat" comes back under the "on" extra; mirroring before OK is saved as a
    // negative X scale.
    pickResult(R.id.object, new Intent().putExtra("on", "sweat"));
    assertEquals(EditTool.POSITION_OBJECT, activity.drawView.getMode());
    activity.findViewById(R.id.object_mirror).performClick();
    activity.findViewById(R.id.extra_ok).performClick();
    controller.pause();
    CharacterConfig scene = FileStorage.loadScene(activity, id);
    assertEquals(1, scene.getObservations().size());
    assertEquals("sweat", scene.getObservations().get(0).getName());
    assertTrue(scene.getObservations().get(0).getScaleX() < 0);

    // Resumed before the undo so that the second pause runs a fresh autosave; undoing the only
    // step disables the undo button.
    controller.resume();
    activity.findViewById(R.id.undo).performClick();
    assertFalse(activity.findViewById(R.id.undo).isEnabled());
    controller.pause();
    assertEquals(0, FileStorage.loadScene(activity, id).getObservations().size());
  }

  @Test
  public void idleAnimationsPlayWithSoundsAndTheSixthInARowEndsTheScreen() throws Exception {
    // Places a mouth, then polls up to 100 times at 20 ms, about 2 s, until the last SoundEffect
    // has a non-zero sound id.
    pickResult(R.id.mouth, new Intent().putExtra("mn", "obama").putExtra("tid", 1));
    activity.findViewById(R.id.extra_ok).performClick();
    awaitMouthRender();
    SoundPlayer sounds = SoundPlayer.getInstance(activity);
    for (int i = 0; i < 100 && sounds.soundIds[SoundEffect.values().length - 1] == 0; i++) {
      Thread.sleep(20);
    }
    // Clears the played-sound history so that only sounds from the idle rounds below count.
    ShadowSoundPool pool = shadowOf(sounds.soundPool);
    pool.clearPlayed();

    // Each round zeroes lastActivityTime so the screen counts as idle, then advances the main
    // looper by 3 s; five such rounds must leave the activity running.
    for (int i = 0; i < 5; i++) {
      activity.lastActivityTime = 0;
      shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
      assertFalse(activity.isFinishing());
    }
    // At least one of these four effects must have played during the five rounds.
    boolean played = false;
    for (SoundEffect effect : new SoundEffect[] {SoundEffect.COUGH, SoundEffect.KISS, SoundEffect.WHISTLE,
        SoundEffect.CLEAR_THROAT}) {
      played |= pool.wasResourcePlayed(effect.getResId());
    }
    assertTrue(played);
    // The sixth idle round in a row must finish the activity.
    activity.lastActivityTime = 0;
    shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void aFailedLoadFinishesWithoutCrashing() {
    // Only create runs, with a "did" that names no saved scene; the activity must already be
    // finishing, and destroy must then complete without throwing.
    ActivityController<DrawActivity> broken = Robolectric.buildActivity(DrawActivity.class,
        new Intent(Scenes.context(), DrawActivity.class).putExtra("did", "missing")).create();
    assertTrue(broken.get().isFinishing());
    broken.destroy();
  }
}
