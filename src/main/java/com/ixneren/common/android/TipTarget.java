package com.ixneren.common.android;

/**
 * The view a tip points at: its centre on screen, its radius and the tip text. localX and localY
 * are the centre in the tip view's coordinates, negative until converted.
 */
class TipTarget {
  final int x;
  final int y;
  final int radius;
  final String text;
  int localX = -1;
  int localY = -1;

  TipTarget(int x, int y, int radius, String text) {
    this.x = x;
    this.y = y;
    this.radius = radius;
    this.text = text;
  }
}
