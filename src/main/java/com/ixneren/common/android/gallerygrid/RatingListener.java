/*
 * Receives the Rating chosen on the rating row, once per tap.
 */
package com.ixneren.common.android.gallerygrid;

public interface RatingListener {
  void onRate(Rating rating);
}
