/*
 * Sends one listen record through LogSender with the first two answers set to 503. It checks that
 * the third attempt is a GET to /music/log/listen whose track parameter decodes, using the
 * session's radio token, to the record's fields. It also checks the user agent. The sender is
 * started with start() and shut down in finally, so a failed assertion still stops it.
 */
package com.garlemex.sdk;

import static com.dalravan.jone.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalravan.jone.RadioTest;
import com.dalravan.jone.TestSupport;
import com.garlemex.sdk.log.LogRecord;
import com.garlemex.sdk.log.LogSender;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.player.impl.PlayerImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.MusicApi;
import stubserver.StubServer;

/** LogSender through DeezerConnect: the record encoded with the session's token, retried on failures. */
@RunWith(RobolectricTestRunner.class)
public class LogSenderTest {

    @Test
    public void recordIsEncodedAndRetriedUntilSent() {
        TestSupport.startServer();
        DeezerConnect connect = new DeezerConnect(RuntimeEnvironment.getApplication(), "app-log");
        connect.setRadioToken("log-radio-token-0123");
        LogSender sender = new LogSender(connect);
        sender.start();
        try {
            MusicApi.answerNext("log/listen", 2, 503, "{}");
            sender.enqueue(new LogRecord(504, PlayerImpl.Mode.PODCAST, false));
            // Requests are told apart by the app_id the connect object was built with; three of
            // them means two failures plus the success.
            waitFor("the third attempt", () -> StubServer.received("app_id=app-log").size() == 3);
            List<String> attempts = StubServer.received("app_id=app-log");
            assertTrue(attempts.get(2), attempts.get(2).startsWith("GET /music/log/listen?"));
            // The token must be the one set on the connect object, or the XOR gives other text.
            // 504, the record's first argument, leads the decoded record.
            assertEquals("504|2|0", RadioTest.decode(attempts.get(2), "log-radio-token-0123"));
            // MusicApi keeps the last user agent it saw, and that agent must name the app package.
            assertTrue(MusicApi.lastUserAgent, MusicApi.lastUserAgent.matches("DeezerSDK/ \\(Android; .*; app:com\\.dalravan\\.jone\\) .*"));
        } finally {
            sender.shutdown();
        }
    }
}
