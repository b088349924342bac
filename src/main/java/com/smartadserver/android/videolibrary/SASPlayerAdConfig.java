package com.smartadserver.android.videolibrary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * This class holds the ad placement a SASVideoView asks the HTML ad player for: the network, site
 * and page of the placement, the ad format of each ad break and the targeting string.
 * A format id of -1 means no ad break of that kind.
 */
public class SASPlayerAdConfig {

    /**
     * Placement used for every playback while SASVideoView's ad test mode is enabled: a preroll
     * only, targeted as a test call.
     */
    public static final SASPlayerAdConfig TEST_MODE_PLAYER_AD_CONFIG = new SASPlayerAdConfig(1, 1, "test", 1, -1, new int[] {}, -1, "test");

    public final int networkId;
    public final int siteId;
    public final String pageId;
    public final int prerollFormatId;
    public final int midrollFormatId;
    /**
     * Where the midroll breaks start, in seconds from the start of the content video.
     */
    public final int[] midrollPositions;
    public final int postrollFormatId;
    public final String target;

    /**
     * Pass -1 as the format id of an ad break that is not wanted. midrollPositions is only read
     * when midrollFormatId is not -1.
     */
    public SASPlayerAdConfig(int networkId, int siteId, String pageId, int prerollFormatId, int midrollFormatId, int[] midrollPositions, int postrollFormatId, String target) {
        this.networkId = networkId;
        this.siteId = siteId;
        this.pageId = pageId;
        this.prerollFormatId = prerollFormatId;
        this.midrollFormatId = midrollFormatId;
        this.midrollPositions = midrollPositions;
        this.postrollFormatId = postrollFormatId;
        this.target = target;
    }

    /**
     * Returns the player configuration given to the ad player's loadConfig: the given entries
     * (e.g. the labels of the display config) plus the network and the midroll positions.
     *
     * @param extraConfig entries to include, or null
     */
    public JSONObject getExtraConfigJSON(JSONObject extraConfig) {
        // Works on a copy, so the given object is never changed. The keys set below override its
        // entries of the same name.
        JSONObject config = copy(extraConfig);
        // The keys are fixed strings and the values ints or an array, so put does not throw here.
        try {
            config.put("networkId", networkId);
            // Without a midroll format the positions are left out, even when some are given.
            if (midrollFormatId != -1) {
                JSONArray positions = new JSONArray();
                // Positions {300, 600} give [300,600], in seconds from the start of the content.
                for (int position : midrollPositions) {
                    positions.put(position);
                }
                config.put("midrollPositions", positions);
            }
        } catch (JSONException e) {
        }
        return config;
    }

    /**
     * Returns the ad call configuration the native player is registered with: the placement, the
     * target and the format of each ad break this config asks for.
     *
     * @param extraParameters entries to add to the call, or null
     */
    public JSONObject getCallConfigJSON(JSONObject extraParameters) {
        JSONObject config = copy(extraParameters);
        try {
            config.put("networkId", networkId);
            config.put("siteId", siteId);
            config.put("pageId", pageId);
            config.put("target", target);
            // Only ad breaks with a format id other than -1 are listed; the test config lists only
            // the preroll.
            JSONObject formats = new JSONObject();
            if (prerollFormatId != -1) {
                formats.put(SASAdEvent.SEQUENCE_TYPE_PREROLL, prerollFormatId);
            }
            if (midrollFormatId != -1) {
                formats.put(SASAdEvent.SEQUENCE_TYPE_MIDROLL, midrollFormatId);
            }
            if (postrollFormatId != -1) {
                formats.put(SASAdEvent.SEQUENCE_TYPE_POSTROLL, postrollFormatId);
            }
            config.put("formats", formats);
        } catch (JSONException e) {
        }
        return config;
    }

    /**
     * A shallow copy: nested objects and arrays are shared with the source. A null source gives an
     * empty object.
     */
    private static JSONObject copy(JSONObject source) {
        JSONObject result = new JSONObject();
        if (source != null) {
            try {
                Iterator<String> keys = source.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.put(key, source.get(key));
                }
            } catch (JSONException e) {
            }
        }
        return result;
    }
}
