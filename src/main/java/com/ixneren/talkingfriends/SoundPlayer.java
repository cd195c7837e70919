/*
 * Lazily created singleton around a SoundPool of four streams on the music stream; the constructor
 * starts a background load, and playSound skips any effect whose id is still zero.
 */
package com.ixneren.talkingfriends;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundPlayer {

  SoundPool soundPool;
  int soundIds[];
  
  private static SoundPlayer instance = null;
  
  private SoundPlayer(Context context) {
    soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    soundIds = new int[SoundEffect.values().length];
    
    new SoundLoaderThread(this, context).start();

  }
  
  public static SoundPlayer getInstance(Context context) {
    if (instance == null) {
      // The application context keeps the long-lived instance from holding on to the calling
      // activity.
      instance = new SoundPlayer(context.getApplicationContext());
    }
    
    return instance;
  }
  
  public void playSound(SoundEffect sound) {
    // a zero id means the sound has not been loaded yet
    if (soundIds[sound.ordinal()] > 0) {
      soundPool.play(soundIds[sound.ordinal()], sound.getVolume(), sound.getVolume(), sound.getPriority(), 0, 1.0f);
    }
  }
  
}
