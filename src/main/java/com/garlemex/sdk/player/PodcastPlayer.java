package com.garlemex.sdk.player;

import android.app.Application;

import com.garlemex.sdk.model.Episode;
import com.garlemex.sdk.model.PaginatedList;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.ErrorCode;
import com.garlemex.sdk.network.request.event.JsonRequestListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * This class can be used to play the episodes of a given Podcast without having
 * to deal with the underlying playlist of episodes.
 * 
 * <h3>Repeat actions</h3>
 * <p>
 * This class can support a {@link RepeatMode}, by default it will be
 * {@link RepeatMode#NONE}, meaning that the episodes will be played only once.
 * </p>
 * 
 */
public class PodcastPlayer extends AbstractPlayerWrapper {

	/**
	 * The {@link RepeatMode} of this player.
	 */
	protected RepeatMode repeatMode;

	/**
	 * The list of current {@link Episode}s in current Podcast.
	 */
	protected final List<Episode> episodes;

	/**
	 * The current position in the currently played Podcast.
	 */
	protected int currentIndex;
	
	/**
	 * The track number to start playing. (Used during {@link #playPodcast Podcast loading})
	 */
	protected int startIndex;

	/** The podcast id currently played. */
	private long podcastId;

	/** The listener fetching the episodes of {@link #podcastId}; earlier ones are dropped. */
	private EpisodesPageListener episodesListener;
	
	/**
	 * Instantiate a new podcast player.
	 * 
	 * @param application
	 *            The current application.
	 * 
	 * @param connect
	 *            The DeezerConnect object coming from the current session.
	 * @param networkChecker
	 *            A network state checker implementation.
	 * @throws DeezerError
	 *             If the player can't be instantiated.
	 */
	public PodcastPlayer(final Application application,
			final DeezerConnect connect,
			final NetworkStateChecker networkChecker) throws DeezerError {
		super(application, connect, networkChecker);

		// -1 means no podcast loaded, so the first playPodcast call always loads episodes for any
		// real id.
		this.podcastId = -1;
		this.repeatMode = RepeatMode.NONE;

		// Initialize the internal models
		this.episodes = new ArrayList<Episode>();

		
		// Add the listeners
		player.addOnPlayerStateChangeListener(this.playerStateListener);
	}

	/**
	 * Start fetching episodes of the given podcast
	 * 
	 * @param podcastId
	 *            The podcast's Deezer id.
	 */
	private void loadEpisodes(final long podcastId) {
		this.podcastId = podcastId;
		// Stopping before clearing means the list is never emptied while an episode from it still
		// plays.
		player.stop();
		this.episodes.clear();

		final DeezerRequest request = DeezerRequestFactory
				.requestPodcastEpisodes(this.podcastId);
		// Gives the request its id before it runs; the id comes back with the answer.
		this.registerRequest(request);
		// Episodes arrive asynchronously; EpisodesPageListener fills the list page by page and
		// starts playback.
		this.episodesListener = new EpisodesPageListener();
		new AsyncDeezerTask(deezerConnect, this.episodesListener).execute(request);
	}

	/**
	 * Plays the {@link Episode} at position {@link #currentIndex}.
	 */
	private void playCurrentEpisode() {
		// Throws IndexOutOfBoundsException if currentIndex is outside the loaded episodes.
		this.playTrack(this.episodes.get(this.currentIndex));
	}

	/**
	 * Returns the {@link Episode} being currently played, or <code>null</code> if no
	 * Podcast is being played.
	 * 
	 * @return the {@link Episode} being currently played, or <code>null</code>
	 *         if no Podcast is being played.
	 */
	public final Episode getCurrentEpisode() {
		// Guards against an index past the end, e.g. once playback completed on the last episode.
		if (this.episodes.isEmpty() || this.currentIndex >= this.episodes.size()) {
			return null;
		} else {
			return this.episodes.get(this.currentIndex);
		}
	}
	
	public int getCurrentEpisodeIndex() {
		return this.currentIndex;
	}

	
	public final List<Episode> getEpisodes() {
		// Returns the live list, which keeps growing while pages are fetched.
		return this.episodes;
	}

	/**
	 * Returns the current {@link RepeatMode} set for this player.
	 * 
	 * @return the current {@link RepeatMode} set for this player.
	 */
	@Override
	public final RepeatMode getRepeatMode() {
		return this.repeatMode;
	}

	/**
	 * Starts playing in background the given podcast, from the start.
	 * 
	 * @param podcastId
	 *            The podcast's Deezer id.
	 */
	public void playPodcast(final long podcastId) {
		playPodcast(podcastId, 0);
	}

	/**
	 * Starts playing in background the given podcast, from a specified reference
	 * track.
	 * 
	 * @param podcastId
	 *            The podcast's Deezer id.
	 * @param startIndex
	 *            The index of the reference track for playback. Default is 0.
	 */
	public void playPodcast(final long podcastId, final int startIndex) {
		// Stored before the state switch so the page listener reads it once loading begins.
		this.startIndex = startIndex;
		switch (player.getPlayerState()) {
		// Case fall-through is deliberate: a different podcast goes on to loadEpisodes, the same
		// one resumes or keeps playing.
		case PAUSED:
			if (this.podcastId == podcastId) {
				player.play();
				break;
			} //not the same podcastId, continue and load episodes
		case PLAYING:
		case WAITING_FOR_DATA:
		case INITIALIZING:
		case READY:
			if (this.podcastId == podcastId) {
				break;
			} // not the same podcastId, continue and load episodes					
		case STOPPED:
		case STARTED:
		case PLAYBACK_COMPLETED:
			loadEpisodes(podcastId);
			break;
		case RELEASED:
			// A released player cannot be reused; only a new instance can play again.
			throw new IllegalStateException(
					"PodcastPlayer has been released. Create a new player to play a Podcast");
		default://unknown state
			break;
		}
	}

	/**
	 * Set the new {@link RepeatMode} for the player.
	 * 
	 * @param mode
	 *            The new {@link RepeatMode}.
	 */
	@Override
	public final void setRepeatMode(final RepeatMode mode) {
		this.repeatMode = mode;
	}

	/**
	 * Skips to the next episode of the current podcast.
	 * 
	 * @return true if the skip was successful, or false if there is no next
	 *         episode (or can't be determined yet).
	 */
	@Override
	public final boolean skipToNextTrack() {
		boolean result = false;
		if (this.episodes.size() != 0) {
			// Without repeat, skipping past the last episode is refused and the index stays put.
			if (this.currentIndex + 1 < this.episodes.size()) {
				this.currentIndex++;
				this.playCurrentEpisode();
				result = true;
			} else if (this.repeatMode == RepeatMode.ALL) {
				// Modulo wraps the last index back to 0.
				this.currentIndex = (this.currentIndex + 1)
						% this.episodes.size();
				this.playCurrentEpisode();
				result = true;
			}
		}
		return result;
	}

	/**
	 * Skips to the previous episode of the current podcast.
	 * 
	 * @return true if the skip was successful, or false if there is no previous
	 *         episode (or can't be determined yet).
	 */
	@Override
	public final boolean skipToPreviousTrack() {
		boolean result = false;
		// Nothing to skip to until episodes are loaded.
		if (this.episodes.size() == 0) {
			return false;
		}
		if (this.currentIndex > 0) {
			this.currentIndex--;
			this.playCurrentEpisode();
			result = true;
		} else if (this.repeatMode == RepeatMode.ALL) {
			// From index 0 this gives size - 1, the last episode.
			this.currentIndex = this.currentIndex - 1 + this.episodes.size();
			this.playCurrentEpisode();
			result = true;
		}
		return result;
	}

	/**
	 * Skips to the <b>0-based</b> position reference episode of the current
	 * podcast.
	 * 
	 * @param trackIndex
	 *            The 0-based index of the reference track.
	 * @return true if the skip was successful, or false if the index is out of
	 *         the range of the loaded episodes.
	 */
	@Override
	public final boolean skipToTrack(final int trackIndex) {
		boolean result = false;
		// Only indices inside the episodes loaded so far are accepted, even if more pages are
		// pending.
		if (trackIndex >= 0 && trackIndex < this.episodes.size()) {
			this.currentIndex = trackIndex;
			this.playCurrentEpisode();
			result = true;
		}
		return result;
	}
	
	/**
	 * Listen to current player state to plays the next episode when the
	 * playback is complete.
	 */
	private final OnPlayerStateChangeListener playerStateListener = new OnPlayerStateChangeListener() {

		@Override
		public final void onPlayerStateChange(
				final PlayerState playerState, final long timeposition) {
			if (playerState == PlayerState.PLAYBACK_COMPLETED) {
				PodcastPlayer.this.onTrackCompleted();
				// Repeat ONE replays the same index; the index advances only otherwise.
				if (PodcastPlayer.this.repeatMode == RepeatMode.ONE) {
					PodcastPlayer.this.playCurrentEpisode();
				} else {
					// Index is advanced before the bound check, so after the last episode it
					// equals size and getCurrentEpisode returns null.
					PodcastPlayer.this.currentIndex++;
					if (PodcastPlayer.this.currentIndex < PodcastPlayer.this.episodes
							.size()) {
						PodcastPlayer.this.playCurrentEpisode();
					} else if (PodcastPlayer.this.repeatMode == RepeatMode.ALL) {
						PodcastPlayer.this.currentIndex = 0;
						PodcastPlayer.this.playCurrentEpisode();
					} else {
						PodcastPlayer.this.onPlaylistCompleted();
					}
				}
			}
		}
	};
	
	/**
	 * This listener wraps the episodes request listener, to play the reference
	 * episode when it has been fetched.
	 */
	private final class EpisodesPageListener extends JsonRequestListener {

		/**
		 * If the player has been initialized with episodes at startIndex
		 * position
		 */
		private boolean initialized;

		@Override
		public final void onException(final Exception e, final Object requestId) {
			PodcastPlayer.this.onRequestError(e, requestId);
		}

		@Override
		public final void onResult(final Object result, final Object requestId) {
			// A page of a podcast that another playPodcast replaced is dropped, and so are its next pages.
			if (this != PodcastPlayer.this.episodesListener) {
				return;
			}
			// startIndex is applied only until playback has started, so later pages keep the
			// current position.
			if (!this.initialized) {
				// Start from the requested episode until playback has begun
				PodcastPlayer.this.currentIndex = PodcastPlayer.this.startIndex;
			}

			// Adds all the episodes contained in this page
			final PaginatedList<Episode> list = (PaginatedList<Episode>) result;
			// Episodes append in page order, so list indices follow the server order across pages.
			PodcastPlayer.this.episodes.addAll(list);

			// Fetch more episodes if necessary
			final String nextUrl = list.getNextUrl();

			// Initialization
			if (!this.initialized) {
				// Playback starts once the page holding startIndex has arrived; earlier pages only
				// accumulate.
				if (PodcastPlayer.this.episodes.size() > PodcastPlayer.this.startIndex) { //the start episode is loaded -> we can start playing
					PodcastPlayer.this.playCurrentEpisode();
					this.initialized = true;
				} else {
					// start index out of bounds and no more pages -> force the playing by restarting at index 0
					if (nextUrl == null) {
						// With no episodes at all nothing plays, yet loading is marked finished.
						if (PodcastPlayer.this.episodes.size() > 0) {
							PodcastPlayer.this.currentIndex = 0;
							PodcastPlayer.this.playCurrentEpisode();
						}
						//no more episode to search
						this.initialized = true;
					}
					//else we continue until we have at least one more episode
				}
			}
			// Keeps fetching every remaining page even after playback started, reusing this
			// listener and its initialized flag.
			if (nextUrl != null) {
				new AsyncDeezerTask(PodcastPlayer.this.deezerConnect, this).execute(new DeezerRequest(nextUrl));
			}
		}
		
		@Override
		public final void onUnparsedResult(String unparsedResult, Object requestId) {
			PodcastPlayer.this.onRequestError(ErrorCode.PARSING_RESPONSE_FAILURE.toError(), requestId);
		}
	}
}
