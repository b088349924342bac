package com.dalravan.app;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * URLs of the content API, all taken from the config values that ContentRepository.init reads.
 */
public class SmvConfig {

    private static String value(ContentRepository.ConfigKey key) {
        // configValues must hold the values in ConfigKey order, and it is null before init.
        return ContentRepository.configValues[key.ordinal()];
    }

    public static String getEpgUrl() {
        return value(ContentRepository.ConfigKey.SMV_EpgUrl);
    }

    public static String getInfosUrl() {
        return value(ContentRepository.ConfigKey.SMV_InfosUrl);
    }

    /**
     * Resolves a URL given by the API against the API base: "videos/1.mp4" and "/videos/1.mp4"
     * become URLs on the API host, an absolute URL is kept. A URL whose scheme Java does not know
     * is returned as given.
     */
    public static String resolveUrl(String url) {
        try {
            return new URL(new URL(value(ContentRepository.ConfigKey.SMV_ApiUrl)), url).toString();
        } catch (MalformedURLException exception) {
            return url;
        }
    }
}
