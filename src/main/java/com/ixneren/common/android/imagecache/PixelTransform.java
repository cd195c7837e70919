/*
 * Warps a bitmap by inverse mapping: for each output pixel, a subclass's mapPoint gives a source
 * position, and the four neighboring input pixels are blended bilinearly. transform sets the clip
 * and image rectangles, lets onClipChanged adjust them, then fills the output one row at a time.
 * Samples that fall off the input are resolved by edgeMode.
 */
package com.ixneren.common.android.imagecache;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Generates inverse reverse pixel mapping and performs interpolation (bilinear)
 * of values during sampling.
 */
public abstract class PixelTransform {
  /**
   * 1 clamps to the nearest edge, 2 wraps around, 3 clamps and clears alpha; any other value gives
   * 0.
   */
  protected int edgeMode = 1;

  protected Rect clipRect;
  protected Rect imageRect;

  protected int samplingMode = 1;

  protected void onClipChanged(Rect clipRect) {

  }

  protected abstract void mapPoint(int x, int y, float[] out);

  public Bitmap transform(Bitmap in, Bitmap out) {
    int inWidth = in.getWidth();
    int inHeight = in.getHeight();

    imageRect = new Rect(0, 0, inWidth, inHeight);
    clipRect = new Rect(0, 0, inWidth, inHeight);
    // Subclasses may adjust the clip here; its size sets how many output pixels are computed.
    onClipChanged(clipRect);

    if (out == null) {
      // With no output bitmap given, one the size of the input is created.
      out = Bitmap.createBitmap(inWidth, inHeight, Bitmap.Config.RGB_565);
    }

    int[] inPixels = new int[inWidth * inHeight];
    in.getPixels(inPixels, 0, inWidth, 0, 0, inWidth, inHeight);

    int imageWidth1 = inWidth - 1;
    int imageHeight1 = inHeight - 1;

    int outWidth = clipRect.width();
    int outHeight = clipRect.height();
    int[] outPixels = new int[outWidth];

    int xOffset = clipRect.left;
    int yOffset = clipRect.top;

    int i = 0;

    float[] sources = new float[2];

    for (int y = 0; y < outHeight; y++) {
      i = 0;
      for (int x = 0; x < outWidth; x++) {
        int xs = xOffset + x;
        int ys = yOffset + y;

        mapPoint(xs, ys, sources);

        float xSource = sources[0];
        float ySource = sources[1];

        int xa = (int) Math.floor(xSource);
        // Math.floor rather than a cast, so -0.5 maps to -1 and not 0; source 3.25, 7.5 gives xa
        // 3, ya 7, with fractions 0.25 and 0.5.
        int ya = (int) Math.floor(ySource);

        float xFrac = xSource - xa;
        float yFrac = ySource - ya;

        int f00, f10, f01, f11;

        // Fast path for all pixels within image.
        if (xa >= 0 && xa < imageWidth1 && ya >= 0 && ya < imageHeight1) {
          // The strict upper bounds in the test keep xa+1 and ya+1 inside the image, so all four
          // neighbors are read directly.
          int base = ya * inWidth + xa;
          f00 = inPixels[base];
          f10 = inPixels[base + 1];
          f01 = inPixels[base + inWidth];
          f11 = inPixels[base + inWidth + 1];
        }
        // Slow path for pixels outside of image.
        else {
          f00 = samplePixel(inPixels, xa, ya, inWidth, inHeight);
          f10 = samplePixel(inPixels, xa + 1, ya, inWidth, inHeight);
          f01 = samplePixel(inPixels, xa, ya + 1, inWidth, inHeight);
          f11 = samplePixel(inPixels, xa + 1, ya + 1, inWidth, inHeight);
        }

        int interpolatedColor = MathUtils.interpolateArgb(xFrac, yFrac, f00, f10, f01, f11);

        outPixels[i++] = interpolatedColor;

      }
      // Each row is built in outPixels, which is reused for every row, and then copied into the
      // output.
      out.setPixels(outPixels, 0, clipRect.width(), 0, y, clipRect.width(), 1);
    }
    return out;
  }

  /**
   * Reads one pixel, and falls back to edgeMode for coordinates outside the image.
   */
  private final int samplePixel(int[] pixels, int x, int y, int imageWidth, int imageHeight) {
    int pixel = 0;

    if (x >= 0 && x < imageWidth && y >= 0 && y < imageHeight) {
      pixel = pixels[y * imageWidth + x];
    } else {
      switch (edgeMode) {
      case 1:
        // Nearest edge pixel.
        pixel = pixels[MathUtils.clamp(y, 0, imageHeight - 1) * imageWidth + MathUtils.clamp(x, 0, imageWidth - 1)];
        break;
      case 2:
        // Wrap around the image.
        pixel = pixels[MathUtils.floorMod(y, imageHeight) * imageWidth + MathUtils.floorMod(x, imageWidth)];
        break;
      case 3:
        // Nearest edge pixel with alpha cleared.
        pixel = pixels[MathUtils.clamp(y, 0, imageHeight - 1) * imageWidth + MathUtils.clamp(x, 0, imageWidth - 1)] & 0xFFFFFF;
        break;
      default:
        break;
      }
    }

    return pixel;
  }

}
