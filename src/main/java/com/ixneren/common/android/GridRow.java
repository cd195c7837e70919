package com.ixneren.common.android;

/**
 * One row of a {@link SectionedImageGridView}: type 0 is the top header, 1 a section header and 2
 * a row of image cells; start (and imageIndex) is the first image index, count the cells used.
 */
class GridRow {
  final int type;
  final int start;
  final int count;
  final int imageIndex;

  GridRow(int type, int start, int count) {
    this.type = type;
    this.start = start;
    this.count = count;
    this.imageIndex = start;
  }
}
