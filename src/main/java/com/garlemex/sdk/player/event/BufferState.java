package com.garlemex.sdk.player.event;

/**
 * The states of the stream's buffering.
 */
public enum BufferState {
	/** The stream ran short of data; buffering began. */
	STARTED,
	/** Enough data again; buffering ended. */
	STOPPED
}
