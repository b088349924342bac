package com.garlemex.sdk.network.connect.event;

import android.os.Bundle;

/**
 * Receives the outcome of a login dialog.
 */
public interface DialogListener {

	/**
	 * The login succeeded.
	 * 
	 * @param values
	 *            The values of the redirect URL (access_token, expires).
	 */
	void onComplete(Bundle values);

	/**
	 * The user closed the dialog.
	 */
	void onCancel();

	/**
	 * The login failed.
	 * 
	 * @param e
	 *            A {@link DialogError} or a
	 *            {@link com.garlemex.sdk.network.request.event.DeezerError}.
	 */
	void onException(Exception e);
}
