package com.ixneren.talkingfriends;

/**
 * Notified when playback starts and stops.
 */
public interface PlaybackListener {
    public void onStart();
    public void onStop();
}
