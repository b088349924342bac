package com.garlemex.sdk.player.impl;

import com.garlemex.sdk.log.LogRecord;
import com.garlemex.sdk.log.LogSender;
import com.garlemex.sdk.network.connect.IDeezerConnect;
import com.garlemex.sdk.player.event.BufferState;
import com.garlemex.sdk.player.event.OnBufferErrorListener;
import com.garlemex.sdk.player.event.OnBufferProgressListener;
import com.garlemex.sdk.player.event.OnBufferStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;

import java.util.HashSet;
import java.util.Set;

/**
 * The player that plays: one track at a time through a {@link NativePlayer}.
 * 
 * <p>
 * Each state is a {@link StateTransitions}: a call the current state does not allow throws
 * {@link IllegalStateException}. Loading a new track interrupts an interruptible state (a track
 * being prepared, played or paused) as a stop would.
 * </p>
 * <p>
 * Each track that played is handed to the {@link LogSender} as a {@link LogRecord} when it ends,
 * stops or is interrupted. The sender starts with the player and is shut down on release.
 * </p>
 */
public final class PlayerImpl extends BasePlayer {

	/**
	 * What the player plays, as the listening log reports it.
	 */
	public enum Mode {
		RADIO(1),
		PODCAST(2);

		private final int value;

		Mode(final int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}

	/**
	 * The sessions driving a player not released yet: one player per session.
	 */
	private static final Set<IDeezerConnect> CONNECTS_IN_USE = new HashSet<IDeezerConnect>();

	private final IDeezerConnect connect;

	private final NativePlayer nativePlayer;

	private final LogSender logSender;

	private StateTransitions state = new Started();

	private long trackId;

	private String sourceUrl;

	private Mode mode;

	/** Play as soon as the track is prepared. */
	private boolean playWhenReady;

	/** The record of the current track, from its first start until it is logged. */
	private LogRecord record;

	/** The last position reported, in milliseconds. */
	private long position;

	/**
	 * @param connect
	 *            The session; its listening logs go through it.
	 * @throws TooManyPlayersExceptions
	 *             If the session already drives a player not released.
	 */
	public PlayerImpl(final IDeezerConnect connect) throws TooManyPlayersExceptions {
		// Claims the session under the set's lock. add returns false when the session is already
		// claimed; free gives it back.
		synchronized (CONNECTS_IN_USE) {
			if (!CONNECTS_IN_USE.add(connect)) {
				throw new TooManyPlayersExceptions();
			}
		}
		this.connect = connect;

		this.nativePlayer = new MediaNativePlayer();
		this.nativePlayer.setNativePlayerListener(new NativePlayerListener() {

			@Override
			public void onProgress(final long timeposition) {
				if (PlayerImpl.this.record != null) {
					// Adds the time played since the last report. Reports at 1500 then 2000 ms add
					// 500 ms. Paused time is not counted, since position keeps its last value.
					PlayerImpl.this.record.addListeningTime(timeposition - PlayerImpl.this.position);
				}
				PlayerImpl.this.position = timeposition;
				notifyPlayerProgress(timeposition);
			}

			@Override
			public void onError(final Exception ex) {
				notifyPlayerError(ex, PlayerImpl.this.position);
				// An error ends the track as a stop would in the current state.
				PlayerImpl.this.state.stop();
			}
		});

		final BufferEventSource buffer = this.nativePlayer.getBufferEventSource();
		buffer.setOnBufferProgressListener(new OnBufferProgressListener() {

			@Override
			public void onBufferProgress(final double progress) {
				notifyBufferProgress(progress);
			}
		});
		buffer.setOnBufferStateChangeListener(new OnBufferStateChangeListener() {

			@Override
			public void onBufferStateChange(final BufferState bufferState, final double progress) {
				// Buffering moves between PLAYING and WAITING_FOR_DATA; states that do not play
				// ignore it.
				if (bufferState == BufferState.STARTED) {
					PlayerImpl.this.state.waitForData();
				} else {
					PlayerImpl.this.state.resume();
				}
				notifyBufferState(bufferState, progress);
			}
		});
		buffer.setOnBufferErrorListener(new OnBufferErrorListener() {

			@Override
			public void onBufferError(final Exception error, final double progress) {
				notifyBufferError(error, progress);
			}
		});

		this.logSender = new LogSender(connect);
		// A daemon thread does not keep the process alive; free shuts it down.
		this.logSender.setDaemon(true);
		this.logSender.start();
	}

	/**
	 * Loads a track; it plays once prepared if {@link #play()} is called.
	 * 
	 * @param trackId
	 *            The id of the track.
	 * @param sourceUrl
	 *            The URL of its stream.
	 * @param mode
	 *            What the track is played as.
	 */
	public void init(final long trackId, final String sourceUrl, final Mode mode) {
		// A track being prepared, played or paused is stopped first, so its record is logged
		// before the new track loads.
		if (this.state.isInterruptible()) {
			this.state.stop();
		}
		// Read when the record is made at the first start.
		this.mode = mode;
		// The SDK's players play without a user account: no user id nor expiry.
		this.state.initialize(trackId, sourceUrl, 0, 0);
	}

	@Override
	public void play() {
		this.state.play();
	}

	@Override
	public void pause() {
		this.state.pause();
	}

	@Override
	public void stop() {
		this.state.stop();
	}

	@Override
	public void release() {
		this.state.release();
	}

	@Override
	public PlayerState getPlayerState() {
		return this.state.getState();
	}

	/**
	 * Every change of state goes through here, so listeners are told once per state entered, with
	 * the last position.
	 */
	private void enter(final StateTransitions newState) {
		this.state = newState;
		notifyPlayerStateChange(newState.getState(), this.position);
	}

	private void load(final long trackId, final String sourceUrl) {
		this.trackId = trackId;
		this.sourceUrl = sourceUrl;
		// Restarts at 0 so that the first progress report counts the listening time from the start
		// of the track.
		this.position = 0;
		// Cleared here; reload sets it after this call.
		this.playWhenReady = false;
		enter(new Initializing());
		this.nativePlayer.open(sourceUrl, new Runnable() {

			@Override
			public void run() {
				// READY first, then play at once if play was called while preparing.
				enter(new Startable(PlayerState.READY));
				if (PlayerImpl.this.playWhenReady) {
					PlayerImpl.this.state.play();
				}
			}
		}, new Runnable() {

			@Override
			public void run() {
				// Only PLAYING and WAITING_FOR_DATA take the completion.
				PlayerImpl.this.state.complete();
			}
		});
	}

	/** Loads the last track again, to play it once prepared. */
	private void reload() {
		// The stream was reset or ended, so it is opened again and played once prepared;
		// playWhenReady is set after load, which clears it.
		load(this.trackId, this.sourceUrl);
		this.playWhenReady = true;
	}

	private void start() {
		this.nativePlayer.start();
		// A record is made on the first start only; a resume after a pause adds to the same
		// record.
		if (this.record == null) {
			this.record = new LogRecord(this.trackId, this.mode, false);
		}
		enter(new Playing());
	}

	/** Hands the current track's record to the log sender, if the track played. */
	private void logTrack() {
		// record is null after it is logged, so a track is logged once, whether it completes,
		// stops or is interrupted.
		if (this.record != null) {
			this.logSender.enqueue(this.record);
			this.record = null;
		}
	}

	/**
	 * Used by every stop, by errors and by a new track interrupting the old one.
	 */
	private void halt() {
		logTrack();
		this.nativePlayer.stop();
		enter(new Finished(PlayerState.STOPPED));
	}

	/**
	 * Frees the decoder and the log thread, and gives the session back so that a new player can be
	 * made for it.
	 */
	private void free() {
		this.nativePlayer.release();
		this.logSender.shutdown();
		synchronized (CONNECTS_IN_USE) {
			CONNECTS_IN_USE.remove(this.connect);
		}
		enter(new Released());
	}

	/** Before any track: loads one. */
	private final class Started extends StateTransitions {

		Started() {
			// Not interruptible: there is no track to stop before loading one.
			super(PlayerState.STARTED, false);
		}

		@Override
		public void initialize(final long trackId, final String sourceUrl, final int userId, final int expire) {
			load(trackId, sourceUrl);
		}

		@Override
		public void stop() {
			ignoreTransition();
		}

		@Override
		public void release() {
			free();
		}
	}

	/** The track is being prepared; play and pause say what to do once it is. */
	private final class Initializing extends StateTransitions {

		Initializing() {
			super(PlayerState.INITIALIZING, true);
		}

		@Override
		public void play() {
			// Only recorded; acted on once the track is prepared.
			PlayerImpl.this.playWhenReady = true;
		}

		@Override
		public void pause() {
			PlayerImpl.this.playWhenReady = false;
		}

		@Override
		public void waitForData() {
			ignoreTransition();
		}

		@Override
		public void resume() {
			ignoreTransition();
		}

		@Override
		public void stop() {
			halt();
		}

		@Override
		public void release() {
			free();
		}
	}

	/** Prepared or paused: the track can be started. */
	private final class Startable extends StateTransitions {

		/**
		 * READY once prepared, or PAUSED after a pause; both start the same way.
		 */
		Startable(final PlayerState state) {
			super(state, true);
		}

		@Override
		public void play() {
			start();
		}

		@Override
		public void pause() {
			// Nothing plays, so there is nothing to pause.
			ignoreTransition();
		}

		@Override
		public void waitForData() {
			ignoreTransition();
		}

		@Override
		public void resume() {
			ignoreTransition();
		}

		@Override
		public void stop() {
			halt();
		}

		@Override
		public void release() {
			free();
		}
	}

	private final class Playing extends StateTransitions {

		Playing() {
			super(PlayerState.PLAYING, true);
		}

		@Override
		public void play() {
			ignoreTransition();
		}

		@Override
		public void pause() {
			// The decoder pauses before listeners are told PAUSED.
			PlayerImpl.this.nativePlayer.pause();
			enter(new Startable(PlayerState.PAUSED));
		}

		@Override
		public void waitForData() {
			enter(new WaitingForData());
		}

		@Override
		public void resume() {
			ignoreTransition();
		}

		@Override
		public void complete() {
			// Logged before listeners are told PLAYBACK_COMPLETED, on which RadioPlayer plays its
			// next track.
			logTrack();
			enter(new Finished(PlayerState.PLAYBACK_COMPLETED));
		}

		@Override
		public void stop() {
			halt();
		}

		@Override
		public void release() {
			free();
		}
	}

	/** Playing, the stream short of data. */
	private final class WaitingForData extends StateTransitions {

		WaitingForData() {
			super(PlayerState.WAITING_FOR_DATA, true);
		}

		@Override
		public void pause() {
			// A pause while short of data pauses the decoder as from PLAYING.
			PlayerImpl.this.nativePlayer.pause();
			enter(new Startable(PlayerState.PAUSED));
		}

		@Override
		public void waitForData() {
			ignoreTransition();
		}

		@Override
		public void resume() {
			enter(new Playing());
		}

		@Override
		public void complete() {
			logTrack();
			enter(new Finished(PlayerState.PLAYBACK_COMPLETED));
		}

		@Override
		public void stop() {
			halt();
		}

		@Override
		public void release() {
			free();
		}
	}


	/**
	 * Stopped, or the track played to its end: another track can be loaded, or the last one played
	 * again.
	 */
	private final class Finished extends StateTransitions {

		Finished(final PlayerState state) {
			// Not interruptible: the stream is already unloaded or ended, so init loads the next
			// track without a stop.
			super(state, false);
		}

		@Override
		public void initialize(final long trackId, final String sourceUrl, final int userId, final int expire) {
			load(trackId, sourceUrl);
		}

		@Override
		public void play() {
			// Plays the last track again from its start.
			reload();
		}

		@Override
		public void stop() {
			ignoreTransition();
		}

		@Override
		public void release() {
			free();
		}
	}

	/** Allows nothing. */
	private final class Released extends StateTransitions {

		/**
		 * Overrides no transition, so every call that changes state is refused.
		 */
		Released() {
			super(PlayerState.RELEASED, false);
		}
	}
}
