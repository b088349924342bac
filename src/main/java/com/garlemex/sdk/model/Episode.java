package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An episode of a podcast.
 */
public class Episode extends PlayableEntity {

	/**
	 * Only id and stream are read; an episode has no title, artist or album here.
	 */
	public Episode(final JSONObject json) throws JSONException {
		super(json);
	}
}
