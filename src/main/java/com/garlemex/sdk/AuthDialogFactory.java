/*
 * Builds the OAuth authorization request and returns it as a dialog. The request carries the app
 * id, the requested scopes, and any current access token. It asks for a token response, and
 * OAuthDialog later reads that token from the redirect URL.
 */
package com.garlemex.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.garlemex.sdk.network.connect.IDeezerConnect;
import com.garlemex.sdk.network.connect.event.DialogListener;
import com.garlemex.sdk.network.util.NetworkUtils;

/**
 * Helper class to create Login dialog
 */
public final class AuthDialogFactory {

    private static final String AUTH_URL =
            "https://connect.garlemex.com/oauth/auth.php";

    public static AuthDialog createAuthDialog(Activity activity, IDeezerConnect connect,
                                             String[] permissions,
                                             DialogListener listener) {
        Bundle params = new Bundle();
        // An empty permissions array leaves out "scope". For example, {"a","b"} gives scope "a,b";
        // a null array throws here.
        if (permissions.length > 0) {
            params.putString("scope", TextUtils.join(",", permissions));
        }
        String redirectUri = NetworkUtils.getRedirectUri(activity);
        params.putString("display", "touch");
        params.putString("package", redirectUri);
        params.putString("response_type", "token");
        params.putString("app_id", connect.getAppId());
        // The existing token is sent only while the session is valid.
        if (connect.isSessionValid()) {
            params.putString("access_token", connect.getAccessToken());
        }

        // The redirect URI is both the "package" parameter and the prefix the dialog accepts, so
        // both use the same value.
        String url = AUTH_URL + '?' + NetworkUtils.encodeUrl(params);
        return new OAuthDialog(activity, url, redirectUri, listener);
    }

}
