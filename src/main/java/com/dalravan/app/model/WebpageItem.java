/*
 * Item for a "webpage" element, holding its base URL and body text.
 */
package com.dalravan.app.model;

public class WebpageItem extends MediaItem {
    String baseUrl;
    String body;

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
