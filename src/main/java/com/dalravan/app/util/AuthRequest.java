/*
 * Volley JSON request that adds Basic authorization and a User-Agent header to its calls.
 * getHeaders builds both on each call. The User-Agent is built once from device and app details
 * and kept in UserAgentCache, which all instances share.
 */
package com.dalravan.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalravan.app.ContentRepository;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AuthRequest extends JsonObjectRequest {

    private Context appContext = null;

    /**
     * @param appContext params follow class JsonObjectRequest
     *        look how this class is used to feed up @appContext
     */
    public AuthRequest(int method, String url, JSONObject jsonRequest, Context appContext,
                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.appContext = appContext;
    }

    /**
     * If any lookup throws, the plain "Android-" prefix is cached and reused for the rest of the
     * process, because the cache is filled only while it is null. Full form: "Android-" + OS
     * release + " " + app name + "-" + app version + " " + locale.
     */
    private String buildUserAgent(Context context)
    {
        if(UserAgentCache.userAgent == null) {
            String userAgent = "Android-";
            try {
                userAgent += DeviceInfo.getOsVersion() + " " +
                        ContentRepository.configValues[ContentRepository.ConfigKey.SMV_AppName.ordinal()] + "-" +
                        DeviceInfo.getAppVersion(context) + " " + DeviceInfo.getLocale(context);
            } catch (Exception exception) {
            }
            UserAgentCache.userAgent = userAgent;
        }
        return UserAgentCache.userAgent;
    }

    public void storePreferences (SharedPreferences prefs) {
    }

    /**
     * Passing some request headers
     * */
    @Override
    public Map<String, String> getHeaders() {
        // A new map on each call; the credentials are read again from
        // ContentRepository.configValues every time.
        Map<String, String> headers = new HashMap<String, String>();

        // NO_WRAP keeps line breaks out of the header value; the credentials are client key and
        // password joined by ":".
        String credentials = Base64.encodeToString((ContentRepository.configValues[ContentRepository.ConfigKey.SMV_OauthClientKey.ordinal()] + ":" + ContentRepository.configValues[ContentRepository.ConfigKey.SMV_OauthClientPwd.ordinal()]).getBytes(), Base64.NO_WRAP);

        headers.put("Authorization", "Basic " + credentials);
        headers.put("User-Agent", buildUserAgent(this.appContext));
        return headers;
    }

}
