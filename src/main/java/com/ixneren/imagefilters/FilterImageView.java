/*
 * Shows one image, loaded from a file path, scaled and rotated to fill the view, and can switch
 * between drawing that decoded source and a second blank ARGB_8888 bitmap of the same size.
 * Loading needs both a stored path and a non-zero size, so it runs from whichever of
 * setSourceBitmapPath or onSizeChanged supplies the second of the two. loadBitmaps decodes a
 * downsampled copy, builds one matrix from the EXIF orientation and the view size, allocates the
 * second bitmap and then calls the listener. onDraw uses that one matrix for either bitmap, so
 * both cover the same screen area.
 */
package com.ixneren.imagefilters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.ExifInterface;
import android.util.AttributeSet;
import android.view.View;

import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.DecodedBitmap;
import com.ixneren.common.android.Logger2;

import java.io.IOException;

/**
 * an image view that holds 2 bitmaps: one for the source and one for the target.
 */
public class FilterImageView extends View {
  private static final String TAG = FilterImageView.class.getSimpleName();
  private Matrix matrix = new Matrix();
  private Paint paint = new Paint();

  private Bitmap sourceBitmap;
  private Bitmap filteredBitmap;
  private String sourcePath;
  private OnBitmapsAllocatedListener listener;
  private boolean showFiltered = false;
  
  public FilterImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  public FilterImageView(Context context, AttributeSet attrs) {
      super(context, attrs);
    init();
  }

  public FilterImageView(Context context) {
      super(context);
    init();
  }
  
  private void init() {
    paint.setFilterBitmap(true);
  }
  
  /**
   * @return the source bitmap
   */
  Bitmap getSourceBitmap() {
    return sourceBitmap; 
  }
  
  /**
   * @return the filtered bitmap
   */
  Bitmap getFilteredBitmap() {
    return filteredBitmap;
  }

  void setShowFiltered(boolean showFiltered) {
    this.showFiltered = showFiltered;
    invalidate();
  }
  
  /**
   * Sets the source bitmap path
   */
  public void setSourceBitmapPath(String sourcePath) {
    this.sourcePath = sourcePath;
    // Before layout the size is 0, so loading waits for onSizeChanged, which loads once it sees
    // the stored path.
    if (getWidth() > 0 && getHeight() > 0) {
      loadBitmaps();
    }
  }
  
  /**
   * Sets a listener that is notified when the source and filtered bitmaps are allocated
   */
  public void setOnBitmapsAllocatedListener(OnBitmapsAllocatedListener listener) {
    this.listener = listener;
  }
  
  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (w > 0 && h > 0 && sourcePath != null) {
      loadBitmaps();
    }
  }
  
  /**
   * loads the source bitmap and allocates an additional filtered bitmap
   */
  private void loadBitmaps() {
    if (sourcePath != null) {
      // Cleared first so a failed decode leaves nothing drawn rather than the previous image.
      sourceBitmap = null;
      filteredBitmap = null;
      
      int w = getWidth();
      int h = getHeight();
      
      Point dims = BitmapHelper.getImageSize(sourcePath);
      // The sample factor is the larger of the rounded width and height ratios, at least 1: a
      // 4000x3000 image in a 1000x800 view gives round(4.0)=4 and round(3.75)=4, so 4, while
      // images smaller than the view stay at 1.
      int inSampleSize = Math.max(1, Math.max(Math.round(((float)Math.max(1, dims.x))/w), Math.round(((float)Math.max(1, dims.y))/h)));
      
      DecodedBitmap decoded = BitmapHelper.loadImageWithSample(sourcePath, inSampleSize, 4);
      if (decoded != null) {
        sourceBitmap = decoded.getBitmap();
        // Taking the larger ratio makes the image cover the view on both axes and crop the other,
        // capped at 3x; a 1000x750 decode in a 1000x800 view gives max(1.0, 1.067) = 1.067.
        float scale = Math.min(3, Math.max(((float)w)/sourceBitmap.getWidth(), ((float)h)/sourceBitmap.getHeight()));
        matrix.reset();
        
        //center the bitmap in the view
        matrix.postTranslate(-sourceBitmap.getWidth() / 2, -sourceBitmap.getHeight() / 2);
        
        //handle orientation
        try {
          ExifInterface exif = new ExifInterface(sourcePath);
          int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
          switch(orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
              matrix.postRotate(90);
              // After a quarter turn the bitmap's height spans the view's width, so the ratios
              // swap axes.
              scale = Math.min(3, Math.max(((float)w)/sourceBitmap.getHeight(), ((float)h)/sourceBitmap.getWidth()));
              break;
            case ExifInterface.ORIENTATION_ROTATE_180:
              matrix.postRotate(180);
              break;
            case ExifInterface.ORIENTATION_ROTATE_270:
              matrix.postRotate(270);
              scale = Math.min(3, Math.max(((float)w)/sourceBitmap.getHeight(), ((float)h)/sourceBitmap.getWidth()));
              break;
          }
          
        } catch (IOException ioe) {
          Logger2.logWarn(TAG, "Could not get orientation information for: " + sourcePath);
        }
        
        
        //transform to fit the view
        matrix.postScale(scale, scale);
        // The steps run in order (centre on origin, rotate, scale, move to view centre), so
        // rotation and scaling pivot about the image centre.
        matrix.postTranslate(w / 2, h / 2);

        // Same pixel size as the decoded source, so the one matrix fits both bitmaps.
        filteredBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        if (listener != null) {
          // Reached only when decoding succeeded, inside the same call that started the load.
          listener.onBitmapsAllocated();
        }
      }
      invalidate();
    }
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    
    Bitmap b = sourceBitmap;
    if (showFiltered) {
      b = filteredBitmap;
    }
    if (b != null) {
      canvas.drawBitmap(b, matrix, paint);
    }
  }
}
