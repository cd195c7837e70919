/*
 * Checks a finished render by comparing the first frame decoded from the output file with frame 0
 * of the job's source provider. Both frames are shrunk to a quarter of their size and compared
 * pixel by pixel on luminance, leaving out pixels that are fully dark in the source. If more than
 * a quarter of the counted pixels differ by over 20, the two shrunk frames are placed side by
 * side, encoded as a one-line Base64 PNG and logged with the error rate. A throw while reading the
 * output ends the check without a log entry, while a missing frame or a size mismatch is logged
 * first.
 */
package com.ixneren.video.rendering;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.util.Base64;

import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.ThemeColors;

import java.io.ByteArrayOutputStream;

class FrameValidationThread extends Thread {
  private VideoRenderingJob job;

  public FrameValidationThread(VideoRenderingJob job) {
    this.job=job;
  }

  @Override
  public void run() {
    Bitmap actualFrame;
    // The retriever is released on both paths: inside the catch before the early return, and after
    // a successful read. Any failure from release itself is swallowed.
    MediaMetadataRetriever mmr= new MediaMetadataRetriever();
    try {
      mmr.setDataSource(job.getOutputFilename());
      // Time 0 asks for a frame at or near the very start of the output, so that it matches
      // provider frame 0.
      actualFrame=mmr.getFrameAtTime(0);
    } catch (Throwable t) {
      try {
        mmr.release();
      } catch (Throwable t2) { }
      return;
    }
    try {
      mmr.release();
    } catch (Throwable t) { }

    if (actualFrame==null) {
      Logger2.logError("Can not extract rendered frame, validation ignored");
      return;
    }
    // The job's provider is wrapped for progress reports; validation reads the source itself.
    FrameProvider frameProvider=job.getFrameProvider();
    if (frameProvider instanceof ProgressFrameProvider) {
      // The unwrapped source is read directly, so this extra getFrame(0) call sends no progress
      // notification.
      frameProvider=((ProgressFrameProvider) frameProvider).delegate;
    }
    Bitmap expectedFrame=frameProvider.getFrame(0);

    // A null source frame or any difference in width or height makes a pixel comparison
    // meaningless, so the check stops here.
    if (expectedFrame==null || expectedFrame.getWidth()!=actualFrame.getWidth() || expectedFrame.getHeight()!=actualFrame.getHeight()) {
      Logger.getSink().logError(new IllegalStateException("Video frame not same size as source frame"));
      return;
    }

    // These are quarter-size dimensions. For example, a 1280x720 frame gives 320x180, which is
    // 57,600 compared positions. Integer division drops any remainder.
    int winWidth=expectedFrame.getWidth()/4;
    int winHeight=expectedFrame.getHeight()/4;

    // With bitmap filtering, each shrunk pixel is smoothed from its source area rather than copied
    // from a single sampled pixel.
    Paint paint=new Paint(Paint.FILTER_BITMAP_FLAG);
    Matrix matrix=new Matrix();
    matrix.postScale(0.25f, 0.25f);
    Bitmap expectedDownScaled=Bitmap.createBitmap(winWidth, winHeight, Bitmap.Config.ARGB_8888);
    Canvas expectedCanvas= new Canvas(expectedDownScaled);
    expectedCanvas.drawBitmap(expectedFrame, matrix, paint);

    Bitmap actualDownScaled=Bitmap.createBitmap(winWidth, winHeight, Bitmap.Config.ARGB_8888);
    Canvas actualCanvas=new Canvas(actualDownScaled);
    actualCanvas.drawBitmap(actualFrame, matrix, paint);

    int errorCount=0;
    int count=0;
    for (int x=0; x<winWidth; x++) {
      for (int y=0; y<winHeight; y++) {
        int expectedPixel=expectedDownScaled.getPixel(x, y);
        int actualPixel=actualDownScaled.getPixel(x, y);
        int expectedLum=ThemeColors.luminanceOfColor(expectedPixel);
        int actualLum=ThemeColors.luminanceOfColor(actualPixel);

        // Skipping source pixels with zero luminance can make count smaller than the window. A
        // pixel is a mismatch when the luminance difference is above 20.
        if (expectedLum!=0) {
          count++;
          if (Math.abs(expectedLum-actualLum)>20) {
            errorCount++;
          }
        }
      }
    }

    float errorRate;
    // A source frame that is dark throughout leaves count at 0, so the rate is 0 and nothing is
    // reported.
    if (count==0) {
      errorRate=0;
    } else {
      errorRate= (float)errorCount/count;
    }

    // For example, 15,000 mismatches out of 57,600 counted pixels gives about 0.26, which triggers
    // the report.
    if (errorRate > 0.25f) {
      Logger2.logError2("Video validation error: error rate="+errorRate);
      // Each shrunk frame is halved again for the diagnostic image, with the source on the left
      // and the output on the right, each w by h.
      int w=(int)(expectedDownScaled.getWidth()*0.5f);
      int h=(int)(expectedDownScaled.getHeight()*0.5f);
      Bitmap b2= Bitmap.createBitmap(2*w, h, Bitmap.Config.ARGB_8888);
      Canvas canvas=new Canvas(b2);
      matrix.reset();
      matrix.postScale(0.5f, 0.5f);
      canvas.drawBitmap(expectedDownScaled, matrix, null);
      // The translation is applied after the 0.5 scale, so the second bitmap lands exactly w
      // pixels to the right in the destination.
      matrix.postTranslate(w, 0);
      canvas.drawBitmap(actualDownScaled, matrix, null);

      ByteArrayOutputStream byteArrayOutputStream =
          new ByteArrayOutputStream();
      b2.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
      byte[] byteArray = byteArrayOutputStream .toByteArray();
      String encoded= Base64.encodeToString(byteArray, Base64.NO_WRAP);
      Logger.getSink().logError(new IllegalStateException("Video frame not as expected. Error rate=" + errorRate+" count="+errorCount+"/"+count+"\n\n"+encoded));
    }
  }
}
