package com.garlemex.sdk.network.request;

/**
 * Builds the requests of the API's resources.
 */
public final class DeezerRequestFactory {

	private DeezerRequestFactory() {
	}

	/**
	 * @param podcastId
	 *            The podcast's id.
	 * @return the request of the first page of the podcast's episodes.
	 */
	public static DeezerRequest requestPodcastEpisodes(final long podcastId) {
		// A relative path, appended to the API base. Later pages come back as full next URLs.
		return new DeezerRequest("podcast/" + podcastId + "/episodes");
	}

	/**
	 * @param radioId
	 *            The radio's id.
	 * @return the request of the radio's next tracks.
	 */
	public static DeezerRequest requestRadioTracks(final long radioId) {
		// Radio 5 gives "radio/5/tracks".
		return new DeezerRequest("radio/" + radioId + "/tracks");
	}
}
