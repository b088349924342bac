package com.dalravan.app.model;

/**
 * Item kinds a page can list; PageParser sets one on each item it builds.
 */
public enum ItemType {
    LIVE, // Live object
    MENU, // Sublevel
    VOD, // Video on demand
    WEBPAGE // Static webpage
}
