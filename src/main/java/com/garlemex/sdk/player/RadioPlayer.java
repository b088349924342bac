package com.garlemex.sdk.player;

import android.app.Application;

import com.garlemex.sdk.model.PaginatedList;
import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.AsyncDeezerTask;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.ErrorCode;
import com.garlemex.sdk.network.request.event.JsonRequestListener;
import com.garlemex.sdk.player.event.OnPlayerStateChangeListener;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.event.RadioPlayerListener;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.NetworkStateChecker;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a radio: the API gives its tracks a batch at a time, with the radio token the listening
 * logs are encoded with; each track follows the previous one, and when a batch is played the next
 * one is fetched. A radio only goes forward, without repeat, and allows a few skips per radio.
 */
public class RadioPlayer extends AbstractPlayerWrapper {

	/** The skips allowed for each radio played. */
	private static final int MAX_SKIPS = 6;

	/** The tracks fetched for the current radio, in playing order. */
	private final List<Track> tracks = new ArrayList<Track>();

	/**
	 * Also given to the wrapper; kept here only to tell of refused skips.
	 */
	private final List<RadioPlayerListener> radioListeners = new ArrayList<RadioPlayerListener>();

	private int currentIndex;

	private int skips;

	private long radioId;

	/**
	 * Also listens to the player so that each track played to its end is followed by the next one.
	 */
	public RadioPlayer(final Application application, final DeezerConnect connect,
			final NetworkStateChecker networkChecker) throws TooManyPlayersExceptions, DeezerError {
		super(application, connect, networkChecker);
		player.addOnPlayerStateChangeListener(new OnPlayerStateChangeListener() {

			@Override
			public void onPlayerStateChange(final PlayerState playerState, final long timeposition) {
				// Only a track played to its end moves on; a stop or an error leaves the radio
				// where it is.
				if (playerState == PlayerState.PLAYBACK_COMPLETED) {
					onTrackCompleted();
					playNextTrack();
				}
			}
		});
	}

	/**
	 * Starts playing a radio.
	 * 
	 * @param radioId
	 *            The radio's id.
	 * @throws IllegalStateException
	 *             If the player has been released.
	 */
	public void playRadio(final long radioId) {
		// Stops what plays before the old radio's tracks are dropped. The new radio starts at the
		// first track of its first batch, with all its skips again.
		player.stop();
		this.radioId = radioId;
		this.tracks.clear();
		this.currentIndex = 0;
		this.skips = 0;
		fetchTracks();
	}

	private void fetchTracks() {
		final DeezerRequest request = DeezerRequestFactory.requestRadioTracks(this.radioId);
		registerRequest(request);
		new AsyncDeezerTask(deezerConnect, new TracksListener()).execute(request);
	}

	/**
	 * Past the last fetched track, the index stays at the list's size, and the next batch is
	 * appended there. With 10 tracks fetched, index 10 asks for a batch whose first track lands at
	 * index 10 and plays.
	 */
	private void playNextTrack() {
		this.currentIndex++;
		if (this.currentIndex < this.tracks.size()) {
			playTrack(this.tracks.get(this.currentIndex));
		} else {
			fetchTracks();
		}
	}

	public void addPlayerListener(final RadioPlayerListener listener) {
		super.addPlayerListener(listener);
		this.radioListeners.add(listener);
	}

	/**
	 * Skips to the radio's next track, unless the radio allows no more skips (listeners are told
	 * with {@link RadioPlayerListener#onTooManySkipsException()}).
	 */
	@Override
	public boolean skipToNextTrack() {
		// Nothing fetched yet, so there is nothing to skip to.
		if (this.tracks.isEmpty()) {
			return false;
		}
		// At most MAX_SKIPS skips per radio; only playRadio resets the count.
		if (this.skips >= MAX_SKIPS) {
			for (final RadioPlayerListener listener : this.radioListeners) {
				listener.onTooManySkipsException();
			}
			return false;
		}
		// Counted before the skip, whether or not a batch must be fetched for it.
		this.skips++;
		playNextTrack();
		return true;
	}

	/**
	 * @return false: a radio only goes forward.
	 */
	@Override
	public boolean skipToPreviousTrack() {
		return false;
	}

	/**
	 * @return false: a radio only goes forward.
	 */
	@Override
	public boolean skipToTrack(final int trackIndex) {
		return false;
	}

	@Override
	public RepeatMode getRepeatMode() {
		return RepeatMode.NONE;
	}

	/**
	 * Does nothing: a radio does not repeat.
	 */
	@Override
	public void setRepeatMode(final RepeatMode mode) {
		// A radio does not repeat
	}

	/**
	 * Adds a batch of tracks and plays the next one.
	 */
	private final class TracksListener extends JsonRequestListener {

		@Override
		public void onRequestResult(final String response, final Object requestId) {
			try {
				// Stored before the tracks are parsed and played, so the logs of the first track
				// of the batch are encoded with this batch's token.
				deezerConnect.setRadioToken(new JSONObject(response).getString("radio_token"));
			} catch (JSONException e) {
				// Reported by the parsing below
			}
			super.onRequestResult(response, requestId);
		}

		@Override
		public void onResult(final Object result, final Object requestId) {
			RadioPlayer.this.tracks.addAll((PaginatedList<Track>) result);
			// An empty batch leaves the index past the end: the radio ends there.
			if (RadioPlayer.this.currentIndex < RadioPlayer.this.tracks.size()) {
				playTrack(RadioPlayer.this.tracks.get(RadioPlayer.this.currentIndex));
			} else {
				onPlaylistCompleted();
			}
		}

		@Override
		public void onUnparsedResult(final String unparsedResult, final Object requestId) {
			// A response that is not a list of tracks is reported as a parsing failure.
			onRequestError(ErrorCode.PARSING_RESPONSE_FAILURE.toError(), requestId);
		}

		@Override
		public void onException(final Exception e, final Object requestId) {
			onRequestError(e, requestId);
		}
	}
}
