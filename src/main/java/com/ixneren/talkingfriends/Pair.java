/*
 * Holds two ints; only the second has a getter.
 */
package com.ixneren.talkingfriends;

class Pair {
  int first;
  int second;

  Pair(int first, int second) {
    this.first = first;
    this.second = second;
  }

  int getSecond() {
    return second;
  }
}
