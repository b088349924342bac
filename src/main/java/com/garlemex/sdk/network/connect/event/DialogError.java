package com.garlemex.sdk.network.connect.event;

/**
 * An error of the web page shown in a login dialog.
 */
public class DialogError extends Exception {

	private static final long serialVersionUID = 1L;

	/** The web view's error code. */
	private final int errorCode;

	/** The URL that failed. */
	private final String failingUrl;

	/**
	 * Keeps the web view's code and the failing URL beside the message, so listeners can tell a
	 * page load failure apart.
	 */
	public DialogError(final String message, final int errorCode, final String failingUrl) {
		super(message);
		this.errorCode = errorCode;
		this.failingUrl = failingUrl;
	}

	public int getErrorCode() {
		return this.errorCode;
	}

	public String getFailingUrl() {
		return this.failingUrl;
	}
}
