/*
 * Holds at most one native player listener and forwards progress and errors to it; setting a new
 * listener replaces the old one, and events are dropped while none is set.
 */
package com.garlemex.sdk.player.impl;

public abstract class NativePlayerAdapter implements NativePlayer {

    private NativePlayerListener nativePlayerListener;

    protected final void notifyProgress(long timeposition) {
        if (this.nativePlayerListener != null) {
            this.nativePlayerListener.onProgress(timeposition);
        }
    }

    protected final void notifyError(Exception ex) {
        if (this.nativePlayerListener != null) {
            this.nativePlayerListener.onError(ex);
        }
    }

    @Override
    public final void setNativePlayerListener(NativePlayerListener nativePlayerListener) {
        this.nativePlayerListener = nativePlayerListener;
    }
}
