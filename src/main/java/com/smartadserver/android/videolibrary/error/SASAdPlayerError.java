package com.smartadserver.android.videolibrary.error;

/**
 * Reported when the HTML ad player itself is not usable (its page is unreachable or it did not
 * become ready); the content video then plays without ads.
 */
public class SASAdPlayerError extends SASAdError {

    /**
     * The message is kept by Exception and returned by getMessage().
     */
    public SASAdPlayerError(String message) {
        super(message);
    }
}
