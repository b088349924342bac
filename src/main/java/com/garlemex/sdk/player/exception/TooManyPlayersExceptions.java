package com.garlemex.sdk.player.exception;

import com.garlemex.sdk.network.request.event.DeezerError;

/**
 * Thrown when a player is made for a session that already drives a player not released.
 */
public class TooManyPlayersExceptions extends DeezerError {

	private static final long serialVersionUID = 1L;

	/**
	 * Thrown until the other player of the same session is released.
	 */
	public TooManyPlayersExceptions() {
		super("A player not released already plays for this session", "TooManyPlayersExceptions", 0);
	}
}
