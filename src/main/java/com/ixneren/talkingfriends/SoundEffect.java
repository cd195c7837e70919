/*
 * Sound clips, each with a raw resource id, a priority used when loading and playing, and a volume
 * applied to both channels; the ordinal is the slot in SoundPlayer's id array.
 */
package com.ixneren.talkingfriends;

public enum SoundEffect {
  COUGH(R.raw.cough, 1, 1.0f),
  KISS(R.raw.kisskiss, 1, 1.0f),
  CLEAR_THROAT(R.raw.clear_throat, 1, 1.0f),
  WHISTLE(R.raw.whistle, 1, 1.0f),
  TALK_TO_ME(R.raw.talk_to_me, 1, 1.0f);
  
  private int resId;
  private int priority;
  private float volume;
  
  private SoundEffect(int resId, int priority, float volume) {
    this.resId = resId;
    this.priority = priority;
    this.volume = volume;
  }
  
  public int getResId() {
    return resId;
  }
  
  public int getPriority() {
    return priority;
  }
  
  public float getVolume() {
    return volume;
  }
}
