/*
 * Item for a "menu" element, carrying the key PageParser reads from it.
 */
package com.dalravan.app.model;

public class MenuItem extends MediaItem {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
