package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;

/**
 * Keeps at most one listener of each kind; setting a new one replaces the previous one and null
 * removes it.
 */
public abstract class BufferingListeners implements BufferEventSource {

	/**
	 * The listener to receive progress events from the underlying engine.
	 */
	private OnBufferProgressListener progressListener;

	/**
	 * The listener to receive state change events from the underlying engine.
	 */
	private OnBufferStateChangeListener stateListener;

	/**
	 * The listener to receive errors from the underlying engine.
	 */
	private OnBufferErrorListener errorListener;

	/**
	 * Broadcast a progress event.
	 * 
	 * @param progress
	 * 			The current progress value (between <code>0.0</code> and <code>1.0</code>).
	 */
	protected final void notifyBufferProgress(final double progress) {
		// Events are dropped when no listener is set.
		if (this.progressListener != null) {
			this.progressListener.onBufferProgress(progress);
		}
	}
	
	/**
	 * Broadcast a state change event.
	 * 
	 * @param state
	 *            The new state.
	 * 
	 * @param progress
	 *            The current progress of the reading.
	 */
	protected final void notifyBufferState(final BufferState state, final double progress) {
		if (this.stateListener != null) {
			this.stateListener.onBufferStateChange(state, progress);
		}
	}

	/**
	 * Broadcast an error event.
	 * 
	 * @param error
	 *            The error.
	 * 
	 * @param progress
	 *            The current progress of the reading.
	 */
	protected final void notifyBufferError(final Exception error,
			final double progress) {
		if (this.errorListener != null) {
			this.errorListener.onBufferError(error, progress);
		}
	}

	@Override
	public final void setOnBufferErrorListener(final OnBufferErrorListener listener) {
		// Replaces any earlier error listener rather than adding to it.
		this.errorListener = listener;
	}

	@Override
	public final void setOnBufferProgressListener(final OnBufferProgressListener listener) {
		this.progressListener = listener;
	}

	@Override
	public final void setOnBufferStateChangeListener(final OnBufferStateChangeListener listener) {
		this.stateListener = listener;
	}

}
