/*
 * Robolectric tests of ReplayActivity over a prepared scene. setUp binds the video rendering
 * service and saves a 240x320 scene with a man1 mouth at (120, 207). It then caches a red FLAT and
 * a green A mouth image and writes one 1 s take whose first half is silent, with a matching
 * RecordedSession. start opens the replay with the scene id under "did" and the session under
 * "rs". The tests draw frames at chosen times, drive the play and stop buttons, and export to MP4.
 */
package com.ixneren.talkingfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.ixneren.common.IntRange;
import com.ixneren.common.android.media.AudioUtils;
import com.ixneren.talkingfriends.mouth.Viseme;
import com.ixneren.video.rendering.VideoRenderingService;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The replay of a recorded session over a scene with a mouth, and its export to MP4.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplayTest {
  private String id;
  private RecordedSession session;

  /**
   * A 40x20 single-colour bitmap saved as a cached mouth image, so the colour at the mouth point
   * shows which shape was drawn.
   */
  static Bitmap solid(int color) {
    Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
    b.eraseColor(color);
    return b;
  }

  @Before
  public void setUp() throws Exception {
    // The host's part: binding delivers the rendering service's binder, as Android does.
    VideoRenderingService service = Robolectric.buildService(VideoRenderingService.class).create().get();
    shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
        new ComponentName(Scenes.context(), VideoRenderingService.class), service.onBind(new Intent()));
    Scenes.newProcess();
    Robolectric.buildActivity(MainActivity.class).setup();
    id = Scenes.save();
    // The scene's mouth sits on the photo's mouth band, with one closed and one open shape cached.
    CharacterConfig scene = FileStorage.loadScene(Scenes.context(), id);
    JSONObject json = new JSONObject(scene.toJson());
    // Size 240x320, centre (120,160) and scale 1, matching the 240x320 frame the tests draw into.
    json.put("w", 240).put("h", 320).put("cx", 120).put("cy", 160).put("sc", 1);
    json.put("mo", new JSONObject().put("nm", "man1").put("cx", 120).put("cy", 207));
    FileStorage.saveScene(Scenes.context(), CharacterConfig.fromJson(json.toString()));
    // Clears the mouth cache first, so that only the red FLAT and green A images are stored.
    FileStorage.clearMouthCache(Scenes.context());
    FileStorage.saveMouthBitmap(Scenes.context(), Viseme.FLAT, solid(Color.RED));
    FileStorage.saveMouthBitmap(Scenes.context(), Viseme.A, solid(Color.GREEN));

    // One take of 1 s: silent in its first half.
    int rate = AudioUtils.getSampleRate();
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(
        FileStorage.getRecordingPath(Scenes.context(), 1)))) {
      for (int i = 0; i < rate; i++) {
        // 16-bit samples: zeros for the first rate / 2, then a square wave of 10 samples at +8000
        // and 10 at -8000.
        out.writeShort(i < rate / 2 ? 0 : (i % 20 < 10 ? 8000 : -8000));
      }
    }
    ArrayList<IntRange> silent = new ArrayList<IntRange>();
    // The entry with index 1000 marks 0..499 as silent, matching the silent half of the take.
    silent.add(new IntRange(0, 499));
    session = new RecordedSession();
    session.addEntry(1000, silent);
  }
  @After
  public void endProcess() throws Exception {
    Scenes.endProcess();
  }


  private ActivityController<ReplayActivity> start() {
    return Robolectric.buildActivity(ReplayActivity.class,
        new Intent(Scenes.context(), ReplayActivity.class).putExtra("did", id).putExtra("rs", session))
        .setup();
  }

  @Test
  public void theMouthOpensOnlyWhileTheTakeTalks() {
    ReplayActivity activity = start().get();
    // A renderer built from the activity's drawing, segments and bitmaps, used to draw a 240x320
    // frame at a chosen time.
    FriendRenderer renderer = new FriendRenderer(activity, activity.drawing, 240, 320,
        activity.segments, activity.bitmaps);
    Bitmap frame = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
    // The take starts at 1900 ms, as in the audio: its first 500 ms are silent, the rest talks.
    renderer.draw(new Canvas(frame), 2100);
    // At 2100 the take is 200 ms in, inside its silent half, so the red closed mouth shows; at
    // 2700 it is 800 ms in and talking, so the green open one shows; at 500 the take has not
    // begun, so the mouth is closed.
    assertEquals(Color.RED, frame.getPixel(120, 207));
    renderer.draw(new Canvas(frame), 2700);
    assertEquals(Color.GREEN, frame.getPixel(120, 207));
    renderer.draw(new Canvas(frame), 500);
    assertEquals(Color.RED, frame.getPixel(120, 207));
  }

  @Test
  public void playAndStopDriveTheButtons() {
    ActivityController<ReplayActivity> controller = start();
    ReplayActivity activity = controller.get();
    View play = activity.findViewById(R.id.play);
    View stop = activity.findViewById(R.id.stop);
    // Stop stays hidden until play is pressed; stopping brings play back, and a pause and resume
    // during playback also leaves the play button showing.
    assertEquals(View.GONE, stop.getVisibility());
    play.performClick();
    assertTrue(activity.playing);
    assertEquals(View.VISIBLE, stop.getVisibility());
    stop.performClick();
    assertEquals(View.VISIBLE, play.getVisibility());
    play.performClick();
    controller.pause().resume();
    assertEquals(View.VISIBLE, play.getVisibility());
  }

  @Test
  public void shareRendersTheReplayToMp4AndOpensTheShareSheet() throws Exception {
    // Turns on the UHD recorder preference before the replay starts.
    AppPrefs.getInstance(Scenes.context()).setUhdMediaRecorder(true);

    ReplayActivity activity = start().get();
    shadowOf(Looper.getMainLooper()).idle();
    activity.findViewById(R.id.share).performClick();
    // Polls up to 600 times at 100 ms, about a minute, idling the main looper each time so posted
    // results arrive, until videoReady is set.
    for (int i = 0; i < 600 && !activity.videoReady; i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    assertTrue(activity.videoReady);
    // The video URI must point at a non-empty file whose name ends in .mp4.
    File video = new File(activity.videoUri.getPath());
    assertTrue(video.length() > 0);
    assertTrue(video.getName().endsWith(".mp4"));
    // The share panel is open: back closes it first, and only then the screen.
    activity.onBackPressed();
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }
}
