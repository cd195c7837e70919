/*
 * Loads one bitmap off the UI thread for an ImageView on behalf of an ImageLoader. The source
 * string picks an HTTP download through the owner's disk cache, a sampled local file decode, a
 * resource decode, or a media-store micro thumbnail. Results go into the owner's memory cache. On
 * the UI thread a result is shown only if the view's LoadingDrawable still points at this task.
 */
package com.ixneren.common.android.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.ixneren.common.IoUtils;
import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.DecodedBitmap;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.geometry.MathUtils;
import com.ixneren.library.android.res.R;

import java.io.BufferedInputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ConcurrentModificationException;
import java.util.Locale;

class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
  /**
   * Weak, so a pending task does not keep a discarded view alive; a cleared reference just means
   * the result is not displayed.
   */
  private final WeakReference<ImageView> imageViewRef;
  private int viewWidth = 0;
  private float scale = 1.0f;
  String source;
  final ImageLoader owner;

  public ImageLoadTask(ImageLoader owner, ImageView imageView, String source, float scale) {
    this.owner = owner;
    this.imageViewRef = new WeakReference<ImageView>(imageView);
    this.source = source;
    this.scale = scale;
  }

  @Override
  protected Bitmap doInBackground(Void... args) {
    return loadBitmap(args);
  }

  @Override
  protected void onCancelled(Bitmap bitmap) {
    // A cancelled task still caches what it loaded, so the next request for the same source can
    // reuse the work.
    cacheBitmap(bitmap);
  }

  @Override
  protected void onPostExecute(Bitmap bitmap) {
    showBitmap(bitmap);
  }

  protected Bitmap loadBitmap(Void... args) {
    Logger2.setEnabled(source != null);
    if (source == null) {
      return null;
    }
    
    try {
      Bitmap bitmap = resolveBitmap(source);
      if (bitmap != null) {
        return bitmap;
      }
    } catch (OutOfMemoryError e) {
      // Running out of memory during a decode is logged and becomes a null result instead of
      // ending the worker thread.
      Logger2.logError("ImageDownloader", "error: ", e);
      Logger.getSink().logError(e);
    }
    return null;
  }

  protected void cacheBitmap(Bitmap bitmap) {
    if (bitmap != null) {
      owner.memoryCache.put(source, bitmap);
    }
    
  }

  // Executed on UI thread.
  protected void showBitmap(Bitmap bitmap) {
    if (bitmap != null) {
      owner.memoryCache.put(source, bitmap);
    }
    ImageView imageView = imageViewRef.get();
    // Only the task currently attached to the view may update it. A view reused for another source
    // has a different task or none, so this result is cached but not shown.
    if (imageView != null && this == ImageLoader.getTaskFor(imageView)) {
      if (bitmap == null) {
        imageView.setImageResource(R.drawable.gallery_missing_thumbnail);
        imageView.setTag(null);
      } else {
        imageView.setImageBitmap(bitmap);
        // The versioned tag lets ImageLoader skip reloading this source until clearCache bumps the
        // generation.
        imageView.setTag(owner.versionedKey(source));
        
        // Invalidate parent layout.
        View parentView = (View) imageView.getParent();
        if (parentView != null) {
          parentView.invalidate();
        }
      }
      // Clear the task reference from the Drawable.
      ImageLoader.detachTask(imageView);
    }
  }

  /**
   * Chooses the loader from the source prefix: a case-insensitive "http" downloads, "_F_" decodes
   * the rest as a file path, "_R_" parses the rest as a resource id, and anything else must parse
   * as a long media id.
   */
  private Bitmap resolveBitmap(String url) {
    Bitmap bitmap = null;

    if (url.toLowerCase(Locale.US).startsWith("http")) {
      bitmap = downloadBitmap(url);
    } else if (url.startsWith("_F_")){
      bitmap = decodeLocalFile(url.substring("_F_".length()));
    } else if (url.startsWith("_R_")) {
      String res = url.substring("_R_".length());
      bitmap = decodeResource(res);
    } else {
      long mediaId = Long.parseLong(url);
      bitmap = loadThumbnail(mediaId);
      
    }
    return bitmap;
  }

  private Bitmap decodeResource(String res) {
    BitmapFactory.Options options = null;
    
    if (scale < 1.0f) {
      options = new BitmapFactory.Options();
      // For scale 0.5, 1/scale is 2.0, and that rounded value becomes the decoder's sample size;
      // scales of 1 or more decode at full size with null options.
      int sampleSize = MathUtils.ceilAwayFromZero(1.0f / scale);
      options.inSampleSize = sampleSize;
    }
    return BitmapFactory.decodeResource(owner.appContext.getResources(), Integer.parseInt(res), options);
  }

  private Bitmap decodeLocalFile(String filename) {
    Bitmap bitmap;

    if (viewWidth == 0) {
      viewWidth = getViewWidth();
    }
        
    if (viewWidth != 0) {
      Point imageSize = BitmapHelper.getImageSize(filename);
      int scale = 1;
      // The sample factor is the shorter image side over the view width, divided by scale, and at
      // least 1. A 2000x1500 file in a 300 px view at scale 1 gives 1500/300 = 5.0.
      if (imageSize.x > 0 && imageSize.y > 0) {
        scale = Math.max(1, MathUtils.ceilAwayFromZero((float) Math.min(imageSize.x, imageSize.y) / (float) viewWidth / this.scale));
      }

      DecodedBitmap loadedImageWithSample = BitmapHelper.loadImageWithSample(filename, scale, 1);
      bitmap = null;
      if (loadedImageWithSample != null) {
        bitmap = loadedImageWithSample.getBitmap();
      }
    } else {
      bitmap = BitmapFactory.decodeFile(filename);
    }
    return bitmap;
  }

  private int getViewWidth() {
    int width = 0;
    ImageView imageView = imageViewRef.get();
    if (imageView != null) {
      width = imageView.getWidth();
    }
    return width;
  }

  private Bitmap loadThumbnail(long mediaId) {
    Bitmap bitmap;
    try {
      bitmap = MediaStore.Images.Thumbnails.getThumbnail(owner.appContext.getContentResolver(), mediaId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
    } catch (ConcurrentModificationException cme){
      Logger.getSink().logError(cme);
      Logger2.logError("ImageDownloader", "error: ", cme);
      bitmap = null;
    } catch (IllegalStateException e) {
      Logger.getSink().logError(e);
      Logger2.logError("ImageDownloader", "error: ", e);
      bitmap = null;
    }
    return bitmap;
  }

  private Bitmap downloadBitmap(String url) {
    Bitmap bitmap = null;

    HttpURLConnection urlConnection = null;
    BufferedInputStream in = null;

    try {
      urlConnection = (HttpURLConnection) new URL(url).openConnection();
      in = new BufferedInputStream(urlConnection.getInputStream());
      // With a disk cache, the stream is written to disk first and then decoded from the cached
      // file, so later requests can hit the disk cache.
      if (owner.diskCache != null) {       
        owner.diskCache.store(in, url);        
        bitmap = BitmapFactory.decodeFile(owner.diskCache.getCachedPath(url));        
      } else {
        bitmap = BitmapFactory.decodeStream(in);
      }
    } catch (Throwable err) {
      // Any failure drops the disk entry so a partly written file is not read later; the method
      // then returns null.
      if (owner.diskCache != null) {
        owner.diskCache.remove(url);
      }
      Logger2.logWarn("ImageDownloader", "Error while retrieving bitmap from " + url + err.toString());

    } finally {
      IoUtils.closeQuietly(in);
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
    return bitmap;
  }
}
