/*
 * Callback interface with one method that takes no arguments and returns nothing.
 */
package com.ixneren.talkingfriends;

public interface DoneListener {
  void onDone();
}
