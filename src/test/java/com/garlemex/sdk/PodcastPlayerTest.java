/*
 * Plays podcasts through PodcastPlayer against a local stub server that serves the episode pages,
 * with ShadowMediaPlayer faking streams that each last DURATION ms. setUp starts the server,
 * registers the five stream URLs, builds one player on one session and records listener callbacks
 * as strings in events. Tests then call player methods, use waitFor until the player reaches a
 * wanted state, and advance the main looper's clock to end tracks. tearDown releases the player
 * unless the test already did.
 */
package com.garlemex.sdk;

import static com.dalravan.jone.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.dalravan.jone.TestSupport;
import com.garlemex.sdk.model.PlayableEntity;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.ErrorCode;
import com.garlemex.sdk.player.PlayerUtils;
import com.garlemex.sdk.player.PodcastPlayer;
import com.garlemex.sdk.player.RepeatMode;
import com.garlemex.sdk.player.event.PlayerState;
import com.garlemex.sdk.player.event.PlayerWrapperListener;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.MusicApi;
import stubserver.StubServer;

/** PodcastPlayer over PlayerImpl: episodes in pages from the music API, skips, repeat, states. */
@RunWith(RobolectricTestRunner.class)
public class PodcastPlayerTest {

    /**
     * The length of every fake stream in ms. endTrack advances the looper by exactly this much,
     * which ends the current episode.
     */
    private static final int DURATION = 1000;

    /**
     * Holds listener callbacks in arrival order, e.g. "play 501", "end 501", "all ended" or "error
     * " followed by an error code.
     */
    private final List<String> events = new ArrayList<>();
    private DeezerConnect connect;
    private PodcastPlayer player;

    @Before
    public void setUp() throws DeezerError {
        TestSupport.startServer();
        // Registers media info for episodes 501 to 505, each DURATION ms long, under the stream
        // URLs the stub server hands out.
        for (int id = 501; id <= 505; id++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StubServer.BASE + "/music/streams/e" + id + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        }
        Application app = RuntimeEnvironment.getApplication();
        connect = new DeezerConnect(app, "app-podcast");
        // Building the player ties it to this session. stateRulesAndRefusals shows that a second
        // player on the same connect throws TooManyPlayersExceptions.
        player = new PodcastPlayer(app, connect, new WifiAndMobileNetworkStateChecker());
        player.addPlayerListener(new PlayerWrapperListener() {
            public void onPlayTrack(PlayableEntity e) { events.add("play " + e.getId()); }
            public void onTrackEnded(PlayableEntity e) { events.add("end " + e.getId()); }
            public void onAllTracksEnded() { events.add("all ended"); }
            // Request failures are cast to DeezerError and recorded by error code. The parsing
            // test matches that code against ErrorCode.PARSING_RESPONSE_FAILURE.getValue().
            public void onRequestException(Exception e, Object id) { events.add("error " + ((DeezerError) e).getErrorCode()); }
        });
    }

    @After
    public void tearDown() {
        // This is skipped when a test has released the player itself, as stateRulesAndRefusals
        // does.
        if (player.getPlayerState() != PlayerState.RELEASED) {
            player.release();
        }
    }

    /**
     * Waits until the given episode is playing and all five episodes are in the list, so every
     * page has been fetched before the test goes on.
     */
    private void playing(long episodeId) {
        waitFor("episode " + episodeId, () -> player.getPlayerState() == PlayerState.PLAYING
                && player.getCurrentEpisode() != null && player.getCurrentEpisode().getId() == episodeId
                && player.getEpisodes().size() == 5);
    }

    private void endTrack() {
        // Advancing the main looper by one stream length lets the fake media player report
        // completion. The player then moves to the next episode, or ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
    }

    @Test
    public void podcastPlaysAllEpisodesFromItsPages() {
        // Counts the episode-page requests made before this test, so the later check measures only
        // the requests this playPodcast triggers.
        int pages = StubServer.received("/music/podcast/1001/episodes").size();
        player.playPodcast(1001);
        playing(501);
        for (int i = 0; i < 5; i++) {
            endTrack();
        }
        // Every episode plays and ends in order, and only then is the end of the queue reported,
        // once.
        assertEquals(List.of("play 501", "end 501", "play 502", "end 502", "play 503", "end 503", "play 504",
                "end 504", "play 505", "end 505", "all ended"), events);
        assertEquals(PlayerState.PLAYBACK_COMPLETED, player.getPlayerState());
        List<String> requests = StubServer.received("/music/podcast/1001/episodes");
        // Three page requests cover the five episodes. The third starts at index 4, so the last
        // page holds only episode 505.
        assertEquals(pages + 3, requests.size());
        assertTrue(requests.get(pages + 2).contains("/episodes?index=4"));
    }

    @Test
    public void startIndexWaitsForItsPageAndFallsBackToTheFirstEpisode() {
        // Index 3 is the fourth episode, 504. Nothing plays until the page holding it arrives, so
        // events holds only that episode's play.
        player.playPodcast(1001, 3);
        playing(504);
        assertEquals(List.of("play 504"), events);
        player.stop();
        // Index 9 is past the five episodes, so playback falls back to the first one, 501.
        player.playPodcast(1001, 9);
        playing(501);

        player.stop();
        // Starting 1001 and at once switching to 1002 checks that the second call replaces the
        // first call's episodes. answerNext makes the stub answer the 1002 request with status 200
        // and a single episode that reuses stream e505, which already has media info.
        player.playPodcast(1001);
        MusicApi.answerNext("podcast/1002/episodes", 1, 200, "{\"data\":[{\"type\":\"episode\",\"id\":601,"
                + "\"title\":\"Other\",\"stream\":\"" + StubServer.BASE + "/music/streams/e505.mp3\"}]}");
        player.playPodcast(1002);
        waitFor("the second podcast", () -> player.getPlayerState() == PlayerState.PLAYING
                && player.getCurrentEpisode() != null && player.getCurrentEpisode().getId() == 601);
        assertEquals(1, player.getEpisodes().size());
    }

    @Test
    public void skipsAndRepeatModes() {
        // With nothing queued, skipToPreviousTrack refuses even under repeat ALL.
        player.setRepeatMode(RepeatMode.ALL);
        assertFalse(player.skipToPreviousTrack());
        player.setRepeatMode(RepeatMode.NONE);
        player.playPodcast(1001);
        playing(501);
        // At the first episode with no repeat there is no previous one. Index 5 is out of range
        // for five episodes (0 to 4), while 4, the last, is accepted.
        assertFalse(player.skipToPreviousTrack());
        assertFalse(player.skipToTrack(5));
        assertTrue(player.skipToTrack(4));
        // From the last episode, next fails without repeat. Under ALL it wraps to index 0, and
        // previous wraps back to 4.
        assertFalse(player.skipToNextTrack());
        player.setRepeatMode(RepeatMode.ALL);
        assertTrue(player.skipToNextTrack());
        assertEquals(0, player.getCurrentEpisodeIndex());
        assertTrue(player.skipToPreviousTrack());
        assertEquals(4, player.getCurrentEpisodeIndex());
        // Under ALL, the end of 505 starts the first episode again instead of reporting "all
        // ended".
        playing(505);
        endTrack();
        playing(501);

        // Under ONE, the ended episode starts again, so events shows its end followed by its play.
        player.setRepeatMode(RepeatMode.ONE);
        events.clear();
        endTrack();
        playing(501);
        assertEquals(List.of("end 501", "play 501"), events);
    }

    @Test
    public void stateRulesAndRefusals() throws DeezerError {
        // The value 16,000 matches 128 × 1000 / 8.
        assertEquals(16_000, PlayerUtils.convert(128, PlayerUtils.Unit.KILOBITS));
        try {
            player.pause();
            fail("paused before anything played");
        } catch (IllegalStateException expected) {
            // STARTED does not allow pause
        }
        try {
            new PodcastPlayer(RuntimeEnvironment.getApplication(), connect, new WifiAndMobileNetworkStateChecker());
            fail("second player of one session");
        } catch (TooManyPlayersExceptions expected) {
            // one player per session
        }

        // The states are read right after each call, so pause, play and stop must take effect
        // synchronously. play after stop plays 501 again.
        player.playPodcast(1001);
        playing(501);
        player.pause();
        assertEquals(PlayerState.PAUSED, player.getPlayerState());
        player.play();
        assertEquals(PlayerState.PLAYING, player.getPlayerState());
        player.stop();
        assertEquals(PlayerState.STOPPED, player.getPlayerState());
        player.play();
        playing(501);

        // An HTML body where JSON is expected makes the page fail to parse. The failure reaches
        // onRequestException with the parsing error code asynchronously, hence the wait.
        MusicApi.answerNext("podcast/1002/episodes", 1, 200, "<html>maintenance</html>");
        player.playPodcast(1002);
        waitFor("the parsing error", () -> events.contains("error " + ErrorCode.PARSING_RESPONSE_FAILURE.getValue()));

        // After release, both playPodcast and play must throw IllegalStateException.
        player.release();
        try {
            player.playPodcast(1001);
            fail("a released player played");
        } catch (IllegalStateException expected) {
            // released
        }
        try {
            player.play();
            fail("a released player played");
        } catch (IllegalStateException expected) {
            // RELEASED allows nothing
        }
    }
}
