/*
 * Adapts Android's MediaPlayer to NativePlayer. Open resets the player, installs the ready and
 * completion callbacks and prepares the stream asynchronously. Start begins playback and a handler
 * task that reports the position every 500 ms; pause, stop, release, completion and errors cancel
 * that task. The MediaPlayer's buffering and info callbacks feed the nested Buffering object,
 * which also receives I/O errors. All errors reach the player listener.
 */
package com.garlemex.sdk.player.impl;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.garlemex.sdk.player.event.BufferState;

import java.io.IOException;

/**
 * A {@link NativePlayer} over {@link MediaPlayer}. Its callbacks come on the main thread, and
 * while a stream plays its position is reported every half second.
 */
final class MediaNativePlayer extends NativePlayerAdapter {

    /**
     * Two position reports per second while the stream plays.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final MediaPlayer mediaPlayer = new MediaPlayer();

    /**
     * Bound to the main looper, so the progress task runs on the main thread whichever thread
     * calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Buffering buffering = new Buffering();

    /**
     * Posts itself again after each report, so it keeps running until removeCallbacks cancels it.
     * Each path that ends playback therefore removes it.
     */
    private final Runnable progressTask = new Runnable() {

        @Override
        public void run() {
            notifyProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    MediaNativePlayer() {
        this.mediaPlayer.setOnBufferingUpdateListener(this.buffering);
        this.mediaPlayer.setOnInfoListener(this.buffering);
        this.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // No more position reports once the MediaPlayer has failed.
                handler.removeCallbacks(progressTask);
                IOException error = new IOException("MediaPlayer error " + what + "/" + extra);
                // Only I/O failures are also reported to the buffer error listener. Every error
                // goes to notifyError.
                if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                    buffering.error(error);
                }
                notifyError(error);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // its completion listener, and onCompleted does not run after a failure.
                return true;
            }
        });
    }

    @Override
    public void open(String url, final Runnable onReady, final Runnable onCompleted) {
        // Reset returns the MediaPlayer to its idle state, so setDataSource is allowed even while
        // a previous stream is loaded. The listeners are replaced on each open, so callbacks refer
        // to the latest stream.
        this.mediaPlayer.reset();
        this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                onReady.run();
            }
        });
        this.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(progressTask);
                // One last report after the task is cancelled, so listeners see the final position
                // before onCompleted runs.
                notifyProgress(mediaPlayer.getCurrentPosition());
                onCompleted.run();
            }
        });
        try {
            this.mediaPlayer.setDataSource(url);
        } catch (IOException e) {
            // A stream that cannot be set is reported as an error. Preparation is skipped, so
            // onReady never runs for this URL.
            notifyError(e);
            return;
        }
        // Returns at once; onPrepared runs onReady later.
        this.mediaPlayer.prepareAsync();
    }

    @Override
    public void start() {
        this.mediaPlayer.start();
        this.handler.post(this.progressTask);
    }

    @Override
    public void pause() {
        this.handler.removeCallbacks(this.progressTask);
        this.mediaPlayer.pause();
    }

    @Override
    public void stop() {
        this.handler.removeCallbacks(this.progressTask);
        // Reset rather than stop, so the next open can set a data source directly.
        this.mediaPlayer.reset();
    }

    @Override
    public void release() {
        this.handler.removeCallbacks(this.progressTask);
        this.mediaPlayer.release();
    }

    @Override
    public long getPosition() {
        return this.mediaPlayer.getCurrentPosition();
    }

    @Override
    public BufferEventSource getBufferEventSource() {
        return this.buffering;
    }

    /**
     * The buffering reported by the {@link MediaPlayer}.
     */
    private static final class Buffering extends BufferingListeners
            implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener {

        private double progress;

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Percent becomes a fraction, e.g. 42 gives 0.42. It is kept for the state and error
            // events that come later.
            this.progress = percent / 100.0;
            notifyBufferProgress(this.progress);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // True only for the two buffering events handled here; other info is left to
            // MediaPlayer.
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                notifyBufferState(BufferState.STARTED, this.progress);
                return true;
            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                notifyBufferState(BufferState.STOPPED, this.progress);
                return true;
            }
            return false;
        }

        void error(Exception error) {
            // Carries the last buffered fraction seen.
            notifyBufferError(error, this.progress);
        }
    }
}
