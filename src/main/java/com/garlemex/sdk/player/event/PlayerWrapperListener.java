package com.garlemex.sdk.player.event;

import com.garlemex.sdk.model.PlayableEntity;

/**
 * Told of what a player wrapper plays.
 */
public interface PlayerWrapperListener {

	/**
	 * A track (or episode) starts.
	 */
	void onPlayTrack(PlayableEntity playableEntity);

	/**
	 * A track (or episode) played to its end.
	 */
	void onTrackEnded(PlayableEntity playableEntity);

	/**
	 * The last track played and nothing follows.
	 */
	void onAllTracksEnded();

	/**
	 * A request of the player failed.
	 * 
	 * @param e
	 *            An IOException or a
	 *            {@link com.garlemex.sdk.network.request.event.DeezerError}.
	 * @param requestId
	 *            The id of the failed request.
	 */
	void onRequestException(Exception e, Object requestId);
}
