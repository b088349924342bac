package com.dalravan.app.model;

/**
 * Base for the typed items built by PageParser; the description set here has no getter and is
 * never read.
 */
public class MediaItem extends NamedItem {
    private String thumbnail;
    private ItemType type;

    public String getThumbnail() {
        return thumbnail;
    }

    public void setType(ItemType type) {
        this.type = type;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public ItemType getType() {
        return type;
    }
    private String description;

    public void setDescription(String description) {
        this.description = description;
    }


}
