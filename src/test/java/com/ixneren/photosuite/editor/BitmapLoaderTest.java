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

import static org.junit.Assert.assertEquals;

/**
 * The sample size the editor decodes photos with: a power of two, the longest side at most 2048 px.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {
  private final Context context = RuntimeEnvironment.getApplication();

  private String png(int width) throws Exception {
    File file = new File(context.getCacheDir(), width + ".png");
    FileOutputStream out = new FileOutputStream(file);
    Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
    out.close();
    return file.getPath();
  }

  @Test
  public void largePhotosAreSampledDownAndRawBitmapsReadWhole() throws Exception {
    assertEquals(1, BitmapLoader.computeSampleSize(context, png(2000)));
    assertEquals(2, BitmapLoader.computeSampleSize(context, png(4000)));
    // 6000 / 2048 rounds to 3, whose power of two (2) still leaves 3000 px: doubled to 4.
    assertEquals(4, BitmapLoader.computeSampleSize(context, png(6000)));
    String raw = new File(context.getCacheDir(), "big.rbf").getPath();
    BitmapFiles.write(raw, Bitmap.createBitmap(3000, 2, Bitmap.Config.ARGB_8888));
    assertEquals(1, BitmapLoader.computeSampleSize(context, raw));
  }
}
