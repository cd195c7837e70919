/*
 * Single callback receiving a player's progress as a percentage.
 */
package com.ixneren.common.android.video;

public interface ProgressListener {
	public void onProgress(MoviePlayerView mpv, int percents);
}
