/*
 * Fans out player and buffer events to any number of registered listeners, keeping one list per
 * event kind. Subclasses call the protected notify methods when their engine reports progress,
 * state or errors, and each call walks the matching list in the order listeners were added; the
 * add and remove methods are the only way those lists change.
 */
package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.Player;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;

public abstract class BasePlayer implements Player {

	/**
	 * Each list keeps duplicates: adding the same listener twice makes it run twice per event, and
	 * one remove drops only one of those entries.
	 */
	private final java.util.List<OnPlayerProgressListener> progressListeners = new java.util.ArrayList<OnPlayerProgressListener>();

	private final java.util.List<OnPlayerStateChangeListener> stateListeners = new java.util.ArrayList<OnPlayerStateChangeListener>();

	private final java.util.List<OnPlayerErrorListener> playerErrorListeners = new java.util.ArrayList<OnPlayerErrorListener>();

	private final java.util.List<OnBufferProgressListener> bufferProgressListeners = new java.util.ArrayList<OnBufferProgressListener>();

	private final java.util.List<OnBufferStateChangeListener> bufferStateListeners = new java.util.ArrayList<OnBufferStateChangeListener>();

	private final java.util.List<OnBufferErrorListener> bufferErrorListeners = new java.util.ArrayList<OnBufferErrorListener>();

	/**
	 * Broadcast a progress event.
	 *
	 * @param progress The current progress value (between <code>0.0</code> and <code>1.0</code>).
	 */
	protected final void notifyBufferProgress(final double progress) {
		// Listeners run synchronously in registration order on the caller's thread; a listener
		// that adds or removes a buffer progress listener from inside this callback makes the
		// for-each iterator throw ConcurrentModificationException.
		for (final OnBufferProgressListener listener : this.bufferProgressListeners) {
			listener.onBufferProgress(progress);
		}
	}

	/**
	 * Broadcast a progress event.
	 *
	 * @param timeposition The current timeposition of the reading.
	 */
	protected final void notifyPlayerProgress(final long timeposition) {
		for (final OnPlayerProgressListener listener : this.progressListeners) {
			listener.onPlayerProgress(timeposition);
		}
	}

	/**
	 * Broadcast a state change event.
	 *
	 * @param state    The new state.
	 * @param progress The current progress of the reading.
	 */
	protected final void notifyBufferState(final BufferState state, final double progress) {
		// The same state and progress pair goes to every buffer state listener; nothing here
		// records the last state, so a listener added later sees only changes broadcast after it
		// joined.
		for (final OnBufferStateChangeListener listener : this.bufferStateListeners) {
			listener.onBufferStateChange(state, progress);
		}
	}

	/**
	 * Broadcast an error event.
	 *
	 * @param error    The error.
	 * @param progress The current progress of the reading.
	 */
	protected final void notifyBufferError(final Exception error, final double progress) {
		for (final OnBufferErrorListener listener : this.bufferErrorListeners) {
			listener.onBufferError(error, progress);
		}
	}

	/**
	 * Broadcast an error event.
	 *
	 * @param error    The error.
	 * @param position The current progress of the reading.
	 */
	protected final void notifyPlayerError(final Exception error, final long position) {
		for (final OnPlayerErrorListener listener : this.playerErrorListeners) {
			listener.onPlayerError(error, position);
		}
	}

	/**
	 * Broadcast a state change event.
	 *
	 * @param state    The new state.
	 * @param position The current progress of the reading.
	 */
	public final void notifyPlayerStateChange(final PlayerState state, final long position) {
		// Unlike the other notify methods this one is public, so code outside a subclass can push
		// a state change; with listeners A, B and C added in that order, A sees the state first
		// and an exception thrown by A stops B and C from being called.
		for (final OnPlayerStateChangeListener listener : this.stateListeners) {
			listener.onPlayerStateChange(state, position);
		}
	}

	/**
	 * Listeners are appended with no null or duplicate check.
	 */
	@Override
	public final void addOnBufferErrorListener(final OnBufferErrorListener listener) {
		this.bufferErrorListeners.add(listener);
	}

	@Override
	public final void addOnBufferProgressListener(final OnBufferProgressListener listener) {
		this.bufferProgressListeners.add(listener);
	}

	@Override
	public final void addOnBufferStateChangeListener(final OnBufferStateChangeListener listener) {
		this.bufferStateListeners.add(listener);
	}

	@Override
	public final void addOnPlayerErrorListener(final OnPlayerErrorListener listener) {
		this.playerErrorListeners.add(listener);
	}

	@Override
	public final void addOnPlayerProgressListener(final OnPlayerProgressListener listener) {
		this.progressListeners.add(listener);
	}

	@Override
	public final void addOnPlayerStateChangeListener(final OnPlayerStateChangeListener listener) {
		this.stateListeners.add(listener);
	}

	/**
	 * ArrayList.remove(Object) drops the first entry equal to the listener and does nothing if
	 * none is registered.
	 */
	@Override
	public final void removeOnBufferErrorListener(final OnBufferErrorListener listener) {
		this.bufferErrorListeners.remove(listener);
	}

	@Override
	public final void removeOnBufferProgressListener(final OnBufferProgressListener listener) {
		this.bufferProgressListeners.remove(listener);
	}

	@Override
	public final void removeOnBufferStateChangeListener(final OnBufferStateChangeListener listener) {
		this.bufferStateListeners.remove(listener);
	}

	@Override
	public final void removeOnPlayerErrorListener(final OnPlayerErrorListener listener) {
		this.playerErrorListeners.remove(listener);
	}

	@Override
	public final void removeOnPlayerProgressListener(final OnPlayerProgressListener listener) {
		this.progressListeners.remove(listener);
	}

	/**
	 * PodcastPlayer registers its own state listener through the add method to advance episodes on
	 * PLAYBACK_COMPLETED, so removing that listener stops automatic advance.
	 */
	@Override
	public final void removeOnPlayerStateChangeListener(final OnPlayerStateChangeListener listener) {
		this.stateListeners.remove(listener);
	}

}
