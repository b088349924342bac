package com.garlemex.sdk.network.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL and encoding helpers of the SDK's requests.
 */
public final class NetworkUtils {

	/** The scheme of the URL the sign-in service redirects to. */
	private static final String REDIRECT_PROTOCOL = "garlemexsdk://";

	private NetworkUtils() {
	}

	/**
	 * @return the bytes in Base64, on one line.
	 */
	public static String encodeBytes(final byte[] bytes) {
		// NO_WRAP leaves out the line breaks Base64 otherwise adds every 76 characters.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	public static String getRedirectProtocol() {
		return REDIRECT_PROTOCOL;
	}

	/**
	 * @return the URL the sign-in service redirects this application to.
	 */
	public static String getRedirectUri(final Context context) {
		return REDIRECT_PROTOCOL + context.getPackageName();
	}

	/**
	 * @return the parameters as a URL query, <code>key=value</code> pairs joined by
	 *         <code>&amp;</code>, URL-encoded.
	 */
	public static String encodeUrl(final Bundle params) {
		final StringBuilder query = new StringBuilder();
		// Pairs follow the Bundle's key order, which is not defined.
		for (final String key : params.keySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			// String.valueOf turns a null value into "null". Other values are sent as their
			// toString.
			query.append(encode(key)).append('=').append(encode(String.valueOf(params.get(key))));
		}
		return query.toString();
	}

	/**
	 * Reads the parameters of a URL: those of its query and of its fragment.
	 * 
	 * @return the decoded parameters.
	 */
	public static Bundle parseUrl(final String url) {
		final Bundle values = new Bundle();
		// Parameters start at '?' or, without one, at '#'. Splitting on both '&' and '#' also
		// reads a fragment after a query: "x?a=1#access_token=t" gives a and access_token.
		int start = url.indexOf('?');
		if (start < 0) {
			start = url.indexOf('#');
		}
		if (start >= 0) {
			for (final String pair : url.substring(start + 1).split("[&#]")) {
				final int equals = pair.indexOf('=');
				// Pairs with no '=' or an empty key are skipped. A repeated key keeps its last
				// value.
				if (equals > 0) {
					values.putString(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
				}
			}
		}
		return values;
	}

	private static String encode(final String text) {
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this is not expected to throw.
			throw new IllegalStateException(e);
		}
	}

	private static String decode(final String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
