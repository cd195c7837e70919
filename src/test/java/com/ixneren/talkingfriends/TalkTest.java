/*
 * Drives push-to-talk on the drawing screen from the microphone through to the replay screen. A
 * fake AudioRecord source hands out a square wave at the shared level, and talk() holds the button
 * while both wall time and the main looper advance. Each test turns record mode on from the menu,
 * talks, turns it off, and then reads the RecordedSession handed to the replay. In each entry of
 * that session, the index spans a take and the items hold the take's silent ranges.
 */
package com.ixneren.talkingfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ixneren.common.IntRange;
import com.ixneren.common.android.media.AudioUtils;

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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowActivity;

/**
 * Push-to-talk: the microphone (Robolectric's AudioRecord) records a take, the voice effect plays it
 * back, and in record mode the take and its silent stretches go to the replay screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TalkTest {
  /** Amplitude the microphone hands out; 0 is silence. */
  static volatile short level;
  private ActivityController<DrawActivity> controller;
  private DrawActivity activity;

  @Before
  public void setUp() throws Exception {
    // Samples alternate between level and -level, so the wave's amplitude is level. Each read
    // sleeps for the samples' playing time, size*1000/rate ms, so 800 samples at a rate of 8000
    // wait 100 ms and recording keeps pace with the wall clock.
    ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
        for (int i = 0; i < size; i++) {
          data[offset + i] = (short) (i % 2 == 0 ? level : -level);
        }
        sleep(size * 1000L / AudioUtils.getSampleRate());
        return size;
      }
    });
    // The process reset comes first so that building MainActivity runs the launcher's start-up
    // again before the scene is saved and DrawActivity opens on its id.
    Scenes.newProcess();
    Robolectric.buildActivity(MainActivity.class).setup();
    String id = Scenes.save();
    controller = Robolectric.buildActivity(DrawActivity.class,
        new Intent(Scenes.context(), DrawActivity.class).putExtra("did", id)).setup();
    activity = controller.get();
  }

  @After
  public void tearDown() throws Exception {
    ShadowAudioRecord.clearSource();
    Scenes.endProcess();
  }

  static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      // Restores the interrupt flag that Thread.sleep cleared, so the caller can still see it.
      Thread.currentThread().interrupt();
    }
  }

  /** Holds the button for about ms milliseconds of wall time, talking at the given level. */
  private void talk(short talkLevel, int ms) {
    View button = activity.findViewById(R.id.draw_push_to_talk);
    // The level is set before the press because the recording may read it, through the volatile
    // field, from another thread as soon as the button is down.
    level = talkLevel;
    DrawActivityTest.touch(button, MotionEvent.ACTION_DOWN, 10, 10);
    // Each step sleeps 30 ms and idles the paused main looper by as much, so posted work keeps up
    // with the real capture; ms is rounded up to whole steps, and 1500 gives 50 of them.
    for (int t = 0; t < ms; t += 30) {
      sleep(30);
      shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.MILLISECONDS);
    }
    DrawActivityTest.touch(button, MotionEvent.ACTION_UP, 10, 10);
  }

  @Test
  public void aTakeIsRecordedPlayedThroughTheVoiceAndHandedToTheReplay() throws Exception {
    shadowOf(activity).clickMenuItem(R.id.menu_record);
    assertEquals(View.VISIBLE, activity.findViewById(R.id.recording).getVisibility());

    talk((short) 20000, 1500);
    assertFalse(activity.recording);
    assertNotNull(activity.player);
    File take = new File(FileStorage.getRecordingPath(activity, 1));
    assertTrue(take.length() > 0);

    shadowOf(activity).clickMenuItem(R.id.menu_record);
    ShadowActivity.IntentForResult replay = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(102, replay.requestCode);
    RecordedSession session = replay.intent.getParcelableExtra("rs");
    assertEquals(1, session.getEntries().size());
    IndexedItems entry = session.getEntries().get(0);
    // A loud take is talking nearly throughout: the silent stretches are short.
    int silent = 0;
    // Probes every 40 ms for a silent range that holds that moment; an index of 1500 gives 38
    // probes, and the test needs fewer than 1500/40/2 = 18 silent ones.
    for (int t = 0; t < entry.getIndex(); t += 40) {
      silent += IntRange.containsRange(entry.getItems(), t, t) ? 1 : 0;
    }
    assertTrue(entry.getIndex() > 1000);
    assertTrue(silent < entry.getIndex() / 40 / 2);
  }

  @Test
  public void aTakeRecordedBeforeAPauseStillGoesToTheReplay() throws Exception {
    shadowOf(activity).clickMenuItem(R.id.menu_record);
    talk((short) 20000, 600);
    // Pausing and resuming between the take and leaving record mode must not lose the take.
    controller.pause().resume();
    shadowOf(activity).clickMenuItem(R.id.menu_record);
    RecordedSession session = shadowOf(activity).getNextStartedActivityForResult().intent
        .getParcelableExtra("rs");
    assertEquals(1, session.getEntries().size());
  }

  @Test
  public void aQuietTakeCountsAsSilence() throws Exception {
    shadowOf(activity).clickMenuItem(R.id.menu_record);
    talk((short) 0, 1200);
    shadowOf(activity).clickMenuItem(R.id.menu_record);
    RecordedSession session = shadowOf(activity).getNextStartedActivityForResult().intent
        .getParcelableExtra("rs");
    IndexedItems entry = session.getEntries().get(0);
    // At level 0 the whole take is one silent range, reaching from time 0 to index - 1.
    assertEquals(1, entry.getItems().size());
    assertTrue(IntRange.containsRange(entry.getItems(), 0, 0));
    assertTrue(IntRange.containsRange(entry.getItems(), entry.getIndex() - 1, entry.getIndex() - 1));
  }
}
