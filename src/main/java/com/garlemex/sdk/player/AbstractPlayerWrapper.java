package com.garlemex.sdk.player;

import android.app.Application;

import com.garlemex.sdk.model.Episode;
import com.garlemex.sdk.model.PlayableEntity;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.ErrorCode;
import com.garlemex.sdk.player.event.OnPlayerProgressListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.event.PlayerWrapperListener;
import com.garlemex.sdk.player.impl.PlayerImpl;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of tracks (a radio's, a podcast's) through one {@link PlayerImpl}, and tells its
 * {@link PlayerWrapperListener}s what it plays.
 */
public abstract class AbstractPlayerWrapper {

	/** The player that plays. */
	protected final PlayerImpl player;

	/** The session the wrapper's requests and logs go through. */
	protected final DeezerConnect deezerConnect;

	private final Application application;

	private final NetworkStateChecker networkChecker;

	/**
	 * Told in the order they were added.
	 */
	private final List<PlayerWrapperListener> playerListeners = new ArrayList<PlayerWrapperListener>();

	/** The track (or episode) last played. */
	private PlayableEntity currentEntity;

	/** The number of requests registered so far; the id of the last one. */
	private int requestCount;

	/**
	 * @throws DeezerError
	 *             If the player can't be instantiated, e.g.
	 *             {@link com.garlemex.sdk.player.exception.TooManyPlayersExceptions}.
	 */
	protected AbstractPlayerWrapper(final Application application, final DeezerConnect connect,
			final NetworkStateChecker networkChecker) throws DeezerError {
		this.application = application;
		this.deezerConnect = connect;
		this.networkChecker = networkChecker;
		// Made last, once the fields are set. Its DeezerError aborts the construction.
		this.player = new PlayerImpl(connect);
	}

	public final PlayerState getPlayerState() {
		return this.player.getPlayerState();
	}

	/**
	 * Plays (or resumes) the current track.
	 */
	public final void play() {
		this.player.play();
	}

	public final void pause() {
		this.player.pause();
	}

	public final void stop() {
		this.player.stop();
	}

	/**
	 * Frees the player; the wrapper plays no more.
	 */
	public final void release() {
		this.player.release();
	}

	public void addPlayerListener(final PlayerWrapperListener listener) {
		this.playerListeners.add(listener);
	}

	public final void addOnPlayerProgressListener(final OnPlayerProgressListener listener) {
		this.player.addOnPlayerProgressListener(listener);
	}

	/**
	 * Gives a request an id, handed back with its answer.
	 */
	protected final void registerRequest(final DeezerRequest request) {
		// Ids start at 1 and rise by one. The boxed Integer comes back as the requestId of the
		// answer.
		this.requestCount++;
		request.setId(this.requestCount);
	}

	/**
	 * Starts a track (or episode); without network it reports
	 * {@link ErrorCode#NETWORK_UNAVAILABLE} instead.
	 */
	protected final void playTrack(final PlayableEntity entity) {
		// Checked before anything changes, so without network the current entity and the player
		// stay as they were.
		if (!this.networkChecker.isNetworkAvailable(this.application)) {
			// No request is behind this error, hence the null id.
			onRequestError(ErrorCode.NETWORK_UNAVAILABLE.toError(), null);
			return;
		}
		// Set before the player starts, so onTrackCompleted reports this entity.
		this.currentEntity = entity;
		// Tracks come from radios and episodes from podcasts; the log tells them apart by mode.
		this.player.init(entity.getId(), entity.getStreamUrl(),
				entity instanceof Episode ? PlayerImpl.Mode.PODCAST : PlayerImpl.Mode.RADIO);
		// Listeners hear onPlayTrack only after play has been asked for.
		this.player.play();
		for (final PlayerWrapperListener listener : this.playerListeners) {
			listener.onPlayTrack(entity);
		}
	}

	/**
	 * Tells the listeners the current track played to its end.
	 */
	protected final void onTrackCompleted() {
		for (final PlayerWrapperListener listener : this.playerListeners) {
			// Null when no track has started yet.
			listener.onTrackEnded(this.currentEntity);
		}
	}

	/**
	 * Tells the listeners nothing follows the last track.
	 */
	protected final void onPlaylistCompleted() {
		for (final PlayerWrapperListener listener : this.playerListeners) {
			listener.onAllTracksEnded();
		}
	}

	/**
	 * Tells the listeners a request failed.
	 */
	protected final void onRequestError(final Exception e, final Object requestId) {
		for (final PlayerWrapperListener listener : this.playerListeners) {
			listener.onRequestException(e, requestId);
		}
	}

	public abstract RepeatMode getRepeatMode();

	public abstract void setRepeatMode(RepeatMode mode);

	/**
	 * @return true if the next track plays.
	 */
	public abstract boolean skipToNextTrack();

	/**
	 * @return true if the previous track plays.
	 */
	public abstract boolean skipToPreviousTrack();

	/**
	 * @return true if the track at this 0-based index plays.
	 */
	public abstract boolean skipToTrack(int trackIndex);
}
