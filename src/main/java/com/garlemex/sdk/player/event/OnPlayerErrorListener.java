package com.garlemex.sdk.player.event;

/**
 * Told of an error while playing.
 */
public interface OnPlayerErrorListener {

	/**
	 * timePosition is the last playing position before the error, in milliseconds.
	 */
	void onPlayerError(Exception error, long timePosition);
}
