/*
 * Holds whether a dot is active and when it started.
 */
package com.ixneren.common.android;

class PageDot {
  boolean active;
  long startTime;
}
