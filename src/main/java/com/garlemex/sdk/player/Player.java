/*
 * Controls the playback of a single track and lets callers subscribe to six kinds of events,
 * covering the stream's buffering and the playback itself. Each add method has a matching remove
 * method that takes the same listener.
 */
package com.garlemex.sdk.player;

import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.OnPlayerErrorListener;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;

/**
 * A player of one track at a time, and its listeners.
 */
public interface Player {

	/**
	 * Plays the loaded track, or resumes it.
	 */
	void play();

	/**
	 * In PlayerImpl, pausing while a track is still being prepared does not pause anything: it
	 * cancels a play that was asked for earlier.
	 */
	void pause();

	/**
	 * In PlayerImpl, a stop unloads the stream and hands the played track to the listening log. A
	 * later play loads the same track again from position zero.
	 */
	void stop();

	/**
	 * Frees the player; it plays no more.
	 */
	void release();

	/**
	 * RadioPlayer does not poll this; it reacts to PLAYBACK_COMPLETED through a state change
	 * listener.
	 */
	PlayerState getPlayerState();

	void addOnBufferErrorListener(OnBufferErrorListener listener);

	void addOnBufferProgressListener(OnBufferProgressListener listener);

	void addOnBufferStateChangeListener(OnBufferStateChangeListener listener);

	void addOnPlayerErrorListener(OnPlayerErrorListener listener);

	void addOnPlayerProgressListener(OnPlayerProgressListener listener);

	void addOnPlayerStateChangeListener(OnPlayerStateChangeListener listener);

	void removeOnBufferErrorListener(OnBufferErrorListener listener);

	void removeOnBufferProgressListener(OnBufferProgressListener listener);

	void removeOnBufferStateChangeListener(OnBufferStateChangeListener listener);

	void removeOnPlayerErrorListener(OnPlayerErrorListener listener);

	void removeOnPlayerProgressListener(OnPlayerProgressListener listener);

	void removeOnPlayerStateChangeListener(OnPlayerStateChangeListener listener);
}
