/*
 * Loads, measures and reshapes Android bitmaps. getImageSize and loadImageFile send paths ending
 * in "rbf" to BitmapFiles, while other files and all resources go through BitmapFactory. File
 * loads retry after a failed decode by reopening the stream, calling System.gc and eventually
 * raising inSampleSize. Results come back as DecodedBitmap, which pairs the bitmap with the sample
 * size that succeeded. Scaling and circle cropping draw into new ARGB_8888 bitmaps through a
 * Canvas and Matrix. The class also reads EXIF rotation and reports how much memory a bitmap uses,
 * choosing the method by API level.
 */
package com.ixneren.common.android;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;

import com.ixneren.common.android.bitmapcache.BitmapFiles;
import com.ixneren.common.geometry.MathUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class BitmapHelper {
  private static final String TAG = "ixneren.BitmapHelper";

  public static final int ORANGE = Color.rgb(0xff, 0x8e, 0x00);
  /**
   * Green at alpha 80 of 255, roughly a third opaque.
   */
  public static final int TRANSLUCENT_GREEN = Color.argb(80, 0, 0xff, 0);

  /**
   * getImageSize returns this on each failure path, so a negative width marks an image whose size
   * could not be read.
   */
  public static final Point INVALID_SIZE = new Point(-1, -1);

  /**
   * For "rbf" paths, a null from BitmapFiles.readDimensions or an IOException gives INVALID_SIZE.
   * Other files are decoded with inJustDecodeBounds, which fills only outWidth and outHeight and
   * allocates no pixels. Any Throwable there, OutOfMemoryError included, also gives INVALID_SIZE.
   */
  public static Point getImageSize(String filePath) {
    if (filePath.endsWith("rbf")) {
      try {
        Point size = BitmapFiles.readDimensions(filePath);
        if (size != null) {
          return size;
        } else {
          Logger2.logError2(TAG, "RawBitmapFile.getBitmapDimensions returned null for: " + filePath);
          return INVALID_SIZE;
        }
      } catch (IOException e) {
        Logger2.logError(TAG, "Exception getting raw image size for: " + filePath, e);
        return INVALID_SIZE;
      }
    } else {
      try {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        return new Point(options.outWidth, options.outHeight);
      } catch (Throwable t) { // also catches OutOfMemoryError
        Logger2.logError(TAG, "Exception getting image size for: " + filePath, t);
        return INVALID_SIZE;
      }
    }
  }

  /**
   * A null bitmap counts as 0 bytes. From KitKat on, the allocation size is reported, which can
   * exceed the pixels in use when a buffer is reused. API 12 uses getByteCount. Earlier levels
   * compute rowBytes × height, so a 100×50 ARGB_8888 bitmap gives 400 × 50 = 20000.
   */
  public static int getBitmapByteCount(Bitmap bitmap) {
    if (bitmap == null) {
      return 0;
    } else {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        return bitmap.getAllocationByteCount();
      } else if (Build.VERSION.SDK_INT >= 12) {
        return bitmap.getByteCount();
      } else {
        return bitmap.getRowBytes() * bitmap.getHeight();
      }
    }
  }

  public static Bitmap loadBitmap(Resources res, int resId) {
    return decodeResourceWithConfig(res, resId, Bitmap.Config.ARGB_8888);
  }

  /**
   * inScaled=false stops BitmapFactory from resizing for screen density, and DENSITY_NONE stops
   * later drawing from rescaling, so the bitmap keeps the resource's own pixel size.
   */
  public static Bitmap decodeResourceWithConfig(Resources res, int resId, Bitmap.Config config) {
    BitmapFactory.Options opts = new BitmapFactory.Options();
    opts.inPreferredConfig = config;
    opts.inScaled  = false;

    Bitmap scaledBitmap = BitmapFactory.decodeResource(res, resId, opts);
    scaledBitmap.setDensity(Bitmap.DENSITY_NONE);
    return scaledBitmap;
  }

  /**
   * Makes a single decode attempt at the given sample size with the default pixel config.
   */
  public static DecodedBitmap loadScaledImage(String filePath, int sampleSize) {
    return loadImageFile(new File(filePath), sampleSize, 1, null);
  }

  /**
   * Same as loadScaledImage, but allows up to retryCount decode attempts.
   */
  public static DecodedBitmap loadImageWithSample(String filePath, int sampleSize, int retryCount) {
    return loadImageFile(new File(filePath), sampleSize, retryCount, null);
  }

  /**
   * Returns null on failure after logging to both Logger2 and the Logger sink. For non-rbf files,
   * a retryCount of 0 or less skips decoding entirely and returns null.
   */
  public static DecodedBitmap loadImageFile(File file, int sampleSize, int retryCount, Bitmap.Config config) {
    String filePath = file.getAbsolutePath();
    if (filePath.endsWith("rbf")) {
      try {
        // rbf files are read whole and reported at sample size 1; sampleSize, retryCount and
        // config are ignored for them.
        Bitmap bitmap = BitmapFiles.read(filePath);
        return new DecodedBitmap(bitmap, 1);
      } catch (IOException e) {
        logImageLoadError(filePath, e);
      }
    } else {
      try {
        InputStream instream = new BufferedInputStream(new FileInputStream(file));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inSampleSize = sampleSize;
        if (config != null) {
          options.inPreferredConfig = config;
        }
        // Each pass that yields no bitmap, whether decodeStream returned null or threw
        // OutOfMemoryError, runs System.gc before the next pass. The sample size only grows after
        // the third pass: with sampleSize 2 and retryCount 5, the passes use 2, 2, 2, 3, 4.
        for (int i = 0; i < retryCount; i++) {
          if (i > 0) {
            // A failed pass has consumed the stream, so each retry reads the file afresh.
            instream.close();
            instream = new BufferedInputStream(new FileInputStream(file));
          }
          try {
            Bitmap bitmap = BitmapFactory.decodeStream(instream, null, options);
            if (bitmap != null) {
              instream.close();
              // The reported sample size is the one that succeeded, which may be larger than the
              // one requested.
              return new DecodedBitmap(bitmap, options.inSampleSize);
            }
          } catch (OutOfMemoryError oom) {
            Logger2.logError2(TAG, "Out of memory, trying to recover");
            Logger.getSink().logMessage("Out of memory, trying to recover");
            // We'll take care of it next time around the loop...
          }
          System.gc();
          if (i > 1) {
            options.inSampleSize++;
          }
        }
        instream.close();
      } catch (IOException e) {
        logImageLoadError(filePath, e);
      }
    }

    String error = "Image load failed for " + filePath;
    Logger2.logError2(TAG, error);
    Logger.getSink().logMessage(error);
    return null;
  }

  private static void logImageLoadError(String filePath, IOException e) {
    String error = "IO err loading image " + filePath;
    Logger.getSink().logMessage(error + " " + e.getMessage());
    Logger2.logError(TAG, error, e);
  }

  /**
   * Delegates to loadImageFileRetry, which has no rbf branch.
   */
  public static DecodedBitmap loadImageFromPath(String filePath, int sampleSize, int retryCount) {
    return loadImageFileRetry(new File(filePath), sampleSize, retryCount);
  }

  /**
   * Unlike loadImageFile, this raises inSampleSize after every failed pass, so sampleSize 1 with
   * retryCount 3 tries 1, 2 and 3. It requests a mutable bitmap on Honeycomb and later. The
   * finally block closes whichever stream is open, including on the success return.
   */
  @SuppressLint("NewApi")
  public static DecodedBitmap loadImageFileRetry(File file, int sampleSize, int retryCount) {
    InputStream instream = null;

    try {
      instream = new BufferedInputStream(new FileInputStream(file));
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inScaled = false;
      options.inSampleSize = sampleSize;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        options.inMutable = true;
      }
      for (int i = 0; i < retryCount; i++) {
        if (i > 0) {
          // A failed pass has consumed the stream, so each retry reads the file afresh.
          instream.close();
          instream = new BufferedInputStream(new FileInputStream(file));
        }
        try {
          Bitmap bitmap = BitmapFactory.decodeStream(instream, null, options);
          if (bitmap != null) {
            // On gingerbread and earlier, add the temp file hack
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
              // Below Honeycomb the result is the disk round-tripped copy; copyBitmapThroughDisk
              // recycles the decoded bitmap once the mapping succeeds.
              bitmap = copyBitmapThroughDisk(bitmap);
            }
            return new DecodedBitmap(bitmap, options.inSampleSize);
          }
        } catch (OutOfMemoryError oom) {
          Logger2.logError(TAG, "Out of memory, trying to recover");
          // We'll take care of it next time around the loop...
        }

        options.inSampleSize++;
      }
    } catch (IOException e) {
      Logger2.logError(TAG, "IO err loading image " + file.getAbsolutePath(), e);
    } finally {
      if (instream != null) {
        try {
          instream.close();
        } catch (IOException e) {
          Logger2.logError(TAG, "error: ", e);
        }
      }
    }
    Logger2.logError2(TAG, "Image load failed for " + file.getAbsolutePath());
    return null;
  }

  /**
   * Uses temp.tmp in the external storage root, mapped read-write at twice height × rowBytes
   * bytes. If the bitmap has no config, the new bitmap falls back to RGB_565. On an IOException
   * the file is closed and deleted and newBitmap is returned; it is still the input bitmap unless
   * the failure came after the copy.
   */
  private static Bitmap copyBitmapThroughDisk(Bitmap bitmap) {
    // Round-trips the pixels through a memory-mapped temp file and recreates the bitmap.

    // write the file...
    MappedByteBuffer buffer;
    RandomAccessFile raf = null;
    FileChannel channel;

    File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");
    int bitmapWidth = bitmap.getWidth();
    int bitmapHeight = bitmap.getHeight();

    Bitmap.Config config = bitmap.getConfig();
    if (config == null) {
      config = Bitmap.Config.RGB_565;
    }

    Bitmap newBitmap = bitmap;
    try {
      raf = new RandomAccessFile(file, "rw");
      channel = raf.getChannel();

      buffer = channel.map(FileChannel.MapMode.READ_WRITE,
          0,
          bitmapHeight * bitmap.getRowBytes() * 2);
      bitmap.copyPixelsToBuffer(buffer);
      // The source is recycled before the copy is allocated, so between those steps only the
      // mapped file holds the pixels; callers must not use the input bitmap afterward.
      bitmap.recycle();

      System.gc(); // cleanup the old bitmap

      newBitmap = Bitmap.createBitmap(bitmapWidth,
          bitmapHeight,
          config);
      // Rewinds so the read starts at the first pixel the write stored.
      buffer.position(0);
      newBitmap.copyPixelsFromBuffer(buffer);

      channel.close();
      raf.close();
      file.delete();
      return newBitmap;
    } catch (IOException e) {
      Logger2.logError2(TAG, "Copy file IO Exception " + e);
      if (raf != null) {
        try {
          raf.close(); // also closes its channel
        } catch (IOException closeError) {
          Logger2.logError(TAG, "error: ", closeError);
        }
      }
      file.delete();
    }
    return newBitmap;
  }

  /**
   * Keeps the aspect ratio, and a width below 1 becomes 1. The height is truncated: a 200×100
   * resource at width 50 gives scale 0.25 and a 50×25 result. The full-size decode is recycled
   * after drawing.
   */
  public static Bitmap loadBitmapScaledToWidth(Resources res, int resId, int width) {
    if (width < 1) {
      width = 1;
    }

    Bitmap scaledBitmap = loadBitmap(res, resId);

    float scale = (float) width / scaledBitmap.getWidth();

    int newHeight = (int) (scaledBitmap.getHeight() * scale);

    Bitmap newBitmap = Bitmap.createBitmap(width, newHeight, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(newBitmap);

    Matrix matrix = new Matrix();
    matrix.postScale(scale, scale);

    Paint paint = new Paint();
    paint.setFilterBitmap(true);

    canvas.drawBitmap(scaledBitmap, matrix, paint);
    scaledBitmap.recycle();
    return newBitmap;
  }

  /**
   * Mirrors loadBitmapScaledToWidth on the other axis: a 200×100 resource at height 30 gives scale
   * 0.3 and width 60.
   */
  public static Bitmap loadBitmapScaledToHeight(Resources res, int resId, int height) {
    if (height < 1) {
      height = 1;
    }

    Bitmap scaledBitmap = loadBitmap(res, resId);

    float scale = (float) height / scaledBitmap.getHeight();

    int newWidth = (int) (scaledBitmap.getWidth() * scale);

    Bitmap newBitmap = Bitmap.createBitmap(newWidth, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(newBitmap);

    Matrix matrix = new Matrix();
    matrix.postScale(scale, scale);

    Paint paint = new Paint();
    paint.setFilterBitmap(true);

    canvas.drawBitmap(scaledBitmap, matrix, paint);
    scaledBitmap.recycle();
    return newBitmap;
  }

  /**
   * Only the three pure rotation orientations map to degrees. Normal, mirrored and transposed
   * orientations, a missing tag and an IOException all give 0.
   */
  public static int readExifRotation(String fileName) {
    int rotation = 0;
    try {
      ExifInterface exif = new ExifInterface(fileName);
      int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
      switch (orientation) {
        case ExifInterface.ORIENTATION_ROTATE_270:
          rotation = 270;
          break;
        case ExifInterface.ORIENTATION_ROTATE_180:
          rotation = 180;
          break;
        case ExifInterface.ORIENTATION_ROTATE_90:
          rotation = 90;
          break;
        default:
          rotation = 0;
      }
      Logger2.logError(TAG, "orientation: " + rotation + " for  " + fileName);
    } catch (IOException e) {
      Logger2.logError(TAG, "Could not detect orientation: " + e.getMessage());
    }
    return rotation;
  }

  /**
   * Draws an opaque white circle first so that SRC_IN keeps the bitmap's pixels only where the
   * circle is. The matrix moves the source centre to the origin, scales by sizePx over the shorter
   * side, then moves it to the circle centre. For example, a 400×300 source at sizePx 150 scales
   * by 0.5, so its 300-pixel short side spans the 150-pixel diameter.
   */
  public static Bitmap cropCircle(Bitmap bitmap, int sizePx) {
    int smallestSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
    Bitmap circleBitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
    Canvas c = new Canvas(circleBitmap);
    Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
    p.setFilterBitmap(true);

    p.setColor(Color.WHITE);
    float r = sizePx*0.5f;
    c.drawCircle(r, r, sizePx*0.5f, p);
    Matrix matrix = new Matrix();
    matrix.postTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
    // Because of the cap at 3, a short side under a third of sizePx won't fill the circle: a
    // 40-pixel side at sizePx 200 is scaled only to 120.
    float s = MathUtils.min(3, ((float) (sizePx)) / Math.min(bitmap.getWidth(), bitmap.getHeight()));
    matrix.postScale(s, s);
    matrix.postTranslate(r, r);
    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    c.drawBitmap(bitmap, matrix, p);
    return circleBitmap;
  }

}
