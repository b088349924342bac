package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;

/**
 * Reports the buffering of a stream, one listener of each kind.
 */
public interface BufferEventSource {

	/**
	 * One listener of each kind: setting one replaces the one set before.
	 */
	void setOnBufferErrorListener(OnBufferErrorListener listener);

	void setOnBufferProgressListener(OnBufferProgressListener listener);

	void setOnBufferStateChangeListener(OnBufferStateChangeListener listener);
}
