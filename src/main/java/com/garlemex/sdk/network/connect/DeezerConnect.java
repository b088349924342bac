package com.garlemex.sdk.network.connect;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.garlemex.sdk.AuthDialogFactory;
import com.garlemex.sdk.network.connect.event.DialogListener;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.util.NetworkUtils;
import com.garlemex.sdk.util.SdkUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The application's session with the API: its app id, the login (kept as an
 * {@link AccessToken}), the radio token, and the requests, sent with the SDK's User-Agent.
 * 
 * <p>
 * Requests go to the API's public host unless the application names another base URL in its
 * manifest: a <code>meta-data</code> named <code>com.garlemex.sdk.API_BASE_URL</code> in
 * <code>&lt;application&gt;</code>.
 * </p>
 */
public class DeezerConnect implements IDeezerConnect {

	/** The name of the application's meta-data holding the API base URL. */
	private static final String API_BASE_URL_KEY = "com.garlemex.sdk.API_BASE_URL";

	private static final String DEFAULT_API_BASE_URL = "https://api.garlemex.com/";

	private final String appId;

	/** Ends with a slash; request paths are relative to it. */
	private final String apiBaseUrl;

	private final String userAgent;

	/** The login, null until one completes. */
	private volatile AccessToken accessToken;

	private volatile String radioToken;

	public DeezerConnect(final Context context, final String appId) {
		// Only the application context is used, so no activity is held by this object.
		final Context application = context.getApplicationContext();
		this.appId = appId;
		this.apiBaseUrl = readApiBaseUrl(application);
		this.userAgent = SdkUtils.buildUserAgent(application, application.getPackageName());
	}

	private static String readApiBaseUrl(final Context context) {
		try {
			final ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// Only a string value counts. An absent or non-string entry falls back to the public
			// host.
			if (info.metaData != null && info.metaData.getString(API_BASE_URL_KEY) != null) {
				return info.metaData.getString(API_BASE_URL_KEY);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// No meta-data: the public host
		}
		return DEFAULT_API_BASE_URL;
	}

	@Override
	public final String getAppId() {
		return this.appId;
	}

	@Override
	public final String getAccessToken() {
		// Read once into a local, so a login completing between the check and the use cannot swap
		// the token. The getters below do the same.
		final AccessToken token = this.accessToken;
		return token == null ? null : token.getToken();
	}

	/**
	 * @return the expiry of the login as {@link AccessToken} keeps it (milliseconds since 1970, 0
	 *         for never), -1 without a login.
	 */
	public final long getAccessExpires() {
		final AccessToken token = this.accessToken;
		return token == null ? -1 : token.getExpiryTime();
	}

	@Override
	public final String getRadioToken() {
		return this.radioToken;
	}

	/**
	 * Keeps the token the API gave with the radio being played.
	 */
	public final void setRadioToken(final String radioToken) {
		this.radioToken = radioToken;
	}

	@Override
	public final boolean isSessionValid() {
		final AccessToken token = this.accessToken;
		return token != null && token.isValid();
	}

	/**
	 * Shows the login dialog; a completed login is kept as this session's access token before the
	 * listener hears of it.
	 * 
	 * @param activity
	 *            The activity showing the dialog.
	 * @param permissions
	 *            The permissions asked for.
	 * @param listener
	 *            Told of the outcome.
	 */
	public final void authorize(final Activity activity, final String[] permissions,
			final DialogListener listener) {
		AuthDialogFactory.createAuthDialog(activity, this, permissions, new DialogListener() {

			@Override
			public void onComplete(final Bundle values) {
				// Stored before the caller's listener runs, so the caller can request with the
				// token at once.
				DeezerConnect.this.accessToken = new AccessToken(values.getString("access_token"),
						values.getString("expires"));
				listener.onComplete(values);
			}

			@Override
			public void onCancel() {
				listener.onCancel();
			}

			@Override
			public void onException(final Exception e) {
				listener.onException(e);
			}
		}).show();
	}

	@Override
	public final String requestSync(final DeezerRequest request) throws IOException, DeezerError {
		// A copy, so the access token never lands in the request's own params.
		final Bundle params = new Bundle(request.getParams());
		// The token goes along only while the login is valid. An expired one is left out, not
		// refreshed.
		if (isSessionValid()) {
			params.putString("access_token", getAccessToken());
		}
		// Full URLs, such as next-page links, are used as given. Other paths are appended to the
		// base.
		String url = request.getPath().startsWith("http") ? request.getPath() : this.apiBaseUrl + request.getPath();
		if (!params.isEmpty()) {
			// "radio/5/tracks" with token t gives base + "radio/5/tracks?access_token=t". A next
			// URL already holding '?' gets '&' instead.
			url += (url.indexOf('?') < 0 ? '?' : '&') + NetworkUtils.encodeUrl(params);
		}

		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("User-Agent", this.userAgent);
		try {
			// getResponseCode sends the request. Only a status of 400 or more counts as an error.
			final int status = connection.getResponseCode();
			// A 4xx or 5xx body is read from the error stream, and a null stream reads as "".
			final String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
			if (status >= 400) {
				throw toError(status, body);
			}
			return body;
		} finally {
			// Runs whether the request succeeded, failed or threw.
			connection.disconnect();
		}
	}

	/**
	 * @return the API's error if the body holds one, else an error naming the HTTP status.
	 */
	private static DeezerError toError(final int status, final String body) {
		try {
			// Only a JSON body holding an error object gives the API's error. Anything else, an
			// empty body included, gives "HTTP <status>".
			return new DeezerError(new JSONObject(body).getJSONObject("error"));
		} catch (JSONException e) {
			return new DeezerError("HTTP " + status, "HttpException", status);
		}
	}

	private static String read(final InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			final byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		// Decoded only after all bytes are in, so a multi-byte character split across two buffers
		// stays whole.
		return new String(bytes.toByteArray(), SdkUtils.CHARSET);
	}
}
