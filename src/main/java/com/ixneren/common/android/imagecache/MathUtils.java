/*
 * Integer helpers for pixel sampling: clamping, a non-negative modulo, and bilinear blending of
 * packed ARGB colors.
 */
package com.ixneren.common.android.imagecache;

public class MathUtils { 
  public static int clamp(int val, int min, int max) {
    return val < min ? min
        : (val > max ? max
            : val);
  }
  
  public static int floorMod(int x, int mod) {
    // Java division truncates toward zero, so floorMod(-3, 4) gives -3 at this step and 1 after
    // adding mod.
    int res = x - (x / mod) * mod;
    return res < 0 ? res + mod : res;
  }
  
  public static int interpolateArgb(float fx, float fy, int f00, int f10, int f01, int f11) {
    float fx1 = 1.0f - fx;
    float fy1 = 1.0f - fy;
    
    // Each channel is shifted down, masked, blended along x and then y, and truncated; fx 0.5 with
    // fy 0 averages f00 and f10.
    int a = (int) ((
        fy1 * ((f00 >> 24 & 0xFF) * fx1 + (f10 >> 24 & 0xFF) * fx)  +
        fy  * ((f01 >> 24 & 0xFF) * fx1 + (f11 >> 24 & 0xFF) * fx)) );
    int r = (int) ((
        fy1 * ((f00 >> 16 & 0xFF) * fx1 + (f10 >> 16 & 0xFF) * fx)  +
        fy  * ((f01 >> 16 & 0xFF) * fx1 + (f11 >> 16 & 0xFF) * fx)) );
    int g = (int) ((
        fy1 * ((f00 >> 8 & 0xFF) * fx1 + (f10 >> 8 & 0xFF) * fx)  +
        fy  * ((f01 >> 8 & 0xFF) * fx1 + (f11 >> 8 & 0xFF) * fx)) );
    int b = (int) ((
        fy1 * ((f00 & 0xFF) * fx1 + (f10 & 0xFF) * fx)  +
        fy  * ((f01 & 0xFF) * fx1 + (f11 & 0xFF) * fx)) );
    
    return a << 24 | r << 16 | g << 8 | b;    
  } 
}
