package com.smartadserver.android.videolibrary;

/**
 * Settings and logging shared by the video library classes.
 */
public class SASVideoUtil {

    /**
     * When true, the ad player page is taken from the staging server (with a cleared web cache)
     * and the library logs its debug messages.
     */
    public static boolean debugModeEnabled = false;

    /**
     * When true, the latest version of the ad player page is used instead of the current one.
     */
    public static boolean latestModeEnabled = false;

    /**
     * The library's logger: writes to android.util.Log only in debug mode.
     */
    public static class Log {

        public static void d(String tag, String message) {
            // The flag is read on every call, so switching debug mode takes effect at once.
            // Otherwise the message is dropped.
            if (debugModeEnabled) {
                android.util.Log.d(tag, message);
            }
        }
    }
}
