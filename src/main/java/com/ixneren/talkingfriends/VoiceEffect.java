/*
 * Voice presets: applyTo wraps an AudioSource in the filter chain for the given effect, and
 * scaleFor returns a per-effect float (1.15 for RABBIT, 1.5 for COW, 1.0 otherwise); apply and
 * getScale are instance shortcuts to those two. UNCHANGED has no case and falls to default,
 * returning the original source itself.
 */
package com.ixneren.talkingfriends;

import com.ixneren.common.android.media.AudioSource;
import com.ixneren.common.android.media.ChorusFilter;
import com.ixneren.common.android.media.GainFilter;
import com.ixneren.common.android.media.MuteFilter;
import com.ixneren.common.android.media.SpeedStretchSource;
import com.ixneren.common.android.media.TimeStretchSource;

public enum VoiceEffect {
  UNCHANGED, CHIPMUNK, COW, CAT, RABBIT, ROBOT, BOY, GIRL, MEGAPHONE, ROGER, TINA, MUTE;

  public static AudioSource applyTo(VoiceEffect effetc, AudioSource original) {
    AudioSource p;
    // A null effect makes this switch throw NullPointerException.
    switch (effetc) {
    case CHIPMUNK:
      // The two factors are reciprocals, 2.0 × 0.5 = 1.0, as are those of CAT, BOY and GIRL; COW
      // (0.675), RABBIT (0.84) and TINA (0.9) multiply to less than 1.
      p = new SpeedStretchSource(new TimeStretchSource(original, 2.0f), 0.5f);
      break;
    case ROBOT:
      p = new ChorusFilter(original, 4, 8, 0.9f, 0.8f);
      break;
    case CAT:
      p = new SpeedStretchSource(new TimeStretchSource(original, 1.7f), 0.58823526f);
      break;
    case COW:
      p = new SpeedStretchSource(new TimeStretchSource(original, 0.75f), 0.9f);
      break;
    case RABBIT:
      p = new SpeedStretchSource(new TimeStretchSource(original, 1.4f), 0.6f);
      break;
    case BOY:
      // BOY, GIRL and TINA nest the other way round: the speed stretch is the inner source and the
      // time stretch wraps it.
      p = new TimeStretchSource(new SpeedStretchSource(original, 1.25f), 0.8f);
      break;
    case GIRL:
      p = new TimeStretchSource(new SpeedStretchSource(original, 0.9f), 1.111111111111111f);
      break;
    case TINA:
      p = new TimeStretchSource(new SpeedStretchSource(original, 0.6f), 1.5f);
      break;
    case ROGER:
      p = new TimeStretchSource(new ChorusFilter(original, 4, 8, 0.6f, 0.6f), 0.7f);
      break;
    case MEGAPHONE:
      p = new GainFilter(new ChorusFilter(original, 20, 14, 0.6f, 0.6f), 2.0f);
      break;
    case MUTE:
      p = new MuteFilter(original);
      break;
    default:
      p = original;
      break;
    }
    return p;
  }

  public static float scaleFor(VoiceEffect effect) {
    switch (effect) {
    case RABBIT:
      return 1.15f;
    case COW:
      return 1.5f;
    default:
      return 1.0f;
    }
  }

  public AudioSource apply(AudioSource original) {
    return applyTo(this, original);
  }

  public float getScale() {
    return scaleFor(this);
  }
}
