package com.dalravan.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalravan.app.model.Page;
import com.dalravan.app.model.parser.PageParser;
import com.dalravan.app.util.AuthRequest;
import com.dalravan.app.util.DeviceInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the content API: reads its settings, reports the device, loads pages and registers
 * the push token. The settings and preferences are static, since AuthRequest, DeviceInfo and
 * SmvConfig read them without an instance; they are set by init.
 */
public class ContentRepository {

    private static final String TAG = ContentRepository.class.getSimpleName();

    /**
     * Positions of the values in the config string-array, in the array's order.
     */
    public enum ConfigKey {
        /**
         * The config array is read by ordinal, so adding or moving a constant shifts every lookup
         * after it.
         */
        SMV_AppName,
        SMV_OauthClientKey,
        SMV_OauthClientPwd,
        SMV_ApiUrl, // base of the content API; paths and relative URLs are resolved against it
        SMV_EpgUrl,
        SMV_InfosUrl
    }

    public interface ContentListener {
        void onPageLoaded(Page page);
    }

    /**
     * Indexed by ConfigKey ordinal. It is null until init, so the SmvConfig lookups need init to
     * have run.
     */
    public static String[] configValues;

    /**
     * Holds the prefs passed to the latest init.
     */
    public static SharedPreferences preferences;

    /**
     * The repository of the latest init; Analytics sends its hits through it.
     */
    static ContentRepository current;

    private final Context context;
    private final RequestQueue queue;

    private ContentRepository(Context context, RequestQueue queue) {
        this.context = context;
        this.queue = queue;
    }

    /**
     * Returns at once; the listener hears later whether the device report was accepted.
     */
    public static ContentRepository init(Context context, RequestQueue queue, SharedPreferences prefs,
                                         int configArrayRes, final SmvApiListener listener) {
        // Read first, because the device report and every post resolve their URLs against these
        // values.
        configValues = context.getResources().getStringArray(configArrayRes);
        preferences = prefs;
        final ContentRepository repository = new ContentRepository(context, queue);
        // Set before the device report is sent, so hits made while it is in flight already go out.
        // A later init replaces it.
        current = repository;

        // The device facts come once the ad id lookup has finished.
        DeviceInfo.reportDeviceInfo(context, new DeviceInfo.JsonCallback() {
            @Override
            public void onJsonReady(JSONObject json) {
                // onReady only follows an accepted device report. On failure onError runs, but
                // current stays set and hits still post through it.
                repository.post("device", json, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onReady(repository);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onError(new Error("device report failed", error));
                    }
                });
            }
        });
        return repository;
    }

    /**
     * A failed request hands on an empty Page, so callers show their empty state.
     */
    public void loadPage(String label, final ContentListener listener) {
        queue.add(new AuthRequest(Request.Method.GET, SmvConfig.resolveUrl("pages/" + label), (JSONObject) null,
                context, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listener.onPageLoaded(new PageParser().parsePage(response));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "page " + label + ": " + error);
                // Callers get a new Page rather than null, so they need no null check.
                listener.onPageLoaded(new Page());
            }
        }));
    }

    /**
     * The answer is only logged, so a failed registration is not retried here.
     */
    public void registerPushToken(String token) {
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            json.put("os_name", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post("push", json);
    }

    /**
     * Posts to a path of the content API; the answer is only logged.
     */
    void post(final String path, JSONObject body) {
        post(path, body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, path + ": " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, path + ": " + error);
            }
        });
    }

    private void post(String path, JSONObject body, Response.Listener<JSONObject> listener,
                      Response.ErrorListener errorListener) {
        // Every call, GET or POST, goes through AuthRequest with the app context. The path
        // resolves against SMV_ApiUrl.
        queue.add(new AuthRequest(Request.Method.POST, SmvConfig.resolveUrl(path), body, context,
                listener, errorListener));
    }

    /**
     * Follows the app's activities (registered by App) and sends an app-open hit each time the app
     * comes to the foreground, i.e. an activity starts while none was started. An activity
     * recreated for a configuration change does not count as a new opening.
     */
    public static class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        /**
         * Activities started and not yet stopped; 0 means no activity is in the foreground.
         */
        private int startedActivities = 0;
        /**
         * True when the last stopped activity is being recreated for a configuration change, so
         * its restart is not an app open.
         */
        private boolean changingConfigurations = false;

        @Override
        public void onActivityStarted(Activity activity) {
            // The post-increment tests the count before this start. On rotation the stop takes it
            // from 1 to 0 and sets the flag, so the following start sends no hit.
            if (startedActivities++ == 0 && !changingConfigurations) {
                Analytics.trackEvent(new HashMap<String, String>(), "app_open");
            }
            // Cleared on every start, so the flag covers only the very next start.
            changingConfigurations = false;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
            changingConfigurations = activity.isChangingConfigurations();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
