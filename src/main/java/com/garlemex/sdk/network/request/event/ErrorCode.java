package com.garlemex.sdk.network.request.event;

/**
 * Errors raised by the SDK itself, each with its code.
 */
public enum ErrorCode {

	/** No network to play or request through. */
	NETWORK_UNAVAILABLE(-1),

	/** The API's answer could not be read. */
	PARSING_RESPONSE_FAILURE(-2);

	private final int value;

	ErrorCode(final int value) {
		this.value = value;
	}

	public final int getValue() {
		return this.value;
	}

	/**
	 * @return a new {@link DeezerError} carrying this code.
	 */
	public final DeezerError toError() {
		// The message is the constant's name. For example, NETWORK_UNAVAILABLE gives message
		// "NETWORK_UNAVAILABLE" and code -1.
		return new DeezerError(name(), "SdkException", this.value);
	}
}
