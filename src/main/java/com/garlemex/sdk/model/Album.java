package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The album of a {@link Track}.
 */
public class Album {

	private final String title;

	/** The URL of the album's cover. */
	private final String imageUrl;

	public Album(final JSONObject json) throws JSONException {
		// Both keys are required. getString throws when one is missing, and the enclosing Track
		// fails with it.
		this.title = json.getString("title");
		this.imageUrl = json.getString("cover");
	}

	public final String getTitle() {
		return this.title;
	}

	public final String getImageUrl() {
		return this.imageUrl;
	}
}
