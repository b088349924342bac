package com.smartadserver.android.videolibrary.error;

/**
 * Reported when one ad of a break fails to play; the error code is the VAST error code the ad
 * player page sent. Not a SASAdBreakError: the rest of the break may still run.
 */
public class SASVASTAdError extends SASAdError {

    private String mBreakType;
    private String mInsertionId;
    private int mErrorCode;

    /**
     * All four values are stored as received, with no checks. A missing insertion id stays null.
     */
    public SASVASTAdError(String breakType, String insertionId, int errorCode, String message) {
        super(message);
        mBreakType = breakType;
        mInsertionId = insertionId;
        mErrorCode = errorCode;
    }

    /**
     * @return the type of the break the ad belongs to: "preroll", "midroll" or "postroll"
     */
    public String getBreakType() {
        return mBreakType;
    }

    /**
     * @return the ad server's id of the ad (insertion) that failed
     */
    public String getInsertionId() {
        return mInsertionId;
    }

    /**
     * @return the VAST error code
     */
    public int getErrorCode() {
        return mErrorCode;
    }
}
