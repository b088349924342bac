/*
 * Opens each player activity with a vod_url extra that points at the stub server, then does the
 * device's part by hand by calling the listeners held by the VideoView shadow. For the ad player
 * it also calls the WebViewClient of the ad page. The first test checks that an ad page error
 * still leads to the content starting, that prepare switches the fullscreen image, that the stop
 * and restart lifecycle stops and restarts playback, and that completion finishes the activity.
 * The second test checks that the controller shows on prepare, that playback stops on lifecycle
 * stop, that completion finishes the activity, and that an error gives a toast and finishes it.
 */
package com.dalravan.jone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.VideoView;

import com.smartadserver.android.videolibrary.SASMediaController;
import com.smartadserver.android.videolibrary.SASPlayerDisplayConfig;
import com.smartadserver.android.videolibrary.SASVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The two video players as the video fragments open them. Robolectric decodes no video and loads
 * no page: the test does the device's part through the VideoView and WebView shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {

    /**
     * This URL is passed as vod_url and compared with the URI each VideoView receives.
     */
    private static final String VOD = StubServer.BASE + "/video/vod.mp4";

    @Test
    public void adPlayerPlaysContentAfterTheAdPlayerErrorAndClosesAtTheEnd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerAdSmartActivity.class).putExtra("vod_url", VOD);
        ActivityController<VideoPlayerAdSmartActivity> controller = Robolectric.buildActivity(VideoPlayerAdSmartActivity.class, intent).setup();
        VideoPlayerAdSmartActivity activity = controller.get();
        SASVideoView view = activity.findViewById(R.id.videoView);
        // The ad view wraps a platform VideoView, and its shadow records the URI and the playback
        // state.
        ShadowVideoView video = shadowOf(view.getInternalVideoView());
        assertEquals(VOD, video.getVideoURIString());

        // The controller gets its controls once the view has made the control images.
        SASMediaController mediaController = ReflectionHelpers.getField(activity, "mediaController");
        // The controls are private fields of the media controller, so they are read reflectively,
        // and these names must match its fields.
        ImageButton playPause = ReflectionHelpers.getField(mediaController, "mPlayPauseButton");
        ImageButton fullscreen = ReflectionHelpers.getField(mediaController, "mFullscreenButton");
        ImageButton resume = ReflectionHelpers.getField(mediaController, "mResumeButton");
        TestSupport.waitFor("the player controls", () -> playPause.getParent() != null);
        assertSame(playPause.getParent(), fullscreen.getParent());
        assertEquals(View.VISIBLE, fullscreen.getVisibility());
        assertSame(view, resume.getParent());

        // start() loaded the ad player page, which is unreachable here.
        WebView web = null;
        // The loop keeps the last WebView child, which is the ad player page.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof WebView) {
                web = (WebView) view.getChildAt(i);
            }
        }
        String page = shadowOf(web).getLastLoadedUrl();
        // Only the end of the URL is checked, since the page's host cannot be reached here.
        assertTrue(page, page.endsWith("/android.html?nwid=790"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The error comes before page-finished, as on a failed load. The activity then logs the ad
        // error and starts the content once the video reports it is prepared.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", page);
        client.onPageFinished(web, page);
        video.getOnPreparedListener().onPrepared(new MediaPlayer());

        assertTrue(ShadowLog.getLogsForTag("VideoPlayerAdSmartActivity").stream()
                .anyMatch(log -> log.msg.equals("video onVideoAdErrorListener called.")));
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        SASPlayerDisplayConfig display = ReflectionHelpers.getField(view, "mPlayerDisplayConfig");
        // The fullscreen button's bitmap must be the same object the display config returns for
        // (1, 1), so the check is by identity.
        assertSame("prepared switched to fullscreen", display.getImage(1, 1), ((BitmapDrawable) fullscreen.getDrawable()).getBitmap());

        // Pausing and stopping the activity stops the video, and restarting and resuming starts it
        // again.
        controller.pause().stop();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());
        controller.restart().resume();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        video.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void plainPlayerPlaysWithControllerAndClosesAtTheEnd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("vod_url", VOD);
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        VideoPlayerActivity activity = controller.get();
        VideoView videoView = activity.findViewById(R.id.vd);
        ShadowVideoView video = shadowOf(videoView);
        assertEquals(VOD, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // The device's VideoView holds the player it opened for the URI, then reports it prepared.
        MediaPlayer player = new MediaPlayer();
        ReflectionHelpers.setField(videoView, "mMediaPlayer", player);
        video.getOnPreparedListener().onPrepared(player);
        // The controller is a private field of VideoView, and it is showing once prepare has been
        // reported.
        MediaController mediaController = ReflectionHelpers.getField(videoView, "mMediaController");
        assertTrue(mediaController.isShowing());

        controller.pause().stop();
        assertEquals(ShadowVideoView.STOP, video.getCurrentVideoState());

        video.getOnCompletionListener().onCompletion(player);
        assertTrue(activity.isFinishing());

        // A video that fails to play tells the user and closes.
        VideoPlayerActivity failed = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // A second activity is built from the same intent because the first one is already
        // finishing. An unknown media error then finishes it and shows the network error toast.
        shadowOf((VideoView) failed.findViewById(R.id.vd)).getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(failed.isFinishing());
        assertEquals(failed.getString(R.string.smv_error_network), ShadowToast.getTextOfLatestToast());
    }
}
