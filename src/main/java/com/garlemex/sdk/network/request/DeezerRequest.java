package com.garlemex.sdk.network.request;

import android.os.Bundle;

/**
 * A request to the API: a path under the API base (or a full URL, as the API gives for next
 * pages) and its parameters.
 */
public class DeezerRequest {

	private final String path;

	private final Bundle params;

	/** Set by the player that registers the request; handed back with its answer. */
	private Object id;

	public DeezerRequest(final String path) {
		this(path, new Bundle());
	}

	public DeezerRequest(final String path, final Bundle params) {
		this.path = path;
		// The Bundle is kept, not copied. requestSync copies it before adding the token.
		this.params = params;
	}

	public final String getPath() {
		return this.path;
	}

	public final Bundle getParams() {
		return this.params;
	}

	public final Object getId() {
		return this.id;
	}

	public final void setId(final Object id) {
		this.id = id;
	}
}
