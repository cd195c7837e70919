/*
 * Pairs an int index with a list of IntRange values; the constructor keeps the list reference it
 * is given rather than a copy.
 */
package com.ixneren.talkingfriends;

import com.ixneren.common.IntRange;

import java.util.ArrayList;

class IndexedItems {
  ArrayList<IntRange> items;
  int index;
  public ArrayList<IntRange> getItems() {
    return items;
  }
  IndexedItems(int index, ArrayList<IntRange> items) {
    this.index = index;
    this.items = items;
  }
  public int getIndex() {
    return index;
  }
}
