package com.garlemex.sdk.player.impl;

/**
 * Told of the progress and errors of a {@link NativePlayer}.
 */
public interface NativePlayerListener {

    /**
     * @param timeposition the position of the playing stream, in milliseconds.
     */
    void onProgress(long timeposition);

    /**
     * Called for an error opening or playing the stream.
     */
    void onError(Exception ex);
}
