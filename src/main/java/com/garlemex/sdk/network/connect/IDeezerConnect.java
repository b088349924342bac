package com.garlemex.sdk.network.connect;

import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;

import java.io.IOException;

/**
 * A session with the API: the application, its login and its requests.
 */
public interface IDeezerConnect {

	/**
	 * DeezerConnect takes it once, when it is built. requestSync blocks the calling thread, so
	 * AsyncDeezerTask calls it in the background.
	 */
	String getAppId();

	/**
	 * @return the token of the login, null without one.
	 */
	String getAccessToken();

	/**
	 * @return the token the API gave with the radio being played, null before.
	 */
	String getRadioToken();

	/**
	 * @return true when a login is kept and has not expired.
	 */
	boolean isSessionValid();

	/**
	 * Runs a request and waits for its answer.
	 * 
	 * @return the body of the answer.
	 * @throws IOException
	 *             If the API could not be reached.
	 * @throws DeezerError
	 *             If the API answered an error.
	 */
	String requestSync(DeezerRequest request) throws IOException, DeezerError;
}
