/*
 * Exercises SASVideoView, which plays content in an internal VideoView and runs ads in a WebView
 * page; each test plays all three parties itself. create builds the view in a set-up activity,
 * using a config whose postroll format id the test picks. It collects errors, ad events and
 * completions, and finds the internal VideoView and the WebView; open also starts the view. bridge
 * calls the named method of the view's JavaScript interface by reflection, as the page would.
 * pageCalls runs the main looper and returns the javascript: URLs loaded since the last read.
 */
package com.smartadserver.android.videolibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.smartadserver.android.videolibrary.error.SASAdBreakError;
import com.smartadserver.android.videolibrary.error.SASAdError;
import com.smartadserver.android.videolibrary.error.SASAdPlayerError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * SASVideoView's rules. The ad player page is the host's: a test does the WebView's part (client
 * callbacks), the page's part (calls on the JavaScript bridge) and the decoder's part (VideoView
 * listeners), and reads what the view sends to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class SASVideoViewTest {

    /**
     * The ad player page the view must load for network 790. Tests pass it back into the client
     * callbacks as the page's URL.
     */
    private static final String PAGE = "https://static.videoads.example/diff/templates/js/mobile/video/player/1.2/android.html?nwid=790";

    private SASVideoView view;
    private ShadowVideoView video;
    private WebView web;
    /**
     * These are reset by create, so each open starts counting afresh. completions counts calls of
     * the app's completion listener.
     */
    private final List<SASAdError> errors = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private int completions;

    @Test
    public void unreachablePlayerReportsErrorAndPlaysContent() {
        // With no postroll (-1), the page load is answered by an error. The view must stop content
        // meanwhile, report one SASAdPlayerError once the content is prepared, and then play the
        // content itself without sending anything to the page.
        open(-1);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        // What the device reports for a page it cannot reach: the error, then the page finished.
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", PAGE);
        client.onPageFinished(web, PAGE);
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        List<String> calls = prepared();

        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof SASAdPlayerError);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertTrue("nothing is sent to a page that is not ready", calls.isEmpty());
        // With no ad player running, content completion reaches the app's listener directly.
        video.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals(1, completions);
    }

    @Test
    public void readyPlayerRunsTheAdAndOwnsPauseAndResumeMeanwhile() {
        // This uses create without start: onResume alone must not send loadConfig, even when the
        // page becomes ready.
        create(-1);
        view.onResume();
        assertTrue("nothing plays before the user starts it", ready().stream().noneMatch(js -> js.startsWith("sas_adplayer.loadConfig(")));

        open(-1);
        List<String> calls = ready();
        assertTrue(errors.isEmpty());
        // Once started and ready, the view sends one script that loads the ad config, with page id
        // 426590 taken from the config, and registers the native player with it. It also sends the
        // play button image.
        assertTrue(calls.toString(), calls.stream().anyMatch(js -> js.startsWith("sas_adplayer.loadConfig(")
                && js.contains("sas_adplayer.registerPlayer(sasNativePlayer,adConfig)") && js.contains("\"pageId\":\"426590\"")));
        assertTrue(calls.stream().anyMatch(js -> js.startsWith("setPlayerButtonImageData('largePlay'")));
        // Prepared content is held stopped until the page tells it to resume.
        assertEquals("content waits for the ad player", ShadowVideoView.STOP, video.getCurrentVideoState());

        // The view must pass the call on to the page as loadInStreamAd, with the numbers as quoted
        // strings and a false after the true.
        bridge("loadInStreamAd", "ad-1", 30, 0, "http://127.0.0.1:8089/vast.xml", true, new int[0], "{}");
        // Starting the break shows the WebView over the content. It reports event type 0, and the
        // later end of the break reports type 1.
        bridge("adBreakStart", SASAdEvent.SEQUENCE_TYPE_PREROLL);
        assertTrue(pageCalls().stream().anyMatch(js -> js.startsWith("loadInStreamAd('ad-1','30','0','http://127.0.0.1:8089/vast.xml',true,false,{})")));
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(List.of("0 preroll"), events);

        // During a break, the view's own pause and start and the activity's onPause and onResume
        // go to the page as player.pause() and player.play() scripts. The content stays stopped
        // throughout.
        view.pause();
        assertEquals(List.of("player.pause();"), pageCalls());
        view.start();
        assertEquals(List.of("player.play();"), pageCalls());
        view.onPause();
        assertEquals(List.of("player.pause();"), pageCalls());
        view.onResume();
        assertEquals(List.of("player.play();"), pageCalls());
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());

        // Ending the break and resumeMainPlayer start the content and make the WebView INVISIBLE.
        // pageCalls runs here only to flush the looper.
        bridge("adBreakEnd", SASAdEvent.SEQUENCE_TYPE_PREROLL);
        bridge("resumeMainPlayer");
        pageCalls();
        assertEquals(List.of("0 preroll", "1 preroll"), events);
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.INVISIBLE, web.getVisibility());

        // A link of the ad that no installed app opens.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "adapp://offer/12"));
    }

    @Test
    public void postrollHoldsCompletionUntilItEndsOrFails() {
        // With a postroll format id (12), content completion is held back until the page ends the
        // postroll break.
        open(12);
        ready();
        video.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals("the postroll runs first", 0, completions);
        bridge("adBreakEnd", SASAdEvent.SEQUENCE_TYPE_POSTROLL);
        assertEquals(1, completions);

        open(12);
        ready();
        // With no listener set, ending the postroll notifies nothing. A later start then sends a
        // script containing PLUGIN_MAIN_PLAYER_PLAY, which plays the content again.
        view.setOnCompletionListener(null);
        video.getOnCompletionListener().onCompletion(new MediaPlayer());
        bridge("adBreakEnd", SASAdEvent.SEQUENCE_TYPE_POSTROLL);
        pageCalls();
        view.start();
        assertTrue("the content plays again", pageCalls().stream().anyMatch(js -> js.contains("PLUGIN_MAIN_PLAYER_PLAY")));

        open(12);
        ready();
        // A failed postroll break is reported as a SASAdBreakError naming the postroll. Content
        // completion then reaches the app at once.
        bridge("adBreakError", SASAdEvent.SEQUENCE_TYPE_POSTROLL);
        assertEquals(SASAdEvent.SEQUENCE_TYPE_POSTROLL, ((SASAdBreakError) errors.get(0)).getBreakType());
        video.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals(1, completions);
    }

    /**
     * Builds the view and starts playback, as a user's play would. Tests that need the view not
     * yet started call create alone.
     */
    private void open(int postrollFormatId) {
        create(postrollFormatId);
        view.start();
    }

    private void create(int postrollFormatId) {
        errors.clear();
        events.clear();
        completions = 0;
        // Attached to a window, where the view posts its scripts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new SASVideoView(activity, (AttributeSet) null);
        activity.setContentView(view);
        // The config gives network 790, site 56481, page 426590, preroll 32886, no midroll (-1)
        // and no midroll positions, the postroll passed in and an empty target. The argument order
        // matches SASPlayerConfigTest.
        view.setVideoPath("http://127.0.0.1:8089/video/vod.mp4", new SASPlayerAdConfig(790, 56481, "426590", 32886, -1, new int[] {}, postrollFormatId, ""));
        view.setOnAdErrorListener(errors::add);
        view.setOnAdEventListener(e -> events.add(e.getEventType() + " " + e.getSequenceType()));
        view.setOnCompletionListener(mp -> completions++);
        // The shadow of the internal VideoView lets tests read its state and fire its prepared and
        // completion listeners.
        video = shadowOf(view.getInternalVideoView());
        for (int i = 0; i < view.getChildCount(); i++) {
            // The ad WebView is found by its type among the view's children.
            if (view.getChildAt(i) instanceof WebView) {
                web = (WebView) view.getChildAt(i);
            }
        }
    }

    /** The page says it is ready, then finishes loading; then the content video is prepared. */
    private List<String> ready() {
        // Sends the ready flag over the bridge before the page finishes loading, then prepares the
        // content and returns the scripts that followed.
        bridge("setAdPlayerReady", true);
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        return prepared();
    }

    private List<String> prepared() {
        // Fires the VideoView's prepared callback with a throwaway MediaPlayer, then collects what
        // that made the view send.
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        return pageCalls();
    }

    /** Runs the main looper task by task and returns the scripts the view sent to the page. */
    private List<String> pageCalls() {
        List<String> calls = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String last = shadowOf(web).getLastLoadedUrl();
        // Running one task at a time rather than idling lets the loop look at the last-loaded URL
        // after each task. A URL other than the one seen before is taken as a sent script and
        // stored without its javascript: prefix.
        while (!looper.isIdle()) {
            looper.runOneTask();
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != last) {
                calls.add(url.substring("javascript:".length()));
                last = url;
            }
        }
        return calls;
    }

    /** A call from the ad player page on the "sasNativePlayer" bridge. */
    private void bridge(String name, Object... args) {
        // The shadow keeps objects added with addJavascriptInterface by name, so this is the
        // object the page would call.
        Object bridge = shadowOf(web).getJavascriptInterface("sasNativePlayer");
        // Overloads are not told apart: the first public method found with the name is invoked
        // with args as given. An exception thrown inside it, or an argument list that does not
        // fit, fails the test.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                try {
                    // The bridge's class may not be public, so even a public method on it needs
                    // access granted before invoke.
                    method.setAccessible(true);
                    method.invoke(bridge, args);
                    return;
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new AssertionError("no bridge method " + name);
    }
}
