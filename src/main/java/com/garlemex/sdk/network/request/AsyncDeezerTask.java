package com.garlemex.sdk.network.request;

import android.os.AsyncTask;

import com.garlemex.sdk.network.connect.IDeezerConnect;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.JsonRequestListener;

import java.io.IOException;

/**
 * Runs a request in the background and hands its answer to a {@link JsonRequestListener} on the
 * main thread.
 */
public class AsyncDeezerTask extends AsyncTask<DeezerRequest, Void, Object> {

	private final IDeezerConnect connect;

	private final JsonRequestListener listener;

	private Object requestId;

	public AsyncDeezerTask(final IDeezerConnect connect, final JsonRequestListener listener) {
		this.connect = connect;
		this.listener = listener;
	}

	/**
	 * @return the answer's body, or the exception the request failed with.
	 */
	@Override
	protected Object doInBackground(final DeezerRequest... requests) {
		// Only the first request is run. Its id is kept for onPostExecute, which runs on the main
		// thread afterwards.
		this.requestId = requests[0].getId();
		try {
			return this.connect.requestSync(requests[0]);
		} catch (IOException e) {
			// Failures are returned, not thrown, so onPostExecute can hand them to the listener on
			// the main thread.
			return e;
		} catch (DeezerError e) {
			return e;
		}
	}

	@Override
	protected void onPostExecute(final Object result) {
		if (result instanceof Exception) {
			this.listener.onException((Exception) result, this.requestId);
		} else {
			// Any other result is the body String from requestSync.
			this.listener.onRequestResult((String) result, this.requestId);
		}
	}
}
