package com.smartadserver.android.videolibrary.error;

/**
 * Base class of the errors a SASVideoView reports to its OnAdErrorListener. An ad error never
 * stops the content video: it only tells the listener why an ad was not shown.
 */
public class SASAdError extends Exception {

    /**
     * The message is kept by Exception and returned by getMessage().
     */
    public SASAdError(String message) {
        super(message);
    }
}
