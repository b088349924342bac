/*
 * Plays the video named by the vod_url extra in an SASVideoView with ads, using an ad
 * configuration that differs between tablets and phones. onCreate builds the config, gives the
 * view the URL and config together, pairs it with an SASMediaController and registers listeners.
 * The prepared listener switches the view to fullscreen and the completion listener closes the
 * activity; the info, error, ad event, ad error and ad opened listeners only log. The activity is
 * also the view's fullscreen handler, whose two callbacks only log, and onStart starts while
 * onStop stops playback.
 */
package com.dalravan.jone;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;

import com.smartadserver.android.videolibrary.SASAdEvent;
import com.smartadserver.android.videolibrary.SASMediaController;
import com.smartadserver.android.videolibrary.SASPlayerAdConfig;
import com.smartadserver.android.videolibrary.SASVideoView;
import com.smartadserver.android.videolibrary.error.SASAdBreakError;
import com.smartadserver.android.videolibrary.error.SASAdError;
import com.smartadserver.android.videolibrary.error.SASVASTAdError;
import com.dalravan.app.util.DeviceInfo;

/**
 * The Class VideoPlayerAdSmartActivity.
 */
public class VideoPlayerAdSmartActivity extends Activity implements SASVideoView.FullscreenModeHandler {

    /** The Constant TAG. */
    private static String TAG = VideoPlayerAdSmartActivity.class.getSimpleName();

    /** The video view. */
    private SASVideoView videoView;

    /**
     * Bound both ways to videoView in onCreate: it controls the view, and the view shows it.
     */
    private SASMediaController mediaController;

    /** The video url. */
    private String videoUrl;

    /** The ad config. */
    private SASPlayerAdConfig adConfig;

    /** The error listener. */
    private MediaPlayer.OnErrorListener errorListener;

    /** The ad event listener. */
    private SASVideoView.OnAdEventListener adEventListener;

    /** The ad opened listener. */
    private SASVideoView.OnAdOpenedListener adOpenedListener;

    /** The ad error listener. */
    private SASVideoView.OnAdErrorListener adErrorListener;

    /**
     * Called through the fullscreen handler set on the view; it only logs, so the activity's
     * layout and landscape orientation stay as they are.
     */
    @Override
    public void enterFullscreen() {
        Log.d(TAG, "enterFullscreen");
    }

    @Override
    public void exitFullscreen() {
        Log.d(TAG, "exitFullscreen");
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        setContentView(R.layout.vv_adsmart);

        this.videoView = (SASVideoView) findViewById(R.id.videoView);

        // Set up an SASPlayerAdConfig object (basic setup)

        // Tablets and phones use different ad placements
        if (!(DeviceInfo.isTablet(this))) {
            // The two configs differ only in their second and third arguments; every other value
            // is the same.
            this.adConfig = new SASPlayerAdConfig(790, 56481, "426590", 32886, 0, new int[] {0}, 0, "");
        } else {
            this.adConfig = new SASPlayerAdConfig(790, 56483, "426594", 32886, 0, new int[] {0}, 0, "");
        }
            // Only the vod_url extra is read; the url extra accepted by VideoPlayerActivity is not
            // consulted here.
            this.videoUrl = getIntent().getExtras().getString("vod_url");

        // Use the setVideoPath() method (in place of a static video source) for video playback.
        videoView.setVideoPath(videoUrl, adConfig);

        // Create a SAS media controller
        mediaController = new SASMediaController(this);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);

        videoView.setFullscreenModeHandler(this);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                Log.i(TAG, "video onPreparedListenerCalled");
                // Fullscreen state is set only once the media is prepared.
                videoView.setFullscreenState(true);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mp) {
                Log.i(TAG, "video onCompletionListenerCalled");
                // The activity closes as soon as the content finishes playing.
                finish();
            }
        });

        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
                Log.i(TAG, "video onInfoListenerCalled");
                // Returning false leaves info events unhandled; they are only logged.
                return false;
            }
        });

        adEventListener = new SASVideoView.OnAdEventListener() {
            @Override
            public void onAdEvent(SASAdEvent adEvent) {
                Log.i(TAG, "video onVideoAdEventListener called. VAST event type:" + adEvent.getEventType() +
                        " VAST sequence type:" + adEvent.getSequenceType() +
                        " duration:" + adEvent.getDuration());
            }
        };

        videoView.setOnAdEventListener(adEventListener);

        adErrorListener = new SASVideoView.OnAdErrorListener() {
            @Override
            public void onAdError(SASAdError error) {
                // An ad break error means no ad was available for that break; a VAST error logs
                // its break type, error code and insertion id; every error ends with the generic
                // log line.
                if (error instanceof SASAdBreakError) {
                    Log.i(TAG, "VASTAdBreakError caught : no ad available for " + ((SASAdBreakError) error).getBreakType());
                } else if (error instanceof SASVASTAdError) {
                    String breakType = ((SASVASTAdError) error).getBreakType();
                    String insertionId = ((SASVASTAdError) error).getInsertionId();
                    int errorCode = ((SASVASTAdError) error).getErrorCode();

                    Log.i(TAG, "VASTAdError caught during " + breakType +": VAST error code " + errorCode + " for insertion id " + insertionId);
                }
                Log.i(TAG, "video onVideoAdErrorListener called.");
            }
        };

        videoView.setOnAdErrorListener(adErrorListener);

        errorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.i(TAG, "video onVideoErrorListener called. Error code:" + what + " , extra code:" + extra);
                // Returning false reports the error as unhandled, which under the MediaPlayer
                // contract leads to the completion listener and so closes the activity.
                return false;
            }
        };

        videoView.setOnErrorListener(errorListener);

        adOpenedListener = new SASVideoView.OnAdOpenedListener() {
            @Override
            public void onAdOpened(String adUrl) {
                Log.i(TAG, "video onVideoAdOpenedListener called for URL: " + adUrl);
            }
        };

        videoView.setOnAdOpenedListener(adOpenedListener);

    }

    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        super.onStart();

        // Starts on every onStart, using the path and ad config set in onCreate.
        this.videoView.start();
    }

    /** {@inheritDoc} */
    @Override
    protected void onStop() {
        super.onStop();

        // Stopping in onStop ends playback whenever the activity is no longer visible.
        this.videoView.stopPlayback();
    }
}
