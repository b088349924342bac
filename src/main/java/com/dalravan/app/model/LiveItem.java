/*
 * Item for a "live" element, holding the id and has_video flag PageParser reads.
 */
package com.dalravan.app.model;

public class LiveItem extends MediaItem {

    private String id;
    private boolean hasVideo;

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public void setId(String id) {
        this.id = id;
    }
}
