package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Something the players can play: it has an id and a stream.
 */
public abstract class PlayableEntity {

	private final long id;

	/** The URL of the audio stream. */
	private final String streamUrl;

	/**
	 * id and stream are required. A missing one throws JSONException, so no entity exists without
	 * a stream URL.
	 */
	protected PlayableEntity(final JSONObject json) throws JSONException {
		this.id = json.getLong("id");
		this.streamUrl = json.getString("stream");
	}

	public final long getId() {
		return this.id;
	}

	public final String getStreamUrl() {
		return this.streamUrl;
	}
}
