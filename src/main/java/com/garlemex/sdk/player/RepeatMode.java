package com.garlemex.sdk.player;

/**
 * How a player repeats what it plays.
 */
public enum RepeatMode {
	/** Each track plays once. */
	NONE,
	/** The current track plays again and again. */
	ONE,
	/** After the last track the first one plays again. */
	ALL
}
