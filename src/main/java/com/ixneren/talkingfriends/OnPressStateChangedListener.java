package com.ixneren.talkingfriends;

/**
 * Notified when a press starts and when it ends.
 */
public interface OnPressStateChangedListener {
    public void onPressStart();
    public void onPressStop();
}
