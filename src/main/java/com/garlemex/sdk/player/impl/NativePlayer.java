package com.garlemex.sdk.player.impl;

/**
 * The device's decoder of one stream at a time.
 */
public interface NativePlayer {

    /**
     * Loads a stream; playback can start once {@code onReady} has run.
     *
     * @param url the stream's URL.
     * @param onReady run once the stream can play.
     * @param onCompleted run once the stream played to its end.
     */
    void open(String url, Runnable onReady, Runnable onCompleted);

    /**
     * Starts or resumes the stream; only allowed once onReady has run.
     */
    void start();

    void pause();

    /**
     * Stops the stream and unloads it.
     */
    void stop();

    /**
     * Frees the decoder; no call may follow.
     */
    void release();

    /**
     * @return the position in the stream, in milliseconds.
     */
    long getPosition();

    /**
     * Reports the buffering of the loaded stream, one listener of each kind.
     */
    BufferEventSource getBufferEventSource();

    void setNativePlayerListener(NativePlayerListener nativePlayerListener);
}
