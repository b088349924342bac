/*
 * Parsed result of one page response: a title, a header of descriptive strings, the item list and
 * a page type, all filled by PageParser.parsePage.
 */
package com.dalravan.app.model;

import java.util.ArrayList;
import java.util.List;

public class Page extends NamedItem {
    /**
     * Every header field starts as an empty string, so a header absent from the response reads as
     * "" rather than null.
     */
    public class HeaderInfo {
        public String title = "";
        public String synopsis="";
        public String episodeCount="";
        public String duration="";
        public String creators="";
        public String stars="";

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSynopsis(String synopsis) {
            this.synopsis = synopsis;
        }

        public void setEpisodeCount(String episodeCount) {
            this.episodeCount = episodeCount;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setCreators(String creators) {
            this.creators = creators;
        }

        public void setStars(String stars) {
            this.stars = stars;
        }
    }

    public HeaderInfo header = new HeaderInfo();

    /**
     * Starts empty; setItems replaces the list reference instead of adding to this list.
     */
    public List<MediaItem> items = new ArrayList<>();

    /**
     * Stays MENU unless the response type is "serie" or "news-list".
     */
    public PageType type = PageType.MENU;

    public List<MediaItem> getItems() {
        return items;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
    }

    public void setType(PageType type) {
        this.type = type;
    }

    public HeaderInfo getHeader() {
        return header;
    }
}
