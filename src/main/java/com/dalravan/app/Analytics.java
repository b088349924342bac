package com.dalravan.app;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;

/**
 * Audience hits, each posted as one JSON object to the "analytics" path of the content API.
 */
public class Analytics {

    public static void trackScreen(String screen) {
        send(hit("screen", screen));
    }

    /**
     * The params (e.g. id and title of a video) go along as a JSON object.
     */
    public static void trackEvent(HashMap<String, String> params, String event) {
        JSONObject hit = hit("event", event);
        try {
            // If put fails, the hit still goes out, only without params.
            hit.put("params", new JSONObject(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send(hit);
    }

    public static void trackPushOpened() {
        send(hit("push_opened", null));
    }

    /**
     * The device language, in the same ISO 639-2 form as the os_language of the device report.
     */
    public static void trackPushLanguage() {
        send(hit("push_language", Locale.getDefault().getISO3Language()));
    }

    private static JSONObject hit(String type, String name) {
        JSONObject hit = new JSONObject();
        try {
            hit.put("hit", type);
            // A null name, as trackPushOpened passes, makes org.json drop the key, so that hit
            // carries no name field.
            hit.put("name", name);
            // Seconds, not milliseconds: a clock of 12345678 ms is sent as 12345.
            hit.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hit;
    }

    /**
     * Hits need the queue and settings of ContentRepository.init; one made before it is dropped.
     */
    private static void send(JSONObject hit) {
        // Before init there is no queue. The hit is lost, not kept for later.
        if (ContentRepository.current == null)
            return;
        ContentRepository.current.post("analytics", hit);
    }
}
