package com.garlemex.sdk.player.event;

/**
 * Told of an error of the stream's buffering.
 */
public interface OnBufferErrorListener {

	/**
	 * progress is the share buffered when the error came, 0.0 to 1.0.
	 */
	void onBufferError(Exception error, double progress);
}
