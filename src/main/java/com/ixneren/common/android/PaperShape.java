/*
 * Outline choices that PaperView.buildShapePath turns into a path.
 */
package com.ixneren.common.android;

enum PaperShape { 
  SQUARE, CIRCLE;
}
