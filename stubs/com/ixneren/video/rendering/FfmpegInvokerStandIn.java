// Stand-in for the native video library ffmpeginvoker, which can't be had here; only the members the project calls.
package com.ixneren.video.rendering;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native library "ffmpeginvoker" (and libvideokit.so), which can't be had here.
 * It is a Robolectric shadow of {@link FfmpegInvoker}, registered in robolectric.properties, so
 * that the native methods run on the JVM: the ffmpeg command lines go to the machine's ffmpeg
 * (Debian's package "ffmpeg"), and the frames of a render are piped into it. As the native library
 * did, it leaves the command line in VIDEOKIT_CMDLINE and the ffmpeg output of a failure in
 * VIDEOKIT_ERROR, in this process's environment (which needs
 * --add-opens java.base/java.util=ALL-UNNAMED; without it both stay unset).
 */
@Implements(FfmpegInvoker.class)
public class FfmpegInvokerStandIn {

  @Implementation
  protected static void __staticInitializer__() {
    // no native library to load
  }

  /** NEON is the SIMD unit of Arm processors. */
  @Implementation
  protected static int isNeonSupported() {
    String arch = System.getProperty("os.arch");
    return arch.startsWith("aarch64") || arch.startsWith("arm") ? 1 : 0;
  }

  /** Runs the command line (args[0] is "ffmpeg") and returns ffmpeg's exit code. */
  @Implementation
  protected static int run(String applibPath, String[] args) {
    return runFfmpeg(Arrays.asList(args), null, null, null);
  }

  /**
   * Encodes the frames at 0, 1/fps, 2/fps... seconds until the provider gives null, as H.264 where
   * NEON is (as the muxing expects) and MPEG-4 Visual elsewhere, into an MP4 file. Returns 0 when
   * done, -2 when cancelled and -1 on error.
   */
  @Implementation
  protected static int nativeRender(String applibPath, FrameProvider frameProvider,
      VideoRenderer.CancelRequestor cancelRequestor, String outputTempFile) {
    int width = frameProvider.getFrameWidth();
    int height = frameProvider.getFrameHeight();
    int fps = frameProvider.getFramesPerSecond();
    List<String> cmdline = Arrays.asList("ffmpeg", "-y", "-f", "rawvideo", "-pix_fmt", "bgra",
        "-s", width + "x" + height, "-r", String.valueOf(fps), "-i", "-",
        "-vcodec", isNeonSupported() != 0 ? "libx264" : "mpeg4",
        "-b:v", String.valueOf(frameProvider.getBitRate()), "-pix_fmt", "yuv420p",
        "-f", "mp4", outputTempFile);
    return runFfmpeg(cmdline, frameProvider, cancelRequestor, outputTempFile);
  }

  private static int runFfmpeg(List<String> cmdline, FrameProvider frameProvider,
      VideoRenderer.CancelRequestor cancelRequestor, String outputFile) {
    setenv("VIDEOKIT_CMDLINE", String.join(" ", cmdline));
    setenv("VIDEOKIT_ERROR", null);
    File log = null;
    Process process = null;
    try {
      log = File.createTempFile("ffmpeg", ".log");
      process = new ProcessBuilder(cmdline).redirectErrorStream(true)
          .redirectOutput(ProcessBuilder.Redirect.to(log)).start();
      boolean cancelled;
      try (OutputStream in = process.getOutputStream()) {
        cancelled = frameProvider != null && !writeFrames(frameProvider, cancelRequestor, in);
      }
      if (cancelled) {
        process.destroy();
        process.waitFor();
        new File(outputFile).delete();
        return -2;
      }
      int exitCode = process.waitFor();
      if (exitCode != 0) {
        setenv("VIDEOKIT_ERROR", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
      }
      return frameProvider != null && exitCode != 0 ? -1 : exitCode;
    } catch (IOException | RuntimeException | InterruptedException e) {
      setenv("VIDEOKIT_ERROR", e.toString());
      if (process != null) {
        process.destroy();
      }
      return -1;
    } finally {
      if (log != null) {
        log.delete();
      }
    }
  }

  /** Returns false when cancelled. */
  private static boolean writeFrames(FrameProvider frameProvider,
      VideoRenderer.CancelRequestor cancelRequestor, OutputStream out) throws IOException {
    int width = frameProvider.getFrameWidth();
    int height = frameProvider.getFrameHeight();
    int fps = frameProvider.getFramesPerSecond();
    int[] pixels = new int[width * height];
    // ARGB ints in little-endian order are the bytes B, G, R, A.
    ByteBuffer bytes = ByteBuffer.allocate(pixels.length * 4).order(ByteOrder.LITTLE_ENDIAN);
    for (int frame = 0; ; frame++) {
      if (cancelRequestor.shouldCancelNow()) {
        return false;
      }
      Bitmap bitmap = frameProvider.getFrame((int) (frame * 1000L / fps));
      if (bitmap == null) {
        return true;
      }
      bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
      bytes.clear();
      bytes.asIntBuffer().put(pixels);
      out.write(bytes.array());
    }
  }

  /** What the native library's setenv did, on the JVM's copy of the environment. */
  @SuppressWarnings("unchecked")
  private static void setenv(String name, String value) {
    try {
      Map<String, String> env = System.getenv();
      Field field = env.getClass().getDeclaredField("m");
      field.setAccessible(true);
      Map<String, String> variables = (Map<String, String>) field.get(env);
      if (value == null) {
        variables.remove(name);
      } else {
        variables.put(name, value);
      }
    } catch (ReflectiveOperationException | RuntimeException e) {
      // the environment can't be changed in this JVM
    }
  }
}
