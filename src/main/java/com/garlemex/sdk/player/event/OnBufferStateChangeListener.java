package com.garlemex.sdk.player.event;

/**
 * Told when buffering starts or stops.
 */
public interface OnBufferStateChangeListener {

	/**
	 * progress is the share buffered at the change, 0.0 to 1.0.
	 */
	void onBufferStateChange(BufferState state, double progress);
}
