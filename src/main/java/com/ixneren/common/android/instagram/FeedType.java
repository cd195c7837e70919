/*
 * Selects which image list fetchImages requests: the user's feed, their recent media, or popular
 * media.
 */
package com.ixneren.common.android.instagram;

public enum FeedType {
  FEED,
  RECENT,
  POPULAR
}
