/*
 * Unit checks of model rules with no activity started. They cover CharacterConfig's JSON defaults
 * and round trip, RecordedSession through a Parcel, each picker voice's length scaling,
 * Animation2's frame lookup and mirrors, and FileStorage's reuse of scene ids.
 */
package com.ixneren.talkingfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.ixneren.common.IntRange;
import com.ixneren.common.android.media.AudioSource;
import com.ixneren.common.android.media.SilenceSource;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the jobs rest on: the scene file's defaults, the recorded session's trip between
 * screens, the voices' lengths, the animations' timing and the scene ids.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

  @Test
  public void aSceneFileFillsMissingValuesWithDefaults() throws Exception {
    // JSON holding only a motion name and one empty observation; each missing field must read back
    // as its default, e.g. id "unknown", width 100, scale 0, voice "CAT" and observation centre X
    // 0.5.
    CharacterConfig scene = CharacterConfig.fromJson("{\"mo\":{\"nm\":\"red\"},\"obs\":[{}]}");
    assertEquals("unknown", scene.getId());
    assertEquals(100, scene.getWidth());
    assertEquals(0f, scene.getScale(), 0f);
    assertEquals("CAT", scene.getVoiceName());
    assertEquals(TeethTypeValue.NORMAL, scene.getMotion().getTimeIndex());
    assertEquals(0.5f, scene.getObservations().get(0).getCenterX(), 0f);
    assertEquals("", scene.getObservations().get(0).getName());

    // A fresh config written to JSON and parsed back keeps its id and has no motion and no
    // observations.
    CharacterConfig fresh = new CharacterConfig("7");
    CharacterConfig back = CharacterConfig.fromJson(fresh.toJson());
    assertEquals("7", back.getId());
    assertNull(back.getMotion());
    assertEquals(0, back.getObservations().size());
  }

  /** TimedElement's missing "ti" reads as code 1, the normal teeth. */
  private static final class TeethTypeValue {
    static final int NORMAL = 1;
  }

  @Test
  public void aRecordedSessionCrossesToTheReplayIntact() {
    RecordedSession session = new RecordedSession();
    ArrayList<IntRange> ranges = new ArrayList<IntRange>();
    // The first entry's ranges are 0..119 and 400..900; after the trip, a query for 400..900 must
    // still match and one for 120, in the gap, must not.
    ranges.add(new IntRange(0, 119));
    ranges.add(new IntRange(400, 900));
    session.addEntry(900, ranges);
    session.addEntry(300, new ArrayList<IntRange>());

    Parcel parcel = Parcel.obtain();
    session.writeToParcel(parcel, 0);
    // Rewinds the parcel so that createFromParcel reads from the start of what writeToParcel
    // wrote.
    parcel.setDataPosition(0);
    RecordedSession back = RecordedSession.CREATOR.createFromParcel(parcel);
    assertEquals(2, back.getEntries().size());
    assertEquals(900, back.getEntries().get(0).getIndex());
    assertTrue(IntRange.containsRange(back.getEntries().get(0).getItems(), 400, 900));
    assertTrue(!IntRange.containsRange(back.getEntries().get(0).getItems(), 120, 120));
    assertEquals(0, back.getEntries().get(1).getItems().size());
  }

  @Test
  public void thePickersVoicesStretchTheTakeAsTheMouthTimingExpects() {
    VoiceEffect[] picker = {VoiceEffect.COW, VoiceEffect.UNCHANGED, VoiceEffect.RABBIT, VoiceEffect.CAT,
        VoiceEffect.CHIPMUNK, VoiceEffect.ROBOT, VoiceEffect.GIRL, VoiceEffect.BOY, VoiceEffect.MUTE};
    for (VoiceEffect voice : picker) {
      // Each voice is applied to a 1000-long silent source, and its output length must be 1000
      // times the voice's scale within 60; e.g. a scale of 0.5 expects 440 to 560.
      AudioSource played = voice.apply(new SilenceSource(1000));
      int expected = (int) (1000 * voice.getScale());
      assertEquals(voice.name(), expected, played.getAvailable(), 60);
    }
  }

  @Test
  public void animationsLoopOverTheirFramesAndMirrorsShareThem() {
    Animation2 eye = Animation2.findByName("eye1");
    // Time 0 and the full duration both give the first frame, so the lookup wraps round at the
    // end.
    assertEquals(R.drawable.eye1_1, eye.getFrameAtTime(0).getSecond());
    assertEquals(R.drawable.eye1_1, eye.getFrameAtTime(eye.getTotalDuration()).getSecond());
    // A mirror returns its base animation's frame for the same time, and no mirror of a mirror
    // exists.
    Animation2 mirror = Animation2.findByName("eye1_mirror");
    assertTrue(mirror.isMirror());
    assertEquals(eye.getFrameAtTime(1234).getSecond(), mirror.getFrameAtTime(1234).getSecond());
    assertNull(Animation2.findByName("eye1_mirror_mirror"));
  }

  @Test
  public void newScenesTakeTheFirstFreeId() throws Exception {
    // Consecutive saves take consecutive ids; deleting the first frees it, so nextSceneId returns
    // it again.
    String first = Scenes.save();
    String second = Scenes.save();
    assertEquals(Integer.parseInt(first) + 1, Integer.parseInt(second));
    FileStorage.deleteScene(Scenes.context(), first);
    assertEquals(first, FileStorage.nextSceneId(Scenes.context()));
    assertEquals(1, FileStorage.listSceneIds(Scenes.context()).size());
  }
}
