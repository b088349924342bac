package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.player.event.PlayerState;

/**
 * A state abstraction layout.
 * 
 * <p>
 * Every implementing class has to declare which valid transitions : it can call
 * depending on its current {@link #getState()}.
 * </p>
 * <p>
 * Once you know which state will be reached signaling the completion of the
 * action, implements the appropriate method.
 * </p>
 * 
 */
public abstract class StateTransitions {

	/**
	 * Fixed for the life of the object; a state change means a different instance.
	 */
	private final PlayerState state;
	private boolean interruptible;

	/**
	 * Builds a new valid state.
	 * 
	 * @param state
	 *            The reference {@link PlayerState}.
	 * @param interruptible
	 *            The state is interruptible. It can be killed by a transition call.
	 */
	protected StateTransitions(final PlayerState state, boolean interruptible) {
		this.state = state;
		// Only this flag is stored; nothing here acts on it.
		this.interruptible = interruptible;
	}

	/**
	 * @return the {@link PlayerState} bound to this position.
	 */
	public final PlayerState getState() {
		return this.state;
	}

	/**
	 * Transit to initializing state.
	 * 
	 * @param trackId
	 *            The id of the track.
	 * @param sourceUrl
	 *            The url of the resource to play.
	 * @param userId
	 *            The current user Id.
	 * @param expire
	 *            The expire date of the user token.
	 * 
	 * @throws IllegalStateException
	 *             if you perform illegal state transition.
	 */
	public void initialize(final long trackId, final String sourceUrl, final int userId, final int expire)
			throws IllegalStateException {
		// Each transition throws by default; a state subclass overrides only the transitions it
		// allows.
		throw new IllegalStateException("Invalid transition from "
				+ this.getState() + " to state " + PlayerState.INITIALIZING);
	}

	public void play() throws IllegalStateException {
		throw new IllegalStateException("Invalid transition from "
				+ this.getState() + " to state " + PlayerState.PLAYING);
	}

	public void pause() throws IllegalStateException {
		throw new IllegalStateException("Invalid transition from "
				+ this.getState() + " to state " + PlayerState.PAUSED);
	}

	public void waitForData() throws IllegalStateException {
		throw new IllegalStateException("Invalid transition from "
				+ this.getState() + " to state "
				+ PlayerState.WAITING_FOR_DATA);
	}

	public void resume() throws IllegalStateException {
		// Reports PLAYING as the target because resuming lands in the same state as play().
		throw new IllegalStateException("Invalid transition from "
				+ this.getState() + " to state " + PlayerState.PLAYING);
	}

	public void complete() throws IllegalStateException {
		throw new IllegalStateException("Invalid transition from "
				+ this.getState() + " to state "
				+ PlayerState.PLAYBACK_COMPLETED);
	}

	public void stop() throws IllegalStateException {
		throw new IllegalStateException("Invalid transition from "
				+ this.getState() + " to state " + PlayerState.STOPPED);
	}

	public void release() throws IllegalStateException {
		throw new IllegalStateException("Invalid transition from "
				+ this.getState() + " to state " + PlayerState.RELEASED);
	}

	/**
	 * Explicit no-op, for states that accept a call without changing state.
	 */
	public void ignoreTransition() {
		return;
	}

	/**
	 * Indicates if the state can be interrupted by another transition, even if this transition is
	 * not declared in this current state.
	 * 
	 * @return if the state is interruptible.
	 */
	public final boolean isInterruptible() {
		return interruptible;
	}
}
