package com.ixneren.common.android;

import android.view.animation.Interpolator;

/**
 * Interpolates between 0 and 1 and back to 0.
 * With period != 1, interpolation is repeated back and forth.
 */
public class TriangleInterpolator implements Interpolator {
  private float period = 1f;
  private float halfPeriod = .5f;
  
  public TriangleInterpolator() {
  }
  
  public TriangleInterpolator(int period) {
    // The argument is the number of rises and falls across 0..1. Example: period 2 gives 0.5, so
    // the output peaks at 0.25 and 0.75.
    this.period = 1f/period;
    this.halfPeriod = this.period/2f;
  }
  
  public float getInterpolation(float input) {
    // This is input modulo period. Example with period 0.5 and input 0.6: remainder 0.1, result
    // 0.1 / 0.25 = 0.4.
    float remainder = input - ((int)(input/period))*period; 
    if (remainder <= halfPeriod) {
      return remainder / halfPeriod;
    } else {
      return (period - remainder)/halfPeriod;
    }
  }
}
