/*
 * Loads a fixed list of sound resources into a SoundPool on a background thread and plays them by
 * resource id. The loader records each resource id with the id returned by SoundPool.load in a
 * concurrent map, which play reads from the caller's thread. A play call before its resource is
 * recorded does nothing. release frees the pool and nulls it, after which play returns at once.
 */
package com.ixneren.common.android.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Process;

import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class SoundManager {
  static final String TAG = SoundManager.class.getSimpleName();
  
  SoundPool soundPool;
  Map<Integer, Integer> streamIds = new ConcurrentHashMap<Integer, Integer>();
  final int[] soundIds;
  
  public SoundManager(Context context, int[] soundIds, int maxStreams){
    this.soundIds = soundIds;
    soundPool = new SoundPool(maxStreams, AudioManager.STREAM_MUSIC, 0);
    loadSounds(context);
  }
  
  private void loadSounds(final Context context){
    Thread thread = new Thread("load-sounds"){
      @Override
      public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
        try {
          if (soundPool == null) {
            Logger2.logError2(TAG, "null sound pool while trying to load");
            return;
          }
          
          for (int i=0;i<soundIds.length;i++) {
            int resourceId = soundIds[i];
            // Entries of 0 are skipped and never get a mapping.
            if (resourceId != 0) {
              int streamId = soundPool.load(context, resourceId, 1);
              streamIds.put(resourceId, Integer.valueOf(streamId));
            }
          }
        } catch (Throwable e) {
          Logger.getSink().logError(e);
          Logger2.logError(TAG, "error ", e);
        }
      }
    };
    thread.start();
  }
  
  public void play(int resourceId){
    if (soundPool == null) {
      return;
    }
    Integer streamId = streamIds.get(resourceId);
    if (streamId != null) {
      // Plays at half volume on both channels, priority 1, no looping, normal rate.
      soundPool.play(streamId, 0.5f, 0.5f, 1, 0, 1.0f);
    }
  }
  
  public void release(){
    if (soundPool != null) {
      soundPool.release();
      soundPool = null;
    }
  }

}
