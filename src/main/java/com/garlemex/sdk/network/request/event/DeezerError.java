package com.garlemex.sdk.network.request.event;

import org.json.JSONObject;

/**
 * An error of the SDK or of the API.
 */
public class DeezerError extends Exception {

	private static final long serialVersionUID = 1L;

	/** The kind of error, e.g. the API's error type. */
	private final String errorType;

	/** The API's error code, or the SDK's {@link ErrorCode} value. */
	private final int errorCode;

	/**
	 * Codes are not unique across sources: ErrorType errors carry 0, and ErrorCode errors carry
	 * negative values.
	 */
	public DeezerError(final String message, final String errorType, final int errorCode) {
		super(message);
		this.errorType = errorType;
		this.errorCode = errorCode;
	}

	/**
	 * Builds the error the API answered.
	 * 
	 * @param error
	 *            The API's <code>error</code> object: type, message and code.
	 */
	public DeezerError(final JSONObject error) {
		// optString and optInt give "" and 0 for missing keys, so a partial error object still
		// builds.
		this(error.optString("message"), error.optString("type"), error.optInt("code"));
	}

	public final String getErrorType() {
		return this.errorType;
	}

	public final int getErrorCode() {
		return this.errorCode;
	}
}
