/*
 * Turns a JSON page response into a Page. parsePage walks data.elements and offers each element to
 * the four type parsers. Each parser returns an empty list or a one-item list depending on the
 * element's "type", so an element yields at most one item. Each item gets its shared fields
 * through parseCell, and then parseMeta fills the page type, title and header from the same data
 * object. A JSONException inside one element drops only that element; one while reading data,
 * elements or meta leaves the page without items.
 */
package com.dalravan.app.model.parser;

import android.util.Log;

import com.dalravan.app.SmvConfig;
import com.dalravan.app.model.ItemType;
import com.dalravan.app.model.LiveItem;
import com.dalravan.app.model.MediaItem;
import com.dalravan.app.model.MenuItem;
import com.dalravan.app.model.Page;
import com.dalravan.app.model.PageType;
import com.dalravan.app.model.VodItem;
import com.dalravan.app.model.WebpageItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageParser {

    private static final String TAG = PageParser.class.getSimpleName();
    /**
     * Type strings other than "menu", "serie" and "news-list" leave the page type at its MENU
     * default; header keys absent from the response keep their empty-string defaults.
     */
    private void parseMeta(Page page, JSONObject jData) throws JSONException {
        if(jData.has("type")) {
            if( jData.getString("type").equals("menu"))
                page.setType(PageType.MENU);
            if( jData.getString("type").equals("serie"))
                page.setType(PageType.SERIE);
            if( jData.getString("type").equals("news-list"))
                page.setType(PageType.NEWS);
        }
        // An empty title is skipped, so substring(0,1) below always has a character to take.
        if(jData.has("title") && jData.getString("title").length() > 0) {
            page.setTitle(jData.getString("title"));
            page.setTitle(page.getTitle().substring(0,1) + page.getTitle().substring(1));
        }

        if(jData.has("header"))
        {
            // getJSONObject throws if "header" is not an object, which aborts parseMeta and, in
            // parsePage, also skips the setItems call.
            JSONObject jHeader = jData.getJSONObject("header");
            if(jHeader.has("title"))
                page.getHeader().setTitle(jHeader.getString("title"));
            if(jHeader.has("synopsis"))
                page.getHeader().setSynopsis(jHeader.getString("synopsis"));
            if(jHeader.has("episode_count"))
                page.getHeader().setEpisodeCount(jHeader.getString("episode_count"));
            if(jHeader.has("duration"))
                page.getHeader().setDuration(jHeader.getString("duration"));
            if(jHeader.has("creators"))
                page.getHeader().setCreators(jHeader.getString("creators"));
            if(jHeader.has("stars"))
                page.getHeader().setStars(jHeader.getString("stars"));
        }
    }

    /**
     * Fills the shared MediaItem fields from the optional "cell" object; without it the item keeps
     * a null title, thumbnail and description. An empty cell title is skipped, so the title then
     * stays null.
     */
    private void parseCell(JSONObject jItem, MediaItem mi) throws JSONException{
        if(jItem.has("cell")) {
            JSONObject jCell = jItem.getJSONObject("cell");
            if(jCell.has("title") && !jCell.getString("title").isEmpty())
                mi.setTitle(jCell.getString("title"));
            if(jCell.has("thumbnail"))
                mi.setThumbnail(jCell.getString("thumbnail"));
            if(jCell.has("description"))
                mi.setDescription(jCell.getString("description"));
        }
    }

    /**
     * Returns a one-item list only when the element's type is "vod"; that type then requires a
     * "vod" object, or getJSONObject throws and parsePage drops the element. Example:
     * {"type":"live"} yields an empty list here.
     */
    private List<MediaItem> parseVod(JSONObject jItem) throws JSONException {
        List<MediaItem> resList = new ArrayList<>();
        if(jItem.has("type") && jItem.getString("type").equals("vod")) {
            VodItem mi = new VodItem();
            JSONObject jVod = jItem.getJSONObject("vod");
            if(jVod.has("id"))
                mi.setId(jVod.getString("id"));
            if(jVod.has("skey"))
                mi.setSkey(jVod.getString("skey"));
            if(jVod.has("has_video"))
                mi.setHasVideo(jVod.getBoolean("has_video"));
            // The stored url is the result of SmvConfig.resolveUrl, not the raw string.
            if(jVod.has("url"))
                mi.setUrl(SmvConfig.resolveUrl(jVod.getString("url")));

            mi.setType(ItemType.VOD);
            parseCell(jItem, mi);

            resList.add(mi);
        }
        return resList;
    }

    /**
     * Same pattern as parseVod for type "menu", which needs a "menu" object; only its key is
     * copied.
     */
    private List<MediaItem> parseMenu(JSONObject jItem) throws JSONException {
        List<MediaItem> resList = new ArrayList<>();
        if(jItem.has("type") && jItem.getString("type").equals("menu")) {
            MenuItem mi = new MenuItem();
            JSONObject jMenu = jItem.getJSONObject("menu");
            if(jMenu.has("key"))
                mi.setKey(jMenu.getString("key"));
            mi.setType(ItemType.MENU);
            parseCell(jItem, mi);

            resList.add(mi);
        }
        return resList;
    }

    /**
     * Same pattern for type "webpage", copying baseurl and body from the required "webpage"
     * object.
     */
    private List<MediaItem> parseWebpage(JSONObject jItem) throws JSONException {
        List<MediaItem> resList = new ArrayList<>();
        if(jItem.has("type") && jItem.getString("type").equals("webpage")) {
            WebpageItem mi = new WebpageItem();
            JSONObject jWebpage = jItem.getJSONObject("webpage");
            if(jWebpage.has("baseurl"))
                mi.setBaseUrl(jWebpage.getString("baseurl"));
            if(jWebpage.has("body"))
                mi.setBody(jWebpage.getString("body"));

            mi.setType(ItemType.WEBPAGE);
            parseCell(jItem, mi);

            resList.add(mi);
        }
        return resList;
    }

    /**
     * Same pattern for type "live"; here parseCell runs before setType, which changes nothing
     * because parseCell never touches the type.
     */
    private List<MediaItem> parseLive(JSONObject jItem) throws JSONException {
        List<MediaItem> resList = new ArrayList<>();
        if(jItem.has("type") && jItem.getString("type").equals("live")) {
            LiveItem mi = new LiveItem();
            JSONObject jLive = jItem.getJSONObject("live");
            if(jLive.has("id"))
                mi.setId(jLive.getString("id"));
            if(jLive.has("has_video"))
                mi.setHasVideo(jLive.getBoolean("has_video"));
            parseCell(jItem, mi);
            mi.setType(ItemType.LIVE);

            resList.add(mi);
        }
        return resList;
    }

    /**
     * Never returns null; a top-level JSONException returns the Page with an empty item list and
     * whatever parseMeta had set before it failed.
     */
    public Page parsePage(JSONObject jResponse) {
        Page result = new Page();
        List<MediaItem> contents = new ArrayList<>();
        try
        {
            JSONObject jData = jResponse.getJSONObject("data");
            JSONArray jElements = jData.getJSONArray("elements");
            // Itérations sur les rangée
            for(int i=0;i<jElements.length();i++) {
                JSONObject jArrayItem = jElements.getJSONObject(i);

                // The four parsers run in turn on every element. Their type values differ, so at
                // most one adds an item, and a throw from the matching one loses only this
                // element.
                try
                {
                    contents.addAll(parseLive(jArrayItem));
                    contents.addAll(parseMenu(jArrayItem));
                    contents.addAll(parseVod(jArrayItem));
                    contents.addAll(parseWebpage(jArrayItem));
                }
                catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }

            Log.d(TAG, jElements.toString());

            // Meta is read after the elements, so a failure here also skips setItems below.
            parseMeta(result, jData);
            result.setItems(contents);

        }
        catch (JSONException exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

}
