/*
 * Resolves colours by resource name from the app's own package and falls back to built-in defaults
 * when the name is absent. It also computes luminance-based shades and alpha blends on packed ARGB
 * ints.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

public class ThemeColors {
  public static boolean hasAccentColor(Context context) {
    return hasColorResource(context, "accent");
  }

  public static int getAccentColor(Context context) {
    return getColorResource(context, "accent", 0xff2fb2e2);
  }

  public static int getPrimaryColor(Context context) {
    return getColorResource(context, "primary", 0xff1e88e5);
  }

  /**
   * getIdentifier returns 0 when no color resource has that name.
   */
  public static boolean hasColorResource(Context context, String resourceId) {
    int resId = context.getResources().getIdentifier(resourceId, "color", context.getPackageName());
    return resId != 0;
  }

  public static int getColorResource(Context context, String resourceId, int defaultColorValue) {
    Resources r = context.getResources();
    int resId = r.getIdentifier(resourceId, "color", context.getPackageName());
    if (resId != 0) {
      return r.getColor(resId);
    } else {
      return defaultColorValue;
    }
  }

  /**
   * A weighted sum with green dominant; the weights add to 1, so the result stays within 0–255.
   */
  public static int luminanceOfRgb(int red, int green, int blue) {
    return (int)((0.2126f * red) + (0.7152f * green) + (0.0722f * blue));
  }

  public static int luminanceOfColor(int color) {
    return luminanceOfRgb(Color.red(color), Color.green(color), Color.blue(color));
  }

  /**
   * Mixes the colour 15% toward black when luminance is above 51, otherwise 20% toward white, and
   * drops alpha. White becomes 216 per channel, and black becomes 51.
   */
  public static int shadeColor(int color) {
    int red = Color.red(color);
    int green = Color.green(color);
    int blue = Color.blue(color);
    int luminance = luminanceOfRgb(red, green, blue);

    int threshold = 51; // about one fifth brightness

    int intensity = luminance > threshold ? 0 : 255;
    float intensity_percent = luminance > threshold ? 0.85f : 0.8f;

    red = (int)(red * intensity_percent + intensity * (1 - intensity_percent));
    green = (int)(green * intensity_percent + intensity * (1 - intensity_percent));
    blue = (int)(blue * intensity_percent + intensity * (1 - intensity_percent));

    return Color.rgb(red, green, blue);
  }

  /**
   * Composites the foreground over the background using the foreground's alpha and returns an
   * opaque colour; the background's alpha is ignored. White under 0x80000000 gives 255 × (1 −
   * 128/255), about 127, per channel.
   */
  public static int blendOver(int backgroundColor, int foregroundColor) {
    int alpha = Color.alpha(foregroundColor);
    if (alpha == 0) {
      return backgroundColor;
    } else if (alpha == 255) {
      return foregroundColor;
    }

    int red = Color.red(backgroundColor);
    int green = Color.green(backgroundColor);
    int blue = Color.blue(backgroundColor);

    int foreRed = Color.red(foregroundColor);
    int foreGreen = Color.green(foregroundColor);
    int foreBlue = Color.blue(foregroundColor);

    float alpha_perc = alpha / 255.0f;
    red = (int)(red * (1.0f - alpha_perc) + foreRed * alpha_perc);
    green = (int)(green * (1.0f - alpha_perc) + foreGreen * alpha_perc);
    blue = (int)(blue * (1.0f - alpha_perc) + foreBlue * alpha_perc);
    return Color.rgb(red, green, blue);
  }

}
