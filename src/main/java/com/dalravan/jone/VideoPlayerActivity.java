/*
 * Plays one video full screen from a URI passed in the intent and closes itself when the video
 * ends, fails or has no URI. onCreate shows a cancellable loading dialog, registers this activity
 * as completion, error and prepared listener, and resolves the URI. onStart hands the URI to the
 * VideoView, starts it and dismisses the dialog, and onPrepared adds the standard media controls.
 * onPause pauses and onStop stops playback; toggleControls and hideRunnable show two overlay
 * buttons and hide them again after four seconds.
 */
package com.dalravan.jone;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private ProgressDialog loadingDialog = null;
    private VideoView videoView = null;
    private Uri videoUri = null;
    private ImageButton topButton;
    private ImageButton bottomButton;
    /**
     * Starts false, so the first toggleControls call shows the controls and creates hideHandler
     * before the hide branch can use it.
     */
    private boolean controlsVisible;
    private Animation showTopAnim;
    private Animation hideTopAnim;
    private Animation showBottomAnim;
    private Animation hideBottomAnim;
    private Handler hideHandler;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            toggleControls();
        }
    };

    private void onPlainUrlLoaded() {
        // Nothing to do for plain URLs.
    }

    /**
     * Each call flips the state: showing posts hideRunnable for 4000 ms, which calls this method
     * again to hide; hiding removes any pending run, so a manual hide is not followed by a second
     * toggle that would show them again.
     */
    private void toggleControls() {
        if( this.controlsVisible ) {
            topButton.startAnimation(hideTopAnim);
            bottomButton.startAnimation(hideBottomAnim);
            this.controlsVisible = false;
            hideHandler.removeCallbacks(hideRunnable);
        }
        else {
            topButton.startAnimation(showTopAnim);
            bottomButton.startAnimation(showBottomAnim);
            this.controlsVisible = true;
            // A new Handler on each show; the hide branch removes callbacks only from the latest
            // one.
            hideHandler = new Handler();
            hideHandler.postDelayed(hideRunnable, 4000);
        }
    }

    private void finishIfNoUri() {
        if (this.videoUri == null) {
            Toast.makeText(
                    this,
                    R.string.smv_error_network,
                    Toast.LENGTH_LONG
            ).show();
            this.finish();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        this.setContentView(R.layout.vv);

        // Empty title, indeterminate and cancelable, so back during loading closes the activity.
        this.loadingDialog = ProgressDialog.show(
                this,
                "",
                "Chargement...",
                true,
                true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Quit if the user press on "Back".
                        VideoPlayerActivity.this.finish();
                    }
                }
        );

        this.videoView = ((VideoView) findViewById(R.id.vd));
        this.videoView.setOnCompletionListener(this);
        this.videoView.setOnErrorListener(this);
        this.videoView.setOnPreparedListener(this);

        // "vod_url" is used before "url"; if neither is present videoUri stays null, and the
        // activity closes.
        if (this.getIntent().getStringExtra("vod_url") != null) {
            this.videoUri = Uri.parse(this.getIntent().getStringExtra("vod_url"));
        }
        else if (this.getIntent().getStringExtra("url") != null) {
            this.videoUri = Uri.parse(this.getIntent().getStringExtra("url"));
            this.onPlainUrlLoaded();
        }
        // With no URI the activity shows the network error and finishes before any playback is
        // attempted.
        this.finishIfNoUri();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // A URI that fails to play counts as none: the screen tells the user and closes. Returning
        // true marks the error as handled, so completion is not called as well.
        this.videoUri = null;
        this.finishIfNoUri();

        return true;
    }

    /*
     * Pause the current video activity while another activity is loading
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Paused rather than stopped, so the position is kept if the user returns before onStop.
        this.videoView.pause();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            MediaController mediaController = new MediaController(this);
            this.videoView.setMediaController(mediaController);
            mediaController.setAnchorView(this.videoView);
            // Controls appear for 2000 ms once the video is ready.
            mediaController.show(2000);

        } catch (Exception e) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The URI is set again on every start, so returning after onStop loads the video again.
        this.videoView.setVideoURI(this.videoUri);
        this.videoView.start();
        // The loading dialog closes once playback has been requested, not when the video is
        // prepared.
        this.loadingDialog.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.videoView.stopPlayback();
    }
}
