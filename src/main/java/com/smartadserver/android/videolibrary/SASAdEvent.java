package com.smartadserver.android.videolibrary;

/**
 * This class represents an ad-breaks event, that is an event fired when an ad break occurs (the time of an ad display)
 */
public class SASAdEvent {

    /**
     * Event type for ad-breaks events fired when a break is about to start
     */
    public static int EVENT_TYPE_SEQUENCE_STARTED = 0;
    /**
     * Event type for ad-breaks events fired when a break is about to end
     */
    public static int EVENT_TYPE_SEQUENCE_COMPLETED = 1;

    /**
     * For preroll ad, before the content playback
     */
    public static String SEQUENCE_TYPE_PREROLL = "preroll";
    /**
     * For midroll ad, sequence occurs during the content playback
     */
    public static String SEQUENCE_TYPE_MIDROLL = "midroll";
    /**
     * For postroll ad, at the end of content playback
     */
    public static String SEQUENCE_TYPE_POSTROLL = "postroll";

    /**
     * Holds whatever the constructor was given; no check ties it to the EVENT_TYPE_* or
     * SEQUENCE_TYPE_* constants, so callers must pass one of those.
     */
    private int mEventType;
    private String mSequenceType;
    /**
     * Kept as given, without range checks; a zero or negative value is stored unchanged.
     */
    private int mDuration;

    /**
     * All three values are fixed at construction; the class has no setters, so an event never
     * changes after it is fired.
     */
    public SASAdEvent(int aEventType, String aSequenceType, int aDuration) {
        mEventType = aEventType;
        mSequenceType = aSequenceType;
        mDuration = aDuration;
    }

    /**
     * @return the duration of the sequence for this ad break
     */
    public int getDuration() {
        return mDuration;
    }

    /**
     * Returns the type of event that fired (playback sequence started or completed)
     *
     * @return EVENT_TYPE_SEQUENCE_STARTED if the ad break just starts, EVENT_TYPE_SEQUENCE_COMPLETED if it just ends.
     */
    public int getEventType() {
        return mEventType;
    }

    /**
     * Returns the type of the sequence.
     *
     * @return "preroll", "postroll" or "midroll"
     */
    public String getSequenceType() {
        return mSequenceType;
    }

}
