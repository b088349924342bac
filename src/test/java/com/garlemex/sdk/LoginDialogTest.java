/*
 * Drives the SDK's login dialog under Robolectric without a network. Each test calls authorize and
 * takes the dialog's WebView out of its content view. It then feeds the dialog's WebViewClient the
 * redirect URLs the sign-in page would produce. A DialogListener records every outcome in one
 * shared list, so the assertions read the token, the error or "cancel" in the order they arrived.
 */
package com.garlemex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.connect.event.DialogError;
import com.garlemex.sdk.network.connect.event.DialogListener;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.ErrorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The login dialog DeezerConnect shows. The sign-in page is the service's: the test sends the
 * dialog's WebView client the redirects the service would send.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    /**
     * The redirects in these tests start with this. A URL on the same scheme but another host is
     * refused as an invalid OAuth URL. The auth page URL carries this value form-encoded in its
     * package parameter.
     */
    private static final String REDIRECT = "garlemexsdk://com.dalravan.jone";

    /**
     * JUnit builds a new instance for each test method, so every test starts with a fresh
     * activity, a connect with no session and an empty outcome list.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final DeezerConnect connect = new DeezerConnect(activity, "app-login");
    /**
     * The listener appends the token string on success, the literal "cancel" on cancel and the
     * exception itself on failure. Tests compare the list whole or pop from its front.
     */
    private final List<Object> outcomes = new ArrayList<>();
    /**
     * Each call of login overwrites these fields, so after several logins they point at the last
     * dialog shown.
     */
    private Dialog dialog;
    private WebView webView;

    /** Shows the login dialog; returns its WebView client. */
    private WebViewClient login() {
        connect.authorize(activity, new String[] {"basic_access"}, new DialogListener() {
            public void onComplete(Bundle values) { outcomes.add(values.getString("access_token")); }
            public void onCancel() { outcomes.add("cancel"); }
            public void onException(Exception e) { outcomes.add(e); }
        });
        // The dialog must already be showing when authorize returns, because it is read here with
        // no looper step in between.
        dialog = ShadowDialog.getLatestDialog();
        // The WebView is the first child of the dialog's content frame. The second child is the
        // control that refusalsErrorsAndCancels clicks to cancel.
        webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return shadowOf(webView).getWebViewClient();
    }

    @Test
    public void redirectWithTokenCompletesTheLogin() {
        assertFalse(connect.isSessionValid());
        WebViewClient client = login();
        // The dialog must have loaded the service's auth page, with the app id and the
        // form-encoded redirect as query parameters.
        String page = shadowOf(webView).getLastLoadedUrl();
        assertTrue(page, page.startsWith("https://connect.garlemex.com/oauth/auth.php?"));
        assertTrue(page, page.contains("app_id=app-login") && page.contains("package=garlemexsdk%3A%2F%2Fcom.dalravan.jone"));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        // The expiry is computed from the clock when the redirect arrives: expires=3600 seconds
        // becomes now + 3,600,000 ms. The assertion allows 5 s of slack for the time spent in
        // between.
        long now = System.currentTimeMillis();
        // A return of true means the client consumed the redirect. The token is taken from the
        // fragment after '#' and URL-decoded (%2B becomes +). It then reaches onComplete, and the
        // dialog is dismissed.
        assertTrue(client.shouldOverrideUrlLoading(webView, REDIRECT + "#access_token=fr%2B49x&expires=3600"));
        assertEquals(List.of("fr+49x"), outcomes);
        assertFalse(dialog.isShowing());
        assertTrue(connect.isSessionValid());
        assertEquals("fr+49x", connect.getAccessToken());
        assertTrue(Math.abs(connect.getAccessExpires() - (now + 3_600_000)) < 5_000);
    }

    @Test
    public void refusalsErrorsAndCancels() {
        // An error_reason in the redirect's query arrives as a DeezerError of type OAUTH_FAILURE.
        // Using remove(0) both checks the outcome and leaves the list empty for the next case.
        assertTrue(login().shouldOverrideUrlLoading(webView, REDIRECT + "?error_reason=access_denied"));
        assertEquals(ErrorType.OAUTH_FAILURE.name(), ((DeezerError) outcomes.remove(0)).getErrorType());

        // A URL on another host is still consumed, even though it holds an access_token. The login
        // then fails with a DialogError that carries the URL.
        assertTrue(login().shouldOverrideUrlLoading(webView, "https://evil.example.com/?access_token=x"));
        DialogError unexpected = (DialogError) outcomes.remove(0);
        assertEquals("Unexpected URL", unexpected.getMessage());
        assertEquals("https://evil.example.com/?access_token=x", unexpected.getFailingUrl());

        assertTrue(login().shouldOverrideUrlLoading(webView, "garlemexsdk://other.app#access_token=x"));
        assertEquals("Invalid Oauth URL", ((DialogError) outcomes.remove(0)).getMessage());

        // A page on the service's own host is left for the WebView to load (false), so no outcome
        // is recorded. onPageFinished is then sent as the device would send it, before the cancel
        // control is clicked.
        assertFalse(login().shouldOverrideUrlLoading(webView, "https://connect.garlemex.com/login.php"));
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://connect.garlemex.com/login.php");
        ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(1).performClick();
        assertEquals(List.of("cancel"), outcomes);

        // Each login shows a new dialog. Pressing back on it cancels too, but only after the main
        // looper runs, hence the idle. Neither cancel leaves a valid session.
        login();
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel", "cancel"), outcomes);
        assertFalse(dialog.isShowing());
        assertFalse(connect.isSessionValid());
    }
}
