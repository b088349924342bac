package com.smartadserver.android.videolibrary.error;

/**
 * Reported when the ad player has no ad to show for a whole ad break.
 */
public class SASAdBreakError extends SASAdError {

    /**
     * One of the SASAdEvent.SEQUENCE_TYPE_* values, as the ad player page sent it.
     */
    private String mBreakType;

    /**
     * The break type is stored exactly as given, including null, with no check against the three
     * known values.
     */
    public SASAdBreakError(String breakType, String message) {
        super(message);
        mBreakType = breakType;
    }

    /**
     * @return the type of the break that failed: "preroll", "midroll" or "postroll"
     */
    public String getBreakType() {
        return mBreakType;
    }
}
