package com.garlemex.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Provides few static methods used in the library
 *
 */
public final class SdkUtils {

    public static final Charset CHARSET = Charset.forName("UTF-8");

    /**
     * Build the user agent to be sent in the header of the Web request.
     * <p>
     * The user agents follows the pattern :<br>
     * {@code DeezerSDK/$VERSION$ (Android; $RELEASE$; $DEVICE_TYPE$; $LANGUAGE$; app:$PACKAGE$) $MANUFACTURER$ $MODEL$}
     * <p>
     * The version part is left empty.
     *
     * @param context
     *            application context
     * @param packageName the package name
     * @return the user agent for the bundle identifier.
     */

    public static String buildUserAgent(Context context, String packageName) {
        String screenType;
        // A null context falls back to the default locale and an "Unknown" screen type, so the
        // agent string is still built.
        Locale locale = context != null ? context.getResources().getConfiguration().locale : Locale.getDefault();
        String language = locale.getLanguage();

        //API Level 13 -> Android 3.2
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (context == null){
                screenType = "Unknown"; //fail safe
            } else {
                // 600dp smallest width is the usual Android tablet threshold.
                if (context.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                    screenType = "Tablet";
                } else {
                    screenType = "Mobile";
                }
            }
        } else {
            // Older APIs have no smallest width value, so the type is guessed from the API level:
            // 11 to 13 are taken as tablet releases.
            screenType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? "Tablet" : "Mobile";
        }
        String release = Build.VERSION.RELEASE;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // Locale.US keeps the format stable whatever the device locale; the version field is
        // always empty, so the agent starts with "DeezerSDK/ (".
        return String.format(Locale.US, "DeezerSDK/%s (Android; %s; %s; %s; app:%s) %s %s", "", release, screenType, language, packageName, manufacturer, model);
    }

    /**
     * Checks for permission. If it is unavailable, show an alert.
     */
    public static boolean checkPermission(Context activity, String permission) {
        // Shows the alert only when the permission is denied, so the context passed in must be
        // able to host a dialog.
        boolean permitted = activity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        if (!permitted) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("Missing permission");
            builder.setMessage(
                    String.format(Locale.US, "An action cannot be performed because the application is missing the following permission : %s", permission));
            builder.create().show();
        }
        return permitted;
    }
}
