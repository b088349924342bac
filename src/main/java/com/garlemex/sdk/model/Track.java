package com.garlemex.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A music track, as a radio plays it.
 */
public class Track extends PlayableEntity {

	private final String title;

	/** May be null when the API gives no artist. */
	private final Artist artist;

	/** May be null when the API gives no album. */
	private final Album album;

	public Track(final JSONObject json) throws JSONException {
		super(json);
		// title is required, unlike artist and album.
		this.title = json.getString("title");
		// optJSONObject gives null for a missing or non-object value, which leaves artist null
		// instead of failing the track.
		final JSONObject artistJson = json.optJSONObject("artist");
		this.artist = artistJson == null ? null : new Artist(artistJson);
		final JSONObject albumJson = json.optJSONObject("album");
		this.album = albumJson == null ? null : new Album(albumJson);
	}

	public final String getTitle() {
		return this.title;
	}

	public final Artist getArtist() {
		return this.artist;
	}

	public final Album getAlbum() {
		return this.album;
	}
}
