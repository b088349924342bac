/*
 * Item for a "vod" element, holding id, skey, has_video and a url that PageParser passes through
 * SmvConfig.resolveUrl before storing. Fields the element lacks stay null or false.
 */
package com.dalravan.app.model;

public class VodItem extends MediaItem {
    private String id;
    private String skey;
    private boolean hasVideo;
    private String url;

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public String getSkey() {
        return skey;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    public void setUrl(String url) { this.url = url; }
}
