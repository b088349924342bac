/*
 * Reads an artist's name from the JSON object a Track holds under its artist key.
 */
package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The artist of a {@link Track}.
 */
public class Artist {

	private final String name;

	public Artist(final JSONObject json) throws JSONException {
		// getString throws JSONException when name is absent, so the enclosing Track fails to
		// parse as well.
		this.name = json.getString("name");
	}

	public final String getName() {
		return this.name;
	}
}
