/*
 * Checks bitmap measuring, sampled loading, a raw bitmap file format, circular cropping and EXIF
 * rotation against real image files. It uses Robolectric's native graphics so that encoding and
 * decoding behave as on a device. A helper writes a solid blue 200 by 100 image in the requested
 * format to the cache directory, and each test reads it back through the helpers. The last test
 * checks that a media scan request is recorded.
 */
package com.ixneren.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.media.ExifInterface;

import com.ixneren.common.android.bitmapcache.BitmapFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** Bitmap loading and sizing, and the media scan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapJobsTest {
  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Returns the path of a new 200 by 100 solid blue image encoded at quality 90, overwriting any
   * file of the same name.
   */
  private String write(String name, Bitmap.CompressFormat format) throws IOException {
    Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.BLUE);
    File file = new File(context.getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(format, 90, out);
    }
    return file.getPath();
  }

  @Test
  public void imagesAreMeasuredAndLoadedWithTheirSampleSize() throws Exception {
    String png = write("a.png", Bitmap.CompressFormat.PNG);
    assertEquals(new Point(200, 100), BitmapHelper.getImageSize(png));
    assertEquals(new Point(200, 100), ImageSizeCache.getImageSize(png));

    // A sample of 2 halves each side, so the 200-pixel width loads as 100.
    DecodedBitmap half = BitmapHelper.loadImageWithSample(png, 2, 3);
    assertEquals(100, half.bitmap.getWidth());
    assertEquals(Color.BLUE, half.bitmap.getPixel(10, 10));
    assertTrue("loaded for editing", BitmapHelper.loadImageFromPath(png, 1, 2).bitmap.isMutable());

    String rbf = new File(context.getCacheDir(), "b.rbf").getPath();
    // The halved bitmap, written in the rbf format, reports its own 100 by 50 size.
    BitmapFiles.write(rbf, half.bitmap);
    assertEquals(new Point(100, 50), BitmapHelper.getImageSize(rbf));
    // Although 4 is passed, the rbf load comes back at its full height of 50.
    assertEquals(50, BitmapHelper.loadImageWithSample(rbf, 4, 1).bitmap.getHeight());

    Bitmap round = BitmapHelper.cropCircle(half.bitmap, 40);
    assertEquals(40, round.getWidth());
    // The pixel at (0, 0) lies outside the circle, so it is fully transparent.
    assertEquals("corners are cut away", 0, Color.alpha(round.getPixel(0, 0)));
  }

  @Test
  public void brokenFilesGiveTheInvalidSizeAndNoBitmap() throws Exception {
    File garbage = new File(context.getCacheDir(), "garbage.jpg");
    Files.write(garbage.toPath(), new byte[]{1, 2, 3, 4});
    // Four arbitrary bytes decode as no image, so measuring gives the INVALID_SIZE constant and
    // both loaders return null.
    assertEquals(BitmapHelper.INVALID_SIZE, BitmapHelper.getImageSize(garbage.getPath()));
    assertNull(BitmapHelper.loadImageWithSample(garbage.getPath(), 1, 3));
    assertNull(BitmapHelper.loadImageFromPath(garbage.getPath(), 1, 3));
  }

  @Test
  public void exifOrientationGivesTheRotation() throws Exception {
    String jpeg = write("c.jpg", Bitmap.CompressFormat.JPEG);
    assertEquals(0, BitmapHelper.readExifRotation(jpeg));
    ExifInterface exif = new ExifInterface(jpeg);
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
    exif.saveAttributes();
    assertEquals(90, BitmapHelper.readExifRotation(jpeg));
  }

  @Test
  public void mediaScanAsksForTheFileAndGivesUpAtTheTimeout() {
    // With a 100 ms timeout and no scan completion, scanFile returns null, but the path is still
    // handed to the scanner.
    assertNull(MediaScanner.scanFile(context, "/sdcard/Pictures/x.jpg", 100));
    assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/Pictures/x.jpg"));
  }
}
