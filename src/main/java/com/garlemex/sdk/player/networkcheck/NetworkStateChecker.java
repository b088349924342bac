package com.garlemex.sdk.player.networkcheck;

import android.content.Context;

/**
 * Tells whether the network lets a player play.
 */
public interface NetworkStateChecker {

	boolean isNetworkAvailable(Context context);
}
