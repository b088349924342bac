package com.garlemex.sdk.player.event;

/**
 * Told how much of the stream is buffered (between 0.0 and 1.0).
 */
public interface OnBufferProgressListener {

	/**
	 * A value of 0.45 means 45 percent of the stream is buffered.
	 */
	void onBufferProgress(double progress);
}
