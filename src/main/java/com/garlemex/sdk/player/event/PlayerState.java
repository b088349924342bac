package com.garlemex.sdk.player.event;

/**
 * The states of a player.
 */
public enum PlayerState {
	/** Created, nothing loaded yet. */
	STARTED,
	/** A track is being prepared. */
	INITIALIZING,
	/** A track is prepared and can play. */
	READY,
	PLAYING,
	PAUSED,
	/** Playing, but waiting for the stream's data. */
	WAITING_FOR_DATA,
	/** The track played to its end. */
	PLAYBACK_COMPLETED,
	/**
	 * Stopped by a call or after an error; another track can be loaded.
	 */
	STOPPED,
	/** The player is done and plays no more. */
	RELEASED
}
