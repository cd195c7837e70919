/*
 * Tests BitmapLoader in two ways: the sample size it picks for PNGs and raw .rbf bitmaps, and
 * which image it keeps when two loads overlap. The overlap test uses a named pipe to hold the
 * first load inside a blocking read, so the second load can finish first.
 */
package com.ixneren.photosuite.editor;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixneren.common.android.bitmapcache.BitmapFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The sample size the editor decodes photos with: a power of two, the longest side at most 2048 px.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {
  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Writes a PNG that is the given width and 4 px high into the cache dir, so the width is always
   * the longest side. The file is named after the width, so each size gets its own file.
   */
  private String png(int width) throws Exception {
    File file = new File(context.getCacheDir(), width + ".png");
    FileOutputStream out = new FileOutputStream(file);
    Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
    return file.getPath();
  }

  @Test
  public void largePhotosAreSampledDownAndRawBitmapsReadWhole() throws Exception {
    // 2000 px fits within 2048 and gives 1. For 4000 px, 4000 / 2048 rounds to 2, giving 2000 px.
    assertEquals(1, BitmapLoader.computeSampleSize(context, png(2000)));
    assertEquals(2, BitmapLoader.computeSampleSize(context, png(4000)));
    // 6000 / 2048 rounds to 3, whose power of two (2) still leaves 3000 px: doubled to 4.
    assertEquals(4, BitmapLoader.computeSampleSize(context, png(6000)));
    String raw = new File(context.getCacheDir(), "big.rbf").getPath();
    BitmapFiles.write(raw, Bitmap.createBitmap(3000, 2, Bitmap.Config.ARGB_8888));
    // A raw bitmap 3000 px wide still gets 1, where a 3000 px PNG would be sampled down.
    assertEquals(1, BitmapLoader.computeSampleSize(context, raw));
  }

  /**
   * Scans the threads alive at the moment of the call and returns the first BitmapLoadThread that
   * is not `other`, or null if there is none.
   */
  private static Thread loadThread(Thread other) {
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread instanceof BitmapLoadThread && thread != other) {
        return thread;
      }
    }
    return null;
  }

  @Test
  public void anOlderLoadThatEndsLastLeavesTheNewerImage() throws Exception {
    BitmapLoader loader = new BitmapLoader(context);
    // A pipe holds the first load until the test writes to it, after the second load is done.
    String slow = new File(context.getCacheDir(), "slow.rbf").getPath();
    // Opening a FIFO for reading blocks until a writer opens it. This needs a mkfifo command on
    // the host.
    new ProcessBuilder("mkfifo", slow).start().waitFor();
    loader.load(slow, null);
    Thread older = loadThread(null);
    // Polls the older thread's stack until a FileInputStream frame appears, which shows it is
    // blocked on the pipe before the second load starts.
    while (!Arrays.toString(older.getStackTrace()).contains("FileInputStream")) {
      Thread.sleep(10);
    }
    String fast = new File(context.getCacheDir(), "fast.rbf").getPath();
    BitmapFiles.write(fast, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
    loader.load(fast, null);
    // Waits for the newer load to finish completely while the older one is still blocked.
    loadThread(older).join();
    // Writing a 5×5 bitmap releases the older load, which now ends last.
    BitmapFiles.write(slow, Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888));
    older.join();
    // Width 2 comes from the newer load, so the late 5 px result did not replace it.
    assertEquals(2, loader.getWidth());
  }
}
