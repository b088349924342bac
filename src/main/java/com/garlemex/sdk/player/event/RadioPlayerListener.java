package com.garlemex.sdk.player.event;

/**
 * Told of what a radio player plays.
 */
public interface RadioPlayerListener extends PlayerWrapperListener {

	/**
	 * A skip was refused: the radio allows no more.
	 */
	void onTooManySkipsException();
}
