package com.garlemex.sdk.player.event;

/**
 * Told of the position of the playing track, in milliseconds.
 */
public interface OnPlayerProgressListener {

	/**
	 * timePosition counts from the start of the track, in milliseconds.
	 */
	void onPlayerProgress(long timePosition);
}
