/*
 * Loads every SoundEffect into the owner's SoundPool off the calling thread, writing each returned
 * id into the owner's soundIds at the effect's ordinal.
 */
package com.ixneren.talkingfriends;

import android.content.Context;

class SoundLoaderThread extends Thread {
  final SoundPlayer owner;

  public SoundLoaderThread(SoundPlayer soundPlayer, Context context) {
    this.owner = soundPlayer;
    this.context = context;
  }
  private Context context;
  @Override
  public void run() {
    for (SoundEffect se : SoundEffect.values()) {
      owner.soundIds[se.ordinal()] = owner.soundPool.load(context, se.getResId(), se.getPriority());
    }
  }
}
