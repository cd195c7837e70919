package com.ixneren.talkingfriends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixneren.common.android.RemoteConfigManager;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * Test data: a saved scene made the way the launcher makes one, from a made-up photo.
 */
final class Scenes {
  private Scenes() {}

  private static Object savedConfig;
  private static Object savedFirebase;

  /**
   * The program keeps process-wide state in singletons, which outlive a Robolectric test: each test
   * starts as a new process would, so the launcher's start-up runs again. endProcess() puts back the
   * remote config that the tests of the photo suite, which shares the test process, left.
   */
  static void newProcess() throws Exception {
    savedConfig = setStatic(RemoteConfigManager.class, "instance", null);
    savedFirebase = setStatic(FirebaseRemoteConfig.class, "instance", null);
    setStatic(MainActivity.class, "initialized", false);
    setStatic(AppPrefs.class, "instance", null);
    setStatic(SoundPlayer.class, "instance", null);
  }

  static void endProcess() throws Exception {
    setStatic(RemoteConfigManager.class, "instance", savedConfig);
    setStatic(FirebaseRemoteConfig.class, "instance", savedFirebase);
  }

  private static Object setStatic(Class<?> owner, String name, Object value) throws Exception {
    Field field = owner.getDeclaredField(name);
    field.setAccessible(true);
    Object old = field.get(null);
    field.set(null, value);
    return old;
  }

  static Context context() {
    return RuntimeEnvironment.getApplication();
  }

  /** A 240x320 photo: a skin-coloured face on blue, with a dark mouth band. */
  static Bitmap photo() {
    Bitmap photo = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(photo);
    canvas.drawColor(Color.rgb(40, 80, 200));
    Paint paint = new Paint();
    paint.setColor(Color.rgb(230, 180, 150));
    canvas.drawOval(40, 40, 200, 280, paint);
    paint.setColor(Color.rgb(120, 30, 30));
    canvas.drawRect(90, 200, 150, 215, paint);
    return photo;
  }

  /** Saves a fresh scene for the photo under the next free id and returns the id. */
  static String save() throws Exception {
    String id = FileStorage.nextSceneId(context());
    FileStorage.saveImage(context(), id, photo());
    FileStorage.saveScene(context(), new CharacterConfig(id));
    return id;
  }
}
