package com.garlemex.sdk.player.event;

/**
 * Told of each state the player enters.
 */
public interface OnPlayerStateChangeListener {

	/**
	 * timePosition is the last reported position when the state was entered, in milliseconds.
	 */
	void onPlayerStateChange(PlayerState state, long timePosition);
}
