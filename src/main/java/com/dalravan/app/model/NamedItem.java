package com.dalravan.app.model;

/**
 * Root of the model, holding only a title.
 */
public class NamedItem {
    private String title;
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
