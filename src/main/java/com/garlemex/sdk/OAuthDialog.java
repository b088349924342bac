/*
 * Shows a full-screen dialog with a WebView that runs the authorization flow and reports the
 * result to a DialogListener. onCreate builds the web view, close button and progress dialog, then
 * starts loading the URL. OAuthWebViewClient shows the progress dialog when a page starts, and
 * when a page finishes it hides it and reveals the web view and close button.
 * shouldOverrideUrlLoading lets provider pages load, rejects unknown URLs, and parses the redirect
 * into onComplete or onException, then dismisses. The progressDismissed flag tells a progress
 * dialog closed by code apart from one closed by the user, which counts as a cancel.
 */
package com.garlemex.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garlemex.sdk.network.connect.event.DialogError;
import com.garlemex.sdk.network.connect.event.DialogListener;
import com.garlemex.sdk.network.request.event.ErrorType;
import com.garlemex.sdk.network.util.NetworkUtils;

/**
 * Dialog box for user interaction with the Deezer server during the
 * authentication
 */
final class OAuthDialog extends Dialog implements AuthDialog {

  private static final FrameLayout.LayoutParams FILL_PARAMS = new FrameLayout.LayoutParams(
      FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

  private final OAuthWebViewClient webViewClient = new OAuthWebViewClient();

  /**
   * URL prefix expected on the redirection of the Deezer authentication flow
   */
  private final String redirectProtocol;
  /**
   * The full authorization URL, loaded once in onCreate.
   */
  private final String url;

  /**
   * Stays null if onCreate finds no content frame.
   */
  private ImageView closeButton;

  /**
   * Listener notified of the authentication result
   */
  private final DialogListener listener;

  private Activity activity;
  private WebView webView;
  private ProgressDialog progressDialog;

  private FrameLayout contentFrame;

  /**
   * Set before each programmatic dismissal of the progress dialog and never reset. After the first
   * page finishes, a user dismissing the progress dialog no longer triggers a cancel.
   */
  private boolean progressDismissed;

  /**
   * URL path used to redirect the web view to go to the success
   * page of the Oauth process.
   */
  private final String redirectUri;

  public OAuthDialog(Activity activity, String url, String redirectUri,
          DialogListener listener) {
    super(activity, android.R.style.Theme_Translucent_NoTitleBar);

    this.activity = activity;
    this.url = url;
    this.listener = listener;
    // Every intercepted URL must start with this prefix or the flow fails with "Unexpected URL".
    this.redirectProtocol = NetworkUtils.getRedirectProtocol();
    this.redirectUri = redirectUri;
  }

  /**
   * Start/stop the loading bar
   *
   * @param loading
   *          true to enable the loading bar
   */
  final void toggleLoading(boolean loading) {
    // Before onCreate, or when no content frame was found, this does nothing.
    if (progressDialog != null) {
    if (loading) {
      progressDialog.show();
    } else {
        try {
          // The flag is set before dismiss() so the progress dialog's dismiss listener does not
          // report a cancel.
          progressDismissed = true;
        progressDialog.dismiss();
        } catch (Exception e) {
          // Ignore
        }
      // This runs on every page finish, so the view is revealed again and the click listener is
      // set again each time.
      if (contentFrame != null && webView != null && closeButton != null) {
        contentFrame.setBackgroundColor(Color.TRANSPARENT);
        webView.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // Closing by hand dismisses first, then reports onCancel.
            dismiss();
            listener.onCancel();
          }
        });
      }
    }
  }
  }

  public final DialogListener getListener() {
    return listener;
  }

  @Override
  public void dismiss() {
    // Closes the progress dialog too, so it is not left on screen; the flag keeps its listener
    // from reporting a second cancel.
    toggleLoading(false);
    super.dismiss();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    // If the content frame is missing, none of the views are built and the dialog stays empty.
    contentFrame = (FrameLayout) findViewById(android.R.id.content);

    if (contentFrame != null) {
      progressDialog = new ProgressDialog(getContext());
      progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      progressDialog.setMessage("Loading...");

      progressDialog.setOnDismissListener(new OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
          // Reached when the user dismisses the progress dialog, for example with back, while the
          // first page loads. The whole dialog closes and the result is a cancel.
          if (!progressDismissed) {
            OAuthDialog.this.dismiss();
            listener.onCancel();
          }
        }
      });


      Drawable closeDrawable = null;
      // Context.getDrawable exists from API 21; older releases use the Resources call instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        closeDrawable = getContext().getDrawable(R.drawable._dz_dialog_close);
      } else {
        closeDrawable = getContext().getResources().getDrawable(R.drawable._dz_dialog_close);
      }

      if (closeDrawable == null) {
        closeDrawable = new ShapeDrawable();
      }

      closeButton = new ImageView(getContext());
      closeButton.setImageDrawable(closeDrawable);

      // Hidden until the first page finishes, together with the web view.
      closeButton.setVisibility(View.INVISIBLE);

      webView = new WebView(getContext());
      webView.setVerticalScrollBarEnabled(false);
      webView.setHorizontalScrollBarEnabled(false);
      webView.setWebViewClient(webViewClient);
      webView.getSettings().setJavaScriptEnabled(true);

      // the secure login page loads no non secure content
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
      }

      webView.loadUrl(url);
      webView.setLayoutParams(FILL_PARAMS);
      webView.setVisibility(View.INVISIBLE);

      contentFrame.addView(webView);

      // Half the icon width is used as the web view margin on every side, so the icon overlaps its
      // corner. For example, a 48 px icon gives a 24 px margin.
      int closeMargin = closeButton.getDrawable().getIntrinsicWidth() / 2;
      // The cast works because FILL_PARAMS is a FrameLayout.LayoutParams, which is a
      // MarginLayoutParams.
      ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) webView
          .getLayoutParams();
      params.bottomMargin = closeMargin;
      params.topMargin = closeMargin;
      params.leftMargin = closeMargin;
      params.rightMargin = closeMargin;
      webView.setLayoutParams(params);

      // Added after the web view, so the button is drawn above it.
      contentFrame.addView(closeButton, new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

      // Cancelling the dialog itself, such as pressing back, reports onCancel.
      setOnCancelListener(new OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
          listener.onCancel();
        }
      });
    }
  }

  /**
   * Web view client used to handle certain URL from Deezer servers
   *
   */
  private final class OAuthWebViewClient extends WebViewClient {

    @Override
    public final void onPageFinished(WebView view, String url) {
      // Ends loading; see toggleLoading for the first-time reveal.
      toggleLoading(false);
      super.onPageFinished(view, url);
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      toggleLoading(true);
      super.onPageStarted(view, url, favicon);
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode,
        String description, String failingUrl) {
      super.onReceivedError(view, errorCode, description, failingUrl);

      Log.w("OAuthDlg", "onReceivedError : " + errorCode + " / " + description);

      // The app's own redirect scheme cannot be loaded by the web view; that error is ignored
      if (errorCode != WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
        // Any other load error reports its code, description and failing URL, then closes the
        // dialog.
        getListener().onException(new DialogError(description, errorCode, failingUrl));
        OAuthDialog.this.dismiss();
      }
    }

    @Override
    public final void onReceivedSslError(WebView view,
        SslErrorHandler handler, SslError error) {
      Log.w("OAuthDlg", "onReceivedSslError : " + error);

      super.onReceivedSslError(view, handler, error);
      // Every SSL error ends the flow with ERROR_FAILED_SSL_HANDSHAKE; the base call cancels the
      // load, so no page is shown.
      getListener().onException(
          new DialogError(String.format(
              view.getResources().getString(R.string.ssl_error_message),
              error.getPrimaryError()), WebViewClient.ERROR_FAILED_SSL_HANDSHAKE, error.getUrl()));
      OAuthDialog.this.dismiss();
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      // Returning true stops the web view from loading the URL itself.
      boolean result = false;
      // Login and third-party sign-in pages load in the web view as normal.
      if (url.startsWith("https://connect.garlemex.com/") //
          || url.startsWith("https://www.facebook.com/") //
          || url.startsWith("https://m.facebook.com/") //
          || url.startsWith("https://lm.facebook.com/") //
          || url.startsWith("http://www.garlemex.com/facebook.php?") //
          || url.startsWith("https://www.garlemex.com/facebook.php?") //
          || url.startsWith("http://www.garlemex.com/lightbox/facebook") //
          || url.startsWith("https://www.garlemex.com/lightbox/facebook"))
        // use the parent behavior
        return false;

      // The URL does not use the expected redirect protocol
      else if (!url.startsWith(redirectProtocol)) {
        // Checked before the full redirect URI, so a foreign scheme gets "Unexpected URL" and a
        // matching scheme with the wrong path gets "Invalid Oauth URL".
        getListener().onException(new DialogError("Unexpected URL", -1, url));
        OAuthDialog.this.dismiss();
        result = true;
      }

      // Invalid OauthUrl
      else if (!url.startsWith(redirectUri)) {
        getListener().onException(new DialogError("Invalid Oauth URL", -1, url));
        OAuthDialog.this.dismiss();
        result = true;
      }

      // In every other case, we parse the URL to provide the listener with
      // the expected value
      else {
        // The redirect carries either the token values or an error. The keys error, error_type and
        // error_reason are tried in that order, and the first one present wins.
        Bundle values = NetworkUtils.parseUrl(url);

        String error = values.getString("error");
        if (error == null) {
          error = values.getString("error_type");
        }
        if (error == null) {
          error = values.getString("error_reason");
        }

        if (error == null) {
          // With no error key, all parsed values, such as the access token, go to the listener.
          getListener().onComplete(values);
        } else if (error.equals("access_denied")
            || error.equals("OAuthAccessDeniedException")) {
          // These two denial values map to OAUTH_FAILURE, and any other error string is passed on
          // to UNKNOWN_FAILURE.
          getListener().onException(ErrorType.OAUTH_FAILURE.toError());
        } else {
          getListener().onException(
              ErrorType.UNKNOWN_FAILURE.toError(error));
        }
        // All three redirect outcomes close the dialog after the listener call.
        OAuthDialog.this.dismiss();
        result = true;
      }
      return result;
    }
  }
}
