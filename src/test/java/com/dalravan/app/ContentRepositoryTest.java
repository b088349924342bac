/*
 * Each test runs under Robolectric against the stub server, which is started before every test.
 * The device and push tests first count the requests the server already logged that match a
 * fragment, then act and wait until that count rises, so requests left over from earlier tests
 * cannot satisfy a wait. The URL test reads the API config from resources and calls
 * SmvConfig.resolveUrl directly, without building a screen.
 */
package com.dalravan.app;

import static com.dalravan.jone.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalravan.jone.App;
import com.dalravan.jone.MainActivity;
import com.dalravan.jone.R;
import com.dalravan.jone.SmvFirebaseInstanceIDService;
import com.dalravan.jone.TestSupport;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import stubserver.StubServer;

/** The content client against the stub server: start, push token registration and URL resolution. */
@RunWith(RobolectricTestRunner.class)
public class ContentRepositoryTest {

    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    /**
     * Counts the logged request lines that contain the fragment, which gives the baselines the
     * waits compare against.
     */
    private static int count(String part) {
        return StubServer.received(part).size();
    }

    /** Start: the device is reported, the app-open and screen hits sent, and init tells onReady. */
    @Test
    public void startReportsDevice() {
        // The baselines are taken before the activity is built because the logged requests pile up
        // across tests, so each wait needs a request beyond them. For example, with two device
        // reports already logged, devices is 2 and the wait needs a third.
        int devices = count("POST /content/device");
        int opens = count("\"name\":\"app_open\"");
        int screens = count("\"name\":\"videos\"");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        waitFor("device report", () -> count("POST /content/device") > devices);
        // Index devices is the first report past the baseline, so only a report from this start is
        // checked.
        String device = StubServer.received("POST /content/device").get(devices);
        assertTrue(device, device.contains("\"os_name\":\"android\"") && device.contains("\"gaid_idfsa\""));
        assertTrue(device, device.contains("\"timezone\":" + JSONObject.quote(TimeZone.getDefault().getID())));
        // The reported advertising id must be the one stored in the preferences under gaid_idfsa.
        assertTrue(device, device.contains("\"gaid_idfsa\":" + JSONObject.quote(ContentRepository.preferences.getString("gaid_idfsa", null))));
        waitFor("app-open and screen hits", () -> count("\"name\":\"app_open\"") > opens
                && count("\"name\":\"videos\"") > screens);

        // A one-element array lets the anonymous listener store the instance it is given, since it
        // can only capture effectively final locals.
        ContentRepository[] ready = new ContentRepository[1];
        ContentRepository repository = ContentRepository.init(activity.getApplicationContext(),
                ((App) activity.getApplication()).getQueue(), ContentRepository.preferences,
                R.array.SMV_API_CONFIG, new SmvApiListener() {
                    @Override
                    public void onReady(ContentRepository instance) {
                        ready[0] = instance;
                    }

                    @Override
                    public void onError(Error error) {
                        // An error is rethrown so that it is not lost silently.
                        throw error;
                    }
                });
        // This is an identity check: onReady must receive the same object that init returned.
        waitFor("onReady", () -> ready[0] == repository);
    }

    /** Push token: a token refresh registers the token with the content API. */
    @Test
    public void tokenRefreshRegistersToken() {
        // First in a process where no screen has been created yet.
        MainActivity.smvApi = null;
        // With the static screen reference cleared, this first refresh must still post a push
        // registration.
        int pushes = count("POST /content/push");
        Robolectric.buildService(SmvFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        waitFor("token registration before any screen", () -> count("POST /content/push") > pushes);

        // Once a screen exists, the refresh must post a request that carries the current token.
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildService(SmvFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        waitFor("token registration", () -> StubServer.received("POST /content/push").stream()
                .anyMatch(line -> line.contains(token)));
    }

    /** Relative URLs resolve against the API base; absolute and unknown-scheme ones are kept. */
    @Test
    public void resolveUrl() {
        // Loaded here because no activity is built in this test, and resolveUrl reads the API base
        // from these values.
        ContentRepository.configValues = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.SMV_API_CONFIG);
        String base = ContentRepository.configValues[ContentRepository.ConfigKey.SMV_ApiUrl.ordinal()];
        // A plain relative path is appended to the configured base.
        assertEquals(base + "videos/1.mp4", SmvConfig.resolveUrl("videos/1.mp4"));
        // A path with a leading slash resolves against the server root, not the API base path.
        assertEquals(StubServer.BASE + "/videos/1.mp4", SmvConfig.resolveUrl("/videos/1.mp4"));
        // Absolute http URLs and those with other schemes come back unchanged.
        assertEquals("https://cdn.example.com/1.mp4", SmvConfig.resolveUrl("https://cdn.example.com/1.mp4"));
        assertEquals("rtmp://live.example.com/j-one", SmvConfig.resolveUrl("rtmp://live.example.com/j-one"));
    }
}
