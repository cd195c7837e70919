/*
 * Static bridge to native code in the ffmpeginvoker library, which is loaded when the class
 * initializes: a NEON check, a command-line FFmpeg run, and a render that pulls frames from a
 * FrameProvider and polls a CancelRequestor.
 */
package com.ixneren.video.rendering;

import android.content.Context;

/** Class to invoke FFmpeg command line tool. */
public class FfmpegInvoker {

  public static boolean isNeonAvailable() {
    return isNeonSupported() != 0;
  }

  static {
    System.loadLibrary("ffmpeginvoker");
  }

  /**
   * Run ffmpeg.
   *
   * @param context a context
   * @param args ffmpeg command line options
   * @return ffmpeg return value
   */
  public static int runFfmpeg(Context context, String[] args) {
    return run(getLibraryPath(context), args);
  }

  public static int render(
      Context context,
      FrameProvider frameProvider,
      VideoRenderer.CancelRequestor cancelRequestor,
      String outputTempFile) {
    return nativeRender(getLibraryPath(context), frameProvider, cancelRequestor, outputTempFile);
  }

  /**
   * Takes the parent of the app's files directory, so "<app dir>/files" gives "<app
   * dir>/lib/libvideokit.so", and passes that path to the native run and render calls.
   */
  private static String getLibraryPath(Context context) {
    String appDir = context.getFilesDir().getParentFile().getPath();
    return appDir + "/lib/libvideokit.so";
  }

  private static native int isNeonSupported();

  private static native int run(String applibPath, String[] args);

  private static native int nativeRender(
      String applibPath, FrameProvider frameProvider, VideoRenderer.CancelRequestor cancelRequestor,
      String outputTempFile);

}
