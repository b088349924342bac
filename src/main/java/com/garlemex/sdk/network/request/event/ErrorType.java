package com.garlemex.sdk.network.request.event;

/**
 * Kinds of errors reported by the login flow.
 */
public enum ErrorType {

	/** The user refused the access. */
	OAUTH_FAILURE,

	/** Any other error the sign-in service reported. */
	UNKNOWN_FAILURE;

	/**
	 * @return a new {@link DeezerError} of this type.
	 */
	public final DeezerError toError() {
		return toError(name());
	}

	/**
	 * @param message
	 *            What went wrong.
	 * @return a new {@link DeezerError} of this type.
	 */
	public final DeezerError toError(final String message) {
		// The code is always 0, and the type is the constant's name, e.g. "OAUTH_FAILURE".
		return new DeezerError(message, name(), 0);
	}
}
