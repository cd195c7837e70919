/*
 * Checks that FilterImageView loads its photo only once it has a size, downsampled to fit that
 * size, and allocates a filtered bitmap of the same dimensions, which it draws when told to show
 * it. A second case checks that a photo turned by its EXIF orientation still covers the view.
 * Native graphics mode gives real JPEG encoding, decoding and pixel reads.
 */
package com.ixneren.imagefilters;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The filter view loads a photo to fit its size and allocates the filtered bitmap beside it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterImageViewTest {

  @Test
  public void loadsTheSourceAndAllocatesTheFilteredBitmapOnceSized() throws Exception {
    File file = redJpeg(400, 300, "photo.jpg");

    FilterImageView view = new FilterImageView(RuntimeEnvironment.getApplication());
    // A one-slot array lets the lambda count calls, since a captured local variable must be
    // effectively final.
    final int[] allocated = {0};
    view.setOnBitmapsAllocatedListener(() -> allocated[0]++);
    view.setSourceBitmapPath(file.getAbsolutePath());
    assertEquals("nothing loads before the view has a size", 0, allocated[0]);

    // Laying out at 100x80 gives the view its size, and the load and allocation follow.
    view.layout(0, 0, 100, 80);
    assertEquals(1, allocated[0]);
    Bitmap source = view.getSourceBitmap();
    // 400x300 divided by 4 is 100x75: the width fits the view's 100 exactly and the height stays
    // under its 80.
    assertEquals("sampled down by 4 to fit 100x80", 100, source.getWidth());
    assertEquals(75, source.getHeight());
    assertEquals(source.getWidth(), view.getFilteredBitmap().getWidth());
    assertEquals(source.getHeight(), view.getFilteredBitmap().getHeight());

    view.getFilteredBitmap().eraseColor(Color.BLUE);
    view.setShowFiltered(true);
    Bitmap screen = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(screen));
    // Once setShowFiltered(true) is set, the centre pixel comes from the filtered bitmap, erased
    // to blue just above.
    assertEquals(Color.BLUE, screen.getPixel(50, 40));
  }

  @Test
  public void aPhotoTurnedByItsExifTagCoversTheView() throws Exception {
    // 400x200 turned by 90 degrees stands 200 wide and 400 tall; an opaque pixel at x=2 shows the
    // picture reaches the left edge.
    File file = redJpeg(400, 200, "turned.jpg");
    ExifInterface exif = new ExifInterface(file.getAbsolutePath());
    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
    exif.saveAttributes();

    FilterImageView view = new FilterImageView(RuntimeEnvironment.getApplication());
    view.setSourceBitmapPath(file.getAbsolutePath());
    view.layout(0, 0, 100, 80);
    Bitmap screen = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(screen));
    assertEquals("the left edge is covered", 0xff, Color.alpha(screen.getPixel(2, 40)));
  }

  /**
   * Writes a solid red JPEG at quality 90 into the app's cache folder and returns the file.
   */
  private static File redJpeg(int width, int height, String name) throws Exception {
    Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    photo.eraseColor(Color.RED);
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
    }
    return file;
  }
}
