/*
 * Allows playback only when the active network is connected and is Wi-Fi or mobile; any other
 * network type returns false.
 */
package com.garlemex.sdk.player.networkcheck;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Lets players play on a connected Wi-Fi or mobile network.
 */
public class WifiAndMobileNetworkStateChecker implements NetworkStateChecker {

	@Override
	public boolean isNetworkAvailable(final Context context) {
		final ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no default network, which the check below treats as unavailable.
		final NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_MOBILE);
	}
}
