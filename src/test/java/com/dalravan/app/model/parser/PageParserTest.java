/*
 * These tests feed PageParser.parsePage hand-written JSON that uses unquoted keys and single
 * quotes, which the org.json parser accepts. Before each test the config array is loaded, because
 * parsed items resolve their URLs against the API base. The tests check which element types become
 * items, how URLs and titles are carried over, and what an incomplete page gives.
 */
package com.dalravan.app.model.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalravan.app.ContentRepository;
import com.dalravan.app.model.ItemType;
import com.dalravan.app.model.MediaItem;
import com.dalravan.app.model.MenuItem;
import com.dalravan.app.model.Page;
import com.dalravan.app.model.PageType;
import com.dalravan.app.model.VodItem;
import com.dalravan.jone.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageParserTest {

    @Before
    public void settings() {
        // Without these values a vod URL could not be resolved, and the vod's URL check would
        // fail.
        ContentRepository.configValues = RuntimeEnvironment.getApplication().getResources()
                .getStringArray(R.array.SMV_API_CONFIG);
    }

    private static Page parse(String json) throws JSONException {
        return new PageParser().parsePage(new JSONObject(json));
    }

    /** Each element type gives its item; an unknown type is skipped and a broken one dropped. */
    @Test
    public void elementTypes() throws JSONException {
        // There are seven elements: four of known types, an unknown podcast, a vod without its vod
        // object, and a menu with an empty title.
        Page page = parse("{data:{type:'serie',title:'Retro',elements:["
                + "{type:'vod',vod:{id:'7',skey:'k7',url:'videos/7.mp4'},cell:{title:'Vod',thumbnail:'t.png'}},"
                + "{type:'menu',menu:{key:'sub'},cell:{title:'Menu'}},"
                + "{type:'live',live:{id:'l1'},cell:{title:'Live'}},"
                + "{type:'webpage',webpage:{baseurl:'http://x/'},cell:{title:'Web'}},"
                + "{type:'podcast',cell:{title:'Unknown'}},"
                + "{type:'vod',cell:{title:'No vod object'}},"
                + "{type:'menu',menu:{key:'sub2'},cell:{title:''}}]}}");

        assertEquals(PageType.SERIE, page.type);
        assertEquals("Retro", page.getTitle());
        List<ItemType> types = new ArrayList<>();
        for (MediaItem item : page.getItems()) {
            types.add(item.getType());
        }
        // Five items remain, in source order: the podcast and the vod that lacks its vod object
        // are left out.
        assertEquals(Arrays.asList(ItemType.VOD, ItemType.MENU, ItemType.LIVE, ItemType.WEBPAGE, ItemType.MENU), types);
        VodItem vod = (VodItem) page.getItems().get(0);
        assertEquals("Vod", vod.getTitle());
        assertEquals("k7", vod.getSkey());
        // The relative videos/7.mp4 is resolved against the configured API URL.
        assertEquals(ContentRepository.configValues[ContentRepository.ConfigKey.SMV_ApiUrl.ordinal()]
                + "videos/7.mp4", vod.getUrl());
        assertEquals("sub", ((MenuItem) page.getItems().get(1)).getKey());
        // Index 4 is the last menu, whose empty title comes back as null.
        assertNull(page.getItems().get(4).getTitle());
    }

    /** A response without elements, or with a broken header, gives a page with no items. */
    @Test
    public void brokenPageIsEmpty() throws JSONException {
        // When the page has no elements array, it has no items.
        assertTrue(parse("{data:{title:'x'}}").getItems().isEmpty());
        // When the header is a plain string, the page has no items even though elements holds a
        // valid menu. With no type given, the page type is MENU.
        Page page = parse("{data:{header:'x',elements:[{type:'menu',menu:{key:'a'}}]}}");
        assertTrue(page.getItems().isEmpty());
        assertEquals(PageType.MENU, page.type);
    }
}
