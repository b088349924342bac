/*
 * Collects device and app facts for reporting and for request headers. reportDeviceInfo keeps the
 * context it is given in a static field and fills a JSON object with model, timezone, time, OS,
 * language and screen size and density. It saves those values to ContentRepository.preferences and
 * starts an asynchronous advertising-id lookup. Only when that lookup finishes is the id added and
 * saved, and the JSON handed to the callback. The screen helpers and the ad-id lookup read the
 * static context, so reportDeviceInfo has to run first; the remaining helpers take a context
 * argument or none.
 */
package com.dalravan.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.dalravan.app.ContentRepository;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class DeviceInfo {

    private static final String TAG = DeviceInfo.class.getSimpleName();
    // Interface callback method definition
    @FunctionalInterface
    public interface JsonCallback
    {
        void onJsonReady(JSONObject json);
    }
    /**
     * Set only by reportDeviceInfo; the screen helpers dereference it, so a null here makes them
     * throw a NullPointerException.
     */
    private static Context context;


    @SuppressLint("NewApi")
    public static String getScreenHeight() {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // getSize needs API 13; older devices fall back to the deprecated getHeight. The value is
        // returned as text, e.g. 1920 becomes "1920".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            return "" + size.y;
        } else
            return "" + display.getHeight();

    }

    /**
     * Joins versionName and versionCode with a dot, e.g. "2.3" and 41 give "2.3.41"; any failure
     * yields "".
     */
    static public String getAppVersion(Context context){
        String value = "";
        try {
            value = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName
                    + "."
                    + context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }
        return value;
    }

    public static void reportDeviceInfo(Context linkedContext, final JsonCallback callback) {
            context = linkedContext;
        SharedPreferences.Editor editor = ContentRepository.preferences.edit();
        final JSONObject json = new JSONObject();
        // Seconds since the epoch, truncated, so 12345 ms becomes 12; it is stored as a string.
        Long timestamp = System.currentTimeMillis()/1000;
        try {
            json.put("device_model", Build.MODEL);
            json.put("timezone", TimeZone.getDefault().getID());
            json.put("timestamp", timestamp.toString());
            json.put("os_name", "android");
            // Stored as an int; the getString call below coerces it to its decimal text, e.g. 28
            // becomes "28".
            json.put("os_version", Build.VERSION.SDK_INT);
            json.put("os_language", Locale.getDefault().getISO3Language());
            json.put("screen_width", getScreenWidth());
            json.put("screen_height", getScreenHeight());
            json.put("screen_dpi", getScreenDpi());

            // The lookup runs in the background, so this call returns at once. The callback is
            // reached only through this lookup, so it never fires when an earlier put throws.
            fetchAdvertisingId(new AdIdCallback() {
                @Override
                public void onAdIdReceived(String adId) {
                    try {
                        json.put("gaid_idfsa", adId);
                        // The editor's apply() below has already run, so it is applied once more to
                        // store the ad id.
                        editor.putString("gaid_idfsa", json.getString("gaid_idfsa")).apply();
                        callback.onJsonReady(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Values are read back from json rather than computed again, so the preferences hold
            // the same strings placed in the JSON.
            editor.putString("device_model", json.getString("device_model"));
            editor.putString("timezone", json.getString("timezone"));
            editor.putString("timestamp", json.getString("timestamp"));
            editor.putString("os_name", json.getString("os_name"));
            editor.putString("os_version", json.getString("os_version"));
            editor.putString("os_language", json.getString("os_language"));
            editor.putString("screen_width", json.getString("screen_width"));
            editor.putString("screen_height", json.getString("screen_height"));
            editor.putString("screen_dpi", json.getString("screen_dpi"));
            // The app version is saved to preferences but not added to the JSON.
            editor.putString("app_version", getAppVersion(context));
            editor.apply();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Callback interface definition
    private interface AdIdCallback
    {
        void onAdIdReceived(String adId);
    }

    /**
     * Runs loadAdId on a background thread and hands its result to callback.onAdIdReceived on the
     * main thread through onPostExecute.
     */
    private static void fetchAdvertisingId(final AdIdCallback callback) {
        new Handler();
        new AsyncTask<Void,Void,String>()
        {
            @Override
            protected String doInBackground(Void... voids) {
                return loadAdId();
            }

            @Override
            protected void onPostExecute(String result) {
                deliverId(result);
            }

            // On a Play services or IO failure info stays null, getId throws a
            // NullPointerException that is caught, and the error text is returned instead, e.g.
            // "error: IOException".
            private String loadAdId() {
                AdvertisingIdClient.Info info = null;
                String error = "error: ";
                try {
                    info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (GooglePlayServicesNotAvailableException e) {
                    error += "GooglePlayServicesNotAvailableException";
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    error += "GooglePlayServicesRepairableException";
                    e.printStackTrace();
                } catch (IOException e) {
                    error += "IOException";
                    e.printStackTrace();
                }

                try
                {
                    return info.getId();
                }
                catch (NullPointerException exception)
                {
                    exception.printStackTrace();
                }
                return error;
            }

            private void deliverId(String result) {
                callback.onAdIdReceived(result);
            }
        }.execute();
        // Logged as soon as the task starts, before the id has arrived.
        Log.d(TAG, "finish");
    }

    /**
     * Build.VERSION.RELEASE, or "" if reading it throws.
     */
    public static String getOsVersion(){
        String value = "";
        try{
            value = Build.VERSION.RELEASE;
        }catch (Exception e) {}
        return value;
    }

    /**
     * Returns an user friendly string representing the device screen's locale
     *
     * @return Example: "eng_USA"
     */
    static public String getLocale(Context context){
        String value = "";
        try {
            value =
                    context.getResources().getConfiguration().locale.getISO3Language()
                            + "_"
                            + context.getResources().getConfiguration().locale.getISO3Country();
        } catch (Exception e) {}
        return value;
    }

    /**
     * Returns true if the client has a tablet, false otherwise
     *
     * @return True if the client has a tablet, false otherwise
     */
    static public boolean isTablet(Context context){
        boolean value = false;
        try
        {
            // Masks screenLayout down to its size bits; only LARGE or XLARGE count as a tablet,
            // and any exception leaves the result false.
            int screenSize =
                    context.getResources().getConfiguration().screenLayout
                            & Configuration.SCREENLAYOUT_SIZE_MASK;
            boolean isLarge = screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE;
            boolean isXLarge = screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
            value = (isLarge || isXLarge);
        } catch (Exception e) {}
        return value;
    }

    @SuppressLint("NewApi")
    private static String getScreenWidth()
    {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Same split as getScreenHeight, returning the width in pixels as text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            return "" + size.x;
        } else
            return "" + display.getWidth();
    }

    /**
     * Scans all networks and stops at the first connected Wi-Fi or mobile one, returning "wifi" or
     * "3G/EDGE". With none connected, or an empty list, the result is "NOT CONNECTION".
     */
    static public String getNetworkType(Context context)
    {
        String result = "NOT CONNECTION";
        ConnectivityManager conMgr =
                (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo[] networks =
                conMgr.getAllNetworkInfo();
        for (android.net.NetworkInfo network : networks) {
            if (network.getTypeName().equalsIgnoreCase("WIFI")
                    && network.isConnected()) {
                result = "wifi";
                break;
            } else {
                if (network.getTypeName().
                        equalsIgnoreCase("MOBILE") && network.isConnected())
                {
                    result = "3G/EDGE";
                    break;
                } else {
                    result = "NOT CONNECTION";
                }
            }
        }
        return result;
    }

    /**
     * Returns densityDpi as text, e.g. "480"; like the other screen helpers it needs the static
     * context.
     */
    private static String getScreenDpi() {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return "" + metrics.densityDpi;
    }
}
