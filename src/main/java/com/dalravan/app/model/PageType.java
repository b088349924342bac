/*
 * Page kinds; parseMeta maps "menu", "serie" and "news-list" onto the first three.
 */
package com.dalravan.app.model;

public enum PageType {
    MENU,
    NEWS,
    SERIE,
    SEASONS
}
