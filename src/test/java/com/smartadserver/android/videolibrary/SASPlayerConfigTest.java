/*
 * Builds a SASPlayerAdConfig and a SASPlayerDisplayConfig and reads back the JSON they produce.
 * The ad call merges the object it is given with the network, site, page, target and format ids.
 * The extra config merges the given labels with the network id and the midroll positions.
 */
package com.smartadserver.android.videolibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The JSON the configs hand to the ad player page. */
@RunWith(RobolectricTestRunner.class)
public class SASPlayerConfigTest {

    @Test
    public void configsWriteTheAdCallAndPlayerSettings() throws Exception {
        // A postroll format id of -1 means no postroll: the formats object then has no postroll
        // key, while preroll and midroll keep their ids.
        SASPlayerAdConfig config = new SASPlayerAdConfig(790, 56481, "426590", 32886, 33000, new int[] {60, 120}, -1, "sport");
        JSONObject call = config.getCallConfigJSON(new JSONObject().put("uid", "u1"));
        assertEquals("u1", call.getString("uid"));
        assertEquals(790, call.getInt("networkId"));
        assertEquals(56481, call.getInt("siteId"));
        assertEquals("426590", call.getString("pageId"));
        assertEquals("sport", call.getString("target"));
        JSONObject formats = call.getJSONObject("formats");
        assertEquals(32886, formats.getInt("preroll"));
        assertEquals(33000, formats.getInt("midroll"));
        assertFalse("no postroll asked", formats.has("postroll"));

        JSONObject extra = config.getExtraConfigJSON(new JSONObject("{\"labels\":{\"x\":1}}"));
        assertEquals(1, extra.getJSONObject("labels").getInt("x"));
        assertEquals(790, extra.getInt("networkId"));
        assertEquals("[60,120]", extra.getJSONArray("midrollPositions").toString());
        // The test-mode config writes only networkId 1 and accepts a null base object.
        assertEquals("{\"networkId\":1}", SASPlayerAdConfig.TEST_MODE_PLAYER_AD_CONFIG.getExtraConfigJSON(null).toString());

        SASPlayerDisplayConfig display = new SASPlayerDisplayConfig();
        display.postrollMessageLabel = "Pub";
        // The display config serialises itself to a string. The labels, sbHeight and
        // fullscreenCtrlActive read back from it must match its own getters called with 0.
        JSONObject settings = new JSONObject(display.toJSONString());
        assertEquals("Pub", settings.getJSONObject("labels").getString("postroll"));
        assertEquals(display.getSBHeight(0), settings.getInt("sbHeight"));
        assertEquals(display.isFullscreenCtrlActive(0), settings.getBoolean("fullscreenCtrlActive"));
    }
}
