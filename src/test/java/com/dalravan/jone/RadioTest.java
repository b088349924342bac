/*
 * Plays the radio end to end against the stub server. The MediaPlayer shadow gets a 5000 ms
 * duration for each of three stream URLs, the test advances the main looper clock to end tracks,
 * and MusicApi.answerNext makes chosen music API calls fail or return crafted JSON. One long test
 * covers the track display, play and pause with its notification, seek bar progress, listen logs
 * with retries, a failed batch request, and the return through the notification. It also covers
 * playback that carries on while VIDEOS shows, and a track without an album. decode() turns a
 * logged track parameter back into text and is public so LogSenderTest reuses it; stopRadio()
 * stops the RadioManager singleton after the test.
 */
package com.dalravan.jone;

import static com.dalravan.jone.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalravan.jone.radio.RadioManager;
import com.garlemex.sdk.player.event.PlayerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.MusicApi;
import stubserver.StubServer;

/** RADIO: the J_ONE radio plays through RadioManager and the music SDK, as a user runs it. */
@RunWith(RobolectricTestRunner.class)
public class RadioTest {

    /**
     * This is the length in milliseconds given to each registered stream; idling the looper this
     * long reaches the end of a track.
     */
    private static final int DURATION = 5000;

    @After
    public void stopRadio() {
        RadioManager.getInstance().stop();
    }

    @Test
    public void radioPlaysTracksWithNotificationPauseProgressLogsAndErrors() {
        TestSupport.startServer();
        // The shadow player plays a data source only when MediaInfo is registered for it, so each
        // stream URL the tracks use is registered up front.
        for (long id = 3135553; id <= 3135555; id++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StubServer.BASE + "/music/streams/" + id + ".mp3"),
                    new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        }
        // The controller is kept so that newIntent() can later deliver the notification's intent
        // to this same activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestSupport.openSection(activity, "RADIO");
        TextView track = activity.findViewById(R.id.txtCurrentTrack);
        ImageView button = activity.findViewById(R.id.playPauseButton);
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

        // The track view puts the album line above the title line, both upper-cased; the
        // album-less case at the end shows the first line empty.
        waitFor("the first track", () -> track.getText().toString().equals("NOVA LANE\nSUMMER LIGHTS"));
        waitFor("its cover", () -> !StubServer.received("/music/covers/302127.png?size=big").isEmpty());
        waitFor("playing", () -> RadioManager.getInstance().player.getPlayerState() == PlayerState.PLAYING);
        // While playing, the button shows the stop image. A click swaps it to the play image and
        // removes the notification, and a second click restores both.
        assertEquals(R.drawable.btn_stop, shadowOf(button.getDrawable()).getCreatedFromResId());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("NOVA LANE: Summer Lights", shadowOf(posted.get(0)).getContentText().toString());

        button.performClick();
        assertEquals(PlayerState.PAUSED, RadioManager.getInstance().player.getPlayerState());
        assertEquals(R.drawable.btn_play, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(0, shadowOf(notifications).size());
        button.performClick();
        assertEquals(PlayerState.PLAYING, RadioManager.getInstance().player.getPlayerState());
        assertEquals(1, shadowOf(notifications).size());

        // Advancing the clock 2100 ms moves the seek bar to 2, so the check expects progress in
        // whole seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(2, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());

        // At the end of a track the next one plays, and the played one is logged (2 failures retried).
        MusicApi.answerNext("log/listen", 2, 500, "{}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        waitFor("the second track", () -> track.getText().toString().equals("THE DRIFTWOODS\nPAPER PLANES"));
        waitFor("the log and its retries", () -> StubServer.received("/music/log/listen").size() >= 3);
        List<String> logs = StubServer.received("/music/log/listen");
        // The third request is the one that succeeded after the two 500 answers. Its decoded
        // record starts with the first track's id, 3135553.
        assertEquals("3135553|1|0", decode(logs.get(2), "r4d10-t0k3n-j0ne"));

        // After the last track of the batch the next batch is asked for; its failure shows the toast.
        MusicApi.answerNext("radio/41484/tracks", 1, 500, "{}");
        // These are two full durations. The first ends the second track, and the second ends the
        // third and last track of the batch, which sends the batch request set to fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        waitFor("the error toast", () -> activity.getString(R.string.deezer_onerror).equals(ShadowToast.getTextOfLatestToast()));

        // The notification brings MainActivity back on RADIO.
        activity.onBackPressed();
        // Back from RADIO returns to the videos fragment, so the notification's intent must switch
        // the content back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("videos", activity.getFragmentManager().findFragmentById(R.id.content_frame).getTag());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // newIntent delivers the notification's saved intent to the running activity rather than
        // building a new one.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("radio", activity.getFragmentManager().findFragmentById(R.id.content_frame).getTag());
        assertEquals("RADIO", ((TextView) activity.findViewById(R.id.titleToolBar)).getText().toString());
        waitFor("the radio playing again", () -> RadioManager.getInstance().player.getPlayerState() == PlayerState.PLAYING);
        waitFor("its first track", () -> "Summer Lights".equals(RadioManager.currentTrack.getTitle()));

        // Left for VIDEOS, the radio plays on to its next track; RADIO opened again shows that track.
        TestSupport.openSection(activity, "VIDEOS");
        // One duration elapses while VIDEOS shows and ends the first track, so playback outlives
        // the radio fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        waitFor("the next track", () -> "Paper Planes".equals(RadioManager.currentTrack.getTitle()));
        TestSupport.openSection(activity, "RADIO");
        // The RADIO view is rebuilt, so it is looked up again; it shows the track that started
        // while the user was away.
        assertEquals("THE DRIFTWOODS\nPAPER PLANES", ((TextView) activity.findViewById(R.id.txtCurrentTrack)).getText().toString());
        assertEquals(PlayerState.PLAYING, RadioManager.getInstance().player.getPlayerState());

        // A track without album shows its title alone.
        MusicApi.answerNext("radio/41484/tracks", 1, 200, "{\"radio_token\":\"r4d10-t0k3n-j0ne\",\"data\":[{\"type\":\"track\","
                + "\"id\":3135556,\"title\":\"Night Drive\",\"stream\":\"" + StubServer.BASE + "/music/streams/3135553.mp3\","
                + "\"artist\":{\"id\":30,\"name\":\"Solo Act\"}}]}");
        // The two durations end the second and third tracks, so the crafted one-track batch is
        // requested and played. Its stream reuses 3135553.mp3, one of the three URLs with
        // MediaInfo registered, so the shadow player accepts it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DURATION));
        TextView shown = activity.findViewById(R.id.txtCurrentTrack);
        // With no album the first line is empty, so the text starts with the newline.
        waitFor("the track without album", () -> shown.getText().toString().equals("\nNIGHT DRIVE"));
    }

    /** The track of a log/listen request, decoded as LogSender encodes it (XOR with the token, Base64). */
    public static String decode(String request, String key) {
        // The match runs to the next & or space, so it works on a whole request line such as "GET
        // /music/log/listen?...&track=... HTTP/1.1".
        Matcher track = Pattern.compile("track=([^& ]+)").matcher(request);
        assertTrue(request, track.find());
        // URL-decoding first undoes the query escaping of Base64 characters, and Base64 then
        // yields the XOR-ed bytes.
        byte[] bytes = Base64.decode(URLDecoder.decode(track.group(1), StandardCharsets.UTF_8), Base64.DEFAULT);
        StringBuilder plain = new StringBuilder();
        // Byte i is XOR-ed with key character i, so the key needs at least as many characters as
        // there are bytes, or charAt throws. For example, byte 0x40 with key char 0x01 gives 0x41,
        // 'A'.
        for (int i = 0; i < bytes.length; i++) {
            plain.append((char) (bytes[i] ^ key.charAt(i)));
        }
        return plain.toString();
    }
}
