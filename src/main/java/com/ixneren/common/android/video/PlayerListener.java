/*
 * Callbacks a MoviePlayerView reports to: prepare, play, seek, stop and playback position in
 * milliseconds.
 */
package com.ixneren.common.android.video;

public interface PlayerListener {
	void onPrepared(MoviePlayerView player);
	void onPlay(MoviePlayerView player);
	void onSeek(MoviePlayerView player, int targetPercent);
	void onStop2(MoviePlayerView mpv);
	void onProgressChanged(MoviePlayerView player, int progressMs);

}
