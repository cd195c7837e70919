/*
 * Callback receiving an item index; VoicePickerView calls it on selection changes.
 */
package com.ixneren.talkingfriends;

public interface OnSelectListener {
  void onItemSelected(int index);
}
