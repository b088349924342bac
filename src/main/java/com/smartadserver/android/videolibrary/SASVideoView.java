/*
 * A RelativeLayout that stacks a native VideoView for the content, a ProgressBar and a WebView
 * running an HTML ad player. It implements MediaPlayerControl so that one MediaController can
 * drive both layers. start() either plays the content directly, or loads the player page and waits
 * until the page has loaded and the content video is prepared; sendStartToController then passes
 * the ad and display settings to the page as JavaScript. The page calls back through
 * JavascriptBridge to load ad breaks, pause or resume the content and report events, and the view
 * switches the visible layer as control moves between ads and content. Shared flags such as
 * mIsPlaying, mAdSequenceInProgress and mAdPlayerState decide where each play, pause or stop call
 * is sent.
 */
package com.smartadserver.android.videolibrary;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.smartadserver.android.videolibrary.error.SASAdBreakError;
import com.smartadserver.android.videolibrary.error.SASAdError;
import com.smartadserver.android.videolibrary.error.SASAdPlayerError;
import com.smartadserver.android.videolibrary.error.SASVASTAdError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts must forward onResume, onPause and onDestroy from their own lifecycle, because the WebView
 * and the Timer are paused, resumed or released only in those methods.
 */
public class SASVideoView extends RelativeLayout implements MediaController.MediaPlayerControl {

    // state constants
    private static final int STATE_INIT = 0;
    /**
     * Bit flags combined with |. The start handshake fires only when mCurrentViewState equals 1 |
     * 2 = 3 and mTargetViewState equals STATE_STARTED (4).
     */
    private static final int STATE_HTML_PLAYER_READY = 1;
    private static final int STATE_CONTENT_VIDEO_PREPARED = 1 << 1;
    private static final int STATE_STARTED = 1 << 2;
    private static final String TAG = "SASADPLAYERBRIGE";


    /**
     * The current version of the production HTML player
     */
    public static String CURRENT_VERSION = "1.2";

    /**
     * The current version of the latest HTML player
     */
    public static String LATEST_VERSION = "1.3";

    /**
     * Flag to know whether the ad test mode is enabled
     */
    private static boolean sIsAdTestModeEnabled = false;

    /**
     * getHTMLPlayerURL picks one of these bases from the SASVideoUtil debug flag; onPageFinished
     * and onReceivedError recognise the player page by the resulting prefix.
     */
    private static final String PROD_BASE_URL = "https://static.videoads.example";
    private static final String DEV_BASE_URL = "https://staging.videoads.example";
    /**
     * Name under which JavascriptBridge is exposed to page script. sendStartToController writes
     * the same identifier, sasNativePlayer, literally into its registerPlayer call, so the two
     * must change together.
     */
    private static final String JS_BRIDGE_NAME = "sasNativePlayer";
    private VideoView mInternalVideoView;
    private ProgressBar mProgressBar;
    private MediaController mMediaController;
    private WebView mInternalWebView;
    private SASPlayerDisplayConfig mPlayerDisplayConfig;
    private OnAdEventListener mOnAdEventListener;
    private OnAdErrorListener mOnAdErrorListener;
    private OnAdOpenedListener mOnAdOpenedListener;

    /**
     * Caller listeners are stored here instead of being set on the VideoView. The internal
     * listeners in init must run first, and completion may be held back until a postroll ends.
     */
    private MediaPlayer.OnCompletionListener mDelegateOnCompletionListener;
    private MediaPlayer.OnPreparedListener mDelegateOnPreparedListener;

    /**
     * Readiness bits reached so far for the current player load. initHTML5Player resets this to
     * STATE_INIT.
     */
    private int mCurrentViewState = STATE_INIT;
    /**
     * What the caller asked for. Only STATE_STARTED ever triggers the handshake.
     */
    private int mTargetViewState = STATE_INIT;

    /**
     * True once the start handshake has been attempted for the current video, after which start()
     * goes straight to native playback. setVideoURI clears it.
     */
    private boolean mCallToJSControllerDone;
    private boolean mDisplayProgressBar = true;
    private SASPlayerAdConfig mCurrentPlayerAdConfig;
    /**
     * Set when the page reports a postroll break error, so that content completion reaches the
     * delegate at once instead of waiting for adBreakEnd.
     */
    private boolean mPostrollCallFailed = false;


    private boolean mAdsEnabled = true;
    /**
     * True while the HTML player owns playback. While it is set, start, pause and stopPlayback
     * send player.* commands to the page instead of driving the VideoView.
     */
    private boolean mAdSequenceInProgress = false;
    /**
     * Starts true so the first start() loads the player page. It is set again when ads are
     * re-enabled, when the display config is replaced, or when the network id changes.
     */
    private boolean mIsHTMLPlayerNeedsReload = true;

    /**
     * Counts player page loads that have not finished yet. The player is marked ready only when
     * this count returns to 0, so an older load that finishes first does not count.
     */
    private int mHTMLPlayerReloadPendingCount = 0;

    /**
     * Captured in onPrepared and onCompletion. It stays null until the first prepare, so before
     * that setMuted only records the flag.
     */
    private MediaPlayer mInternalMediaPlayer = null;
    private FullscreenModeHandler mFullscreenModeHandler = null;


    private WebViewClient mWebViewClient;

    /**
     * Constants for player state
     */
    //Player not ready yet
    private static final int AD_PLAYER_NOT_READY = -1;

    //Player ready
    private static final int AD_PLAYER_READY = 2;

    //Player url unreachable
    private static final int AD_PLAYER_UNREACHABLE = 0;

    /**
     * Video player state
     */
    private int mAdPlayerState = AD_PLAYER_NOT_READY;

    /**
     * Custom timeout set by user, -1 if not set
     */
    private double mAdPlayerLoadingTimeout = -1;

    private boolean mIsMuted = false;

    /**
     * Playback state as requested by start, pause, stopPlayback and the page. isPlaying() combines
     * it with what the VideoView or the ad sequence is actually doing.
     */
    private boolean mIsPlaying = false;

    /**
     * One timer per view, used only for the player loading timeout. onDestroy cancels it, and a
     * cancelled java.util.Timer cannot schedule again.
     */
    private Timer mTimeoutTimer;

    private TimerTask mTimeoutTask;

    private Object mJsBridge;

    /**
     * While true, the bitmap task is still preparing control images, and a start handshake that is
     * ready to fire is postponed through sendStart.
     */
    private boolean bitmapWorkerRunning = false;

    /**
     * Start handshake that is waiting to run in BitmapWorkerTask.onPostExecute.
     */
    private boolean sendStart = false;

    /**
     * Set by onPause so that onResume restarts only playback the app lifecycle interrupted, never
     * playback the user paused.
     */
    private boolean pausedByApp = false;


    /**
     * Prepares resized control images off the UI thread for each control and state pair. It then
     * anchors the media controller and releases any postponed start on the UI thread.
     */
    private class BitmapWorkerTask extends AsyncTask<Void, Void, Void> {
        private final SASVideoView mVideoView;

        public BitmapWorkerTask(SASVideoView videoView) {
            mVideoView = videoView;
        }

        /**
         * Returns the largest power of two that still keeps the decoded height at or above
         * reqHeight. For example, height 800 and reqHeight 100 give halfHeight 400: 400/1 > 100
         * gives 2, 400/2 > 100 gives 4, and 400/4 = 100 stops, so 4 is returned and the bitmap
         * decodes at 200 px.
         */
        private int calculateInSampleSize(
                BitmapFactory.Options options, int reqHeight) {
            // Raw height of image
            final int height = options.outHeight;
            int inSampleSize = 1;

            if (height > reqHeight) {
                final int halfHeight = height / 2;

                // Calculate the largest inSampleSize value that is a power of 2 and keeps
                // the decoded height (height / inSampleSize) larger than the requested height.
                while ((halfHeight / inSampleSize) > reqHeight) {
                    inSampleSize *= 2;
                }
            }

            return inSampleSize;
        }

        /**
         * Works in two passes: first only the bounds, to read the raw height, then a subsampled
         * decode, then an exact scale down to reqHeight.
         */
        private Bitmap decodeBitmapFromResource(int resId,
                                        int reqHeight) {

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), resId, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            return scaleBitmap(BitmapFactory.decodeResource(getResources(), resId, options), reqHeight);
        }

        /**
         * Opens the stream twice because the bounds pass consumes it. Any failure, network errors
         * included, returns null, and that null is then stored as the resized image.
         */
        private Bitmap decodeBitmapFromUrl(URL url,
                                        int reqHeight) {
            Bitmap res = null;
            try {
                // First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try (InputStream in = url.openStream()) {
                    BitmapFactory.decodeStream(in, null, options);
                }

                // Calculate inSampleSize
                options.inSampleSize = calculateInSampleSize(options, reqHeight);

                // Decode bitmap with inSampleSize set
                options.inJustDecodeBounds = false;
                try (InputStream in = url.openStream()) {
                    res = scaleBitmap(BitmapFactory.decodeStream(in, null, options), reqHeight);
                }
            } catch (Exception e) {

            }
            return res;
        }

        /**
         * Keeps the aspect ratio with integer math, multiplying before dividing. A 300x200 bitmap
         * with reqHeight 50 gets width 300*50/200 = 75. When reqHeight is 0 or less, or the bitmap
         * is null, the input is returned unchanged.
         */
        private Bitmap scaleBitmap(Bitmap bitmap,
                           int reqHeight) {
            Bitmap resizedBitmap = null;
            if (bitmap != null && reqHeight > 0) {
                int scaleWidth = bitmap.getWidth() * reqHeight / bitmap.getHeight();
                // RECREATE THE NEW BITMAP
                resizedBitmap = Bitmap.createScaledBitmap(
                        bitmap, scaleWidth, reqHeight, false);
            } else {
                resizedBitmap = bitmap;
            }
            return resizedBitmap;

        }

        @Override
        protected Void doInBackground(Void... params) {


            // Holds the config object's monitor across all twelve updates, six control ids times
            // two states.
            synchronized (mPlayerDisplayConfig) {

                int controlIDList[] = {0, 1, 2, 3, 4, 5};


                int stateIndexList[] = {0, 1};


                for (int controlID_index = 0, controlID_len = controlIDList.length; controlID_index < controlID_len; controlID_index++) {

                    for (int stateIndex_index = 0, stateIndex_len = stateIndexList.length; stateIndex_index < stateIndex_len; stateIndex_index++) {

                        int imageMaxHeight = mPlayerDisplayConfig.getImageHeight(controlIDList[controlID_index], stateIndexList[stateIndex_index]);


                        int resourceId = mPlayerDisplayConfig.getImageResourceId(controlIDList[controlID_index], stateIndexList[stateIndex_index]);
                        URL url = mPlayerDisplayConfig.getImageUrl(controlIDList[controlID_index], stateIndexList[stateIndex_index]);
                        Bitmap bitmap = mPlayerDisplayConfig.getImageBitmap(controlIDList[controlID_index], stateIndexList[stateIndex_index]);

                        // Source order for each slot: an explicit bitmap, then a resource id above
                        // 0, then a URL, then whatever getImage returns as a fallback. Each result
                        // is scaled to that slot's maximum height before it is stored.
                        Bitmap resizedBitmap = null;
                        if (bitmap != null) {
                            resizedBitmap = scaleBitmap(bitmap, imageMaxHeight);
                            mPlayerDisplayConfig.setResizedImage(resizedBitmap, controlIDList[controlID_index], stateIndexList[stateIndex_index]);
                        } else if (resourceId > 0) {
                            resizedBitmap = decodeBitmapFromResource(resourceId, imageMaxHeight);
                            mPlayerDisplayConfig.setResizedImage(resizedBitmap, controlIDList[controlID_index], stateIndexList[stateIndex_index]);
                        } else if (url != null) {

                            resizedBitmap = decodeBitmapFromUrl(url, imageMaxHeight);
                            mPlayerDisplayConfig.setResizedImage(resizedBitmap, controlIDList[controlID_index], stateIndexList[stateIndex_index]);

                        } else {
                            bitmap = mPlayerDisplayConfig.getImage(controlIDList[controlID_index], stateIndexList[stateIndex_index]);
                            resizedBitmap = scaleBitmap(bitmap, imageMaxHeight);
                            mPlayerDisplayConfig.setResizedImage(resizedBitmap, controlIDList[controlID_index], stateIndexList[stateIndex_index]);
                        }
                    }
                }
            }
            // The flag is set even when some slots ended up null, so setMediaController will not
            // run this task again for the same config.
            mPlayerDisplayConfig.setBitmapsReady(true);
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            // Anchoring waits until the images exist. mVideoView is the enclosing view.
            mMediaController.setAnchorView(mVideoView);
            bitmapWorkerRunning = false;
            // A handshake requested while this task was running fires now, on the UI thread.
            if (sendStart) {
                sendStart = false;
                sendStartToController();
            }

        }


    }


    /**
     * Builds the children in z-order: the VideoView first, then the ProgressBar, then the WebView
     * on top, so the HTML player covers the content whenever it is shown. This must run before
     * anything else, since every other method uses these children.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void init(SASPlayerDisplayConfig playerDisplayConfig) {
        mPlayerDisplayConfig = playerDisplayConfig;

        mInternalVideoView = new VideoView(getContext());

        mInternalVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(final MediaPlayer mediaPlayer) {
                // notify the video player that media is over
                logMethodCall("send PLUGIN_MEDIA_END to controller");

                // The media-end event lets the HTML player begin a postroll. executeJS drops it if
                // ads are off or the page is not ready.
                String js = "var event = {type: 'PLUGIN_MEDIA_END',params: {}};" +
                        "sas_adplayer.getController('native').onSasPluginEvent(event);";
                executeJS(js);

                mInternalMediaPlayer = mediaPlayer;

                // The delegate is called now unless a postroll is still expected. That case needs
                // ads on, the page ready, a postroll format id other than -1 and no earlier
                // postroll failure; adBreakEnd then delivers the completion.
                boolean hasPostroll = mCurrentPlayerAdConfig != null && mCurrentPlayerAdConfig.postrollFormatId != -1;
                if (!mAdsEnabled || (mAdPlayerState != AD_PLAYER_READY) || !hasPostroll || mPostrollCallFailed) {
                    if (mDelegateOnCompletionListener != null) {
                        mDelegateOnCompletionListener.onCompletion(mediaPlayer);
                    }
                    setIsPlaying(false);
                }


            }
        });

        mInternalVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {

                // Kept so that setMuted can set the volume. Mute is re-applied because a freshly
                // prepared MediaPlayer plays at full volume.
                mInternalMediaPlayer = mediaPlayer;

                if (mInternalMediaPlayer != null) {
                    setMuted(isMuted());
                }

                // With ads off no handshake will hide the spinner, so it is hidden here.
                if (!mAdsEnabled) {
                    mProgressBar.setVisibility(View.GONE);
                }

                // Adds the prepared bit. If the page is already ready and start() was requested,
                // this fires the start handshake.
                setViewState(mCurrentViewState | STATE_CONTENT_VIDEO_PREPARED);
                SASVideoUtil.Log.d(TAG, "[onPrepared]: ");
                if (mDelegateOnPreparedListener != null) {
                    mDelegateOnPreparedListener.onPrepared(mediaPlayer);
                }

                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(final MediaPlayer mediaPlayer, final int width, final int height) {
                    }
                });
            }
        });

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mInternalVideoView, params);

        // init progress bar
        ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo);

        // The Holo theme wrapper gives the spinner that style whatever the host activity's theme
        // is.
        mProgressBar = new ProgressBar(ctw);
		mProgressBar.setVisibility(View.GONE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        mProgressBar.setLayoutParams(layoutParams);
        addView(mProgressBar, layoutParams);

        // init webview
        mInternalWebView = new WebView(getContext());
        // In debug mode the page cache is cleared so that every load fetches the player again.
        if (SASVideoUtil.debugModeEnabled) {
            mInternalWebView.clearCache(true);
        }
        WebSettings settings = mInternalWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets the ad page start media without a user tap. The call is guarded because this
            // setter exists only from API 17.
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        mInternalWebView.setWebChromeClient(new WebChromeClient());

        this.mWebViewClient = new WebViewClient() {
            @Override
            public void onLoadResource(final WebView view, final String url) {
                SASVideoUtil.Log.d(TAG, "[onLoadResource]: " + url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                SASVideoUtil.Log.d(TAG, "[onPageFinished]: " + (System.currentTimeMillis() - startTime) + "ms " + url);
                super.onPageFinished(view, url);

                // Only loads of the player page count, so about:blank from onDestroy is ignored.
                // Example: two reloads in a row make the count 2; the first to finish leaves 1 and
                // changes nothing, and the second brings it to 0, cancels the timeout and sets the
                // page-ready bit.
                if (url.startsWith(getHTMLPlayerURL())) {
                    mHTMLPlayerReloadPendingCount--;
                    if (mHTMLPlayerReloadPendingCount == 0) {
                        if (mTimeoutTask != null) {
                            SASVideoUtil.Log.d(TAG, "cancel timeout task in latest onPageFinished");
                            mTimeoutTask.cancel();
                        }

                        setViewState(mCurrentViewState | STATE_HTML_PLAYER_READY);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                //If error occurs on ad player url, set AD_PLAYER_UNREACHABLE
                if (failingUrl != null && failingUrl.startsWith(getHTMLPlayerURL())) {
                    mAdPlayerState = AD_PLAYER_UNREACHABLE;
                    fireVideoAdError(new SASAdPlayerError("Ad player url is unreachable"));
                }
            }

            // Every navigation the page asks for, such as an ad click, is opened outside the app.
            // Returning true means the WebView itself never follows it.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Context context = getContext();
                Intent browserIntent = new Intent( Intent.ACTION_VIEW, Uri.parse( url ) );

                if ( mPlayerDisplayConfig.useDefaultBrowser ) {
                    PackageManager pm = context.getPackageManager();
                    try {
                        // Pins the first activity that resolves the intent. An empty result throws
                        // IndexOutOfBoundsException, which leaves the intent implicit.
                        ResolveInfo resolveInfo = pm.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY).get(0);
                        browserIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                    } catch (IndexOutOfBoundsException e) {
                    }

                }
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws.
                if (!(context instanceof Activity)) {
                    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                // The listener is told before the launch, even when no app turns out to handle the
                // URL.
                if (mOnAdOpenedListener != null) {
                    mOnAdOpenedListener.onAdOpened(url);
                }
                try {
                    context.startActivity( browserIntent );
                } catch (ActivityNotFoundException e) {
                    // no installed app opens this link
                }
                return true;
            }
        };

        mInternalWebView.setWebViewClient(mWebViewClient);

        // The page starts hidden so the content video fills the view until an ad break shows the
        // page.
        showHTMLPlayer(false);


        LayoutParams webViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        webViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mInternalWebView, webViewParams);

        // Registered before the first loadUrl, since an injected object appears only in pages
        // loaded after it is added.
        initJsBridge();

        mTimeoutTimer = new Timer();

    }

    /**
     * Time of the latest player load request, used only in log messages.
     */
    long startTime;

    /**
     * Latest bitmap task, kept so that onDestroy can cancel it.
     */
    BitmapWorkerTask task;


    /**
     * Loads the player page with the network id as a query parameter and arms the optional
     * timeout. For example, network 1234 gives the player URL followed by ?nwid=1234, and with no
     * ad config the id sent is -1.
     */
    private void initHTML5Player(boolean supportTimestamp) {
        // Clears both readiness bits. The page bit comes back through onPageFinished and the
        // prepared bit through onPrepared.
        mCurrentViewState = STATE_INIT;
        int networkId = (mCurrentPlayerAdConfig != null) ? mCurrentPlayerAdConfig.networkId : -1;

        String playerUrl = getHTMLPlayerURL() + "?nwid=" + networkId;

        if (supportTimestamp) {
            playerUrl.concat("?" + System.currentTimeMillis());
        }

        // Clamped because the timeout below calls onPageFinished itself, and the real finish may
        // still arrive afterwards and push the count below zero.
        if (mHTMLPlayerReloadPendingCount < 0) {
            mHTMLPlayerReloadPendingCount = 0;
        }
        mHTMLPlayerReloadPendingCount++;


        // The page must call setAdPlayerReady(true) again for this load before executeJS will send
        // anything.
        mAdPlayerState = AD_PLAYER_NOT_READY;

        // Cancels the previous load's timeout so it cannot fake a finish for this newer load.
        if (mTimeoutTask != null) {
            SASVideoUtil.Log.d(TAG, "cancel timeout task in initHTML5Player");

            mTimeoutTask.cancel();
        }

        mInternalWebView.loadUrl(playerUrl);

        startTime = System.currentTimeMillis();

        //If timeout set, create timeout task and schedule it
        if (mAdPlayerLoadingTimeout > 0) {
            // Runs on the Timer thread, so it posts to the WebView. It stops the load and fakes
            // onPageFinished for the player URL so the handshake can go ahead; if the page never
            // reported ready, sendStartToController then reports an init error and plays the
            // content.
            mTimeoutTask = new TimerTask() {
                @Override
                public void run() {
                    SASVideoUtil.Log.d(TAG, "Cancelled ad player (timeout) after: " + (System.currentTimeMillis() - startTime));
                    mInternalWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mInternalWebView.stopLoading();
                            mWebViewClient.onPageFinished(mInternalWebView, getHTMLPlayerURL());
                        }
                    });
                }
            };
            SASVideoUtil.Log.d(TAG, "Schedule timeout task: " + ((long) (mAdPlayerLoadingTimeout * 1000)));

            // The timeout is held in seconds: 2.5 becomes 2500 ms.
            mTimeoutTimer.schedule(mTimeoutTask, (long) (mAdPlayerLoadingTimeout * 1000));
        }

        // Later start() calls reuse this page until one of the triggers listed on the field sets
        // it again.
        mIsHTMLPlayerNeedsReload = false;
    }


    private void initJsBridge() {
        mJsBridge = new JavascriptBridge();
        mInternalWebView.addJavascriptInterface(mJsBridge, JS_BRIDGE_NAME);
    }


    /**
     * Rebuilt on every call from SASVideoUtil's debug and latest flags and the static version
     * strings. It must return the same value for the prefix checks in onPageFinished and
     * onReceivedError to recognise the player page.
     */
    private String getHTMLPlayerURL() {
        return ((SASVideoUtil.debugModeEnabled) ? DEV_BASE_URL : PROD_BASE_URL) + "/diff/templates/js/mobile/video/player/" + ((SASVideoUtil.latestModeEnabled) ? SASVideoView.LATEST_VERSION : SASVideoView.CURRENT_VERSION) + "/android.html";
    }



    private class JavascriptBridge {
        @JavascriptInterface
        public void enterFullscreen() {
            logMethodCall("enterFullscreen");
            if (mFullscreenModeHandler != null) {
                mFullscreenModeHandler.enterFullscreen();
            }
        }

        @JavascriptInterface
        public void exitFullscreen() {
            logMethodCall("exitFullscreen");
            if (mFullscreenModeHandler != null) {
                mFullscreenModeHandler.exitFullscreen();
            }
        }

        @JavascriptInterface
        public boolean isFullscreenAvailable() {
            // The page shows its fullscreen button only when the host has set a handler and the
            // display config enables that control.
            return getFullscreenModeHandler() != null && mPlayerDisplayConfig.isFullscreenCtrlActive(0);
        }


        @JavascriptInterface
        public boolean isLargePlayButtonAvailable() {
            return mPlayerDisplayConfig.isResumeCtrlActive(0);
        }


        @JavascriptInterface
        public void pauseMainPlayer() {
            // Locks on the view, the same monitor that start() and pause() use, only while
            // scheduling. The pause itself runs later on the UI thread.
            synchronized (SASVideoView.this) {
                logMethodCall("pauseMainPlayer");
                post(new Runnable() {
                    @Override
                    public void run() {
                        pauseNativePlayer();
                    }
                });
            }
        }

        @JavascriptInterface
        public void resumeMainPlayer() {

            synchronized (SASVideoView.this) {
                logMethodCall("resumeMainPlayer");

                post(new Runnable() {
                    @Override
                    public void run() {
                        // Hands control back to the content: restores the controller, hides the
                        // page and clears the ad flag before starting the video, so later start
                        // and pause calls go to the VideoView.
                        if (mMediaController != null) {
                            mMediaController.setVisibility(View.VISIBLE);
                        }
                        if (mDisplayProgressBar) {
                            mProgressBar.setVisibility(View.GONE);
                        }
                        showHTMLPlayer(false);
                        mAdSequenceInProgress = false;

                        startNativePlayer();
                    }
                });

            }
        }

        @JavascriptInterface
        public void setIsPlaying(boolean isPlaying) {
            logMethodCall("setIsPlaying --- ");

            // Runs on the bridge thread and only updates the flag, without posting.
            SASVideoView.this.setIsPlaying(isPlaying);
        }

        @JavascriptInterface
        public void adError(String breakType, String insertionId, int errorCode) {
            logMethodCall("adError --- breakType:" + breakType + " insertionID:" + insertionId + " vastErrorCode:" + errorCode);
            // VAST errors from the page become SASVASTAdError objects carrying the break type,
            // insertion id and code.
            fireVideoAdError(new SASVASTAdError(breakType, insertionId, errorCode, "VAST ad error"));
        }


        @JavascriptInterface
        public void forceHTMLPlay() {
            logMethodCall("forceHTMLPlay --- ");
            executeJS("player.forcePlay();");

        }


        @JavascriptInterface
        public void adBreakStart(String adBreak) {
            logMethodCall("adBreakStart --- breakType:" + adBreak);
            fireVideoAdEvent(new SASAdEvent(SASAdEvent.EVENT_TYPE_SEQUENCE_STARTED, adBreak, -1));
        }

        @JavascriptInterface
        public void adBreakEnd(String adBreak) {
            logMethodCall("adBreakEnd --- breakType:" + adBreak);
            fireVideoAdEvent(new SASAdEvent(SASAdEvent.EVENT_TYPE_SEQUENCE_COMPLETED, adBreak, -1));
            // A finished postroll is the real end of playback. It delivers the completion that
            // onCompletion held back and returns routing to the native player.
            boolean hasPostroll = SASAdEvent.SEQUENCE_TYPE_POSTROLL.equals(adBreak);
            if (hasPostroll) {
                if (mDelegateOnCompletionListener != null) {
                    mDelegateOnCompletionListener.onCompletion(mInternalMediaPlayer);
                }
                setIsPlaying(false);
                mAdSequenceInProgress = false;

            }
        }


        @JavascriptInterface
        public void adBreakError(String adBreak) {
            logMethodCall("adBreakError --- breakType:" + adBreak);
            boolean hasPostroll = SASAdEvent.SEQUENCE_TYPE_POSTROLL.equals(adBreak);

            // Marks the postroll as failed, so onCompletion no longer holds back the delegate for
            // the rest of this video; setVideoURI clears the mark.
            if (hasPostroll) {
                mPostrollCallFailed = true;
            }
            fireVideoAdError(new SASAdBreakError(adBreak, "VAST ad break error"));
        }


        @JavascriptInterface
        public int getAdPosition() {
            logMethodCall("getAdPosition");
            return 0;
        }

        @JavascriptInterface
        public int getDuration() {
            // Converts milliseconds to whole seconds, truncating: 95,500 ms becomes 95. Before
            // prepare the VideoView reports -1, and -1/1000 is 0.
            int res = SASVideoView.this.getDuration() / 1000;
            logMethodCall("getDuration:" + res);
            return res;
        }

        @JavascriptInterface
        public int getPosition() {
            return SASVideoView.this.getCurrentPosition() / 1000;
        }

        @JavascriptInterface
        public int getHeight() {
            logMethodCall("getHeight");
            return SASVideoView.this.getHeight();
        }

        @JavascriptInterface
        public int getWidth() {
            logMethodCall("getWidth");
            return SASVideoView.this.getWidth();
        }


        @JavascriptInterface
        public String getPlayerDisplayConfig() {
            // The page reads the full display config as JSON through this call.
            return mPlayerDisplayConfig.toJSONString();
        }


        @JavascriptInterface
        public void sleep(int duration_ms) {
            try {
                // Blocks the WebView bridge thread, so the calling script waits for the whole
                // duration; an interrupt just ends the wait early.
                Thread.sleep(duration_ms);
            } catch (InterruptedException e) {

            }
        }

        @JavascriptInterface
        public void setAdPlayerReady(boolean status) {
            // Only true sets READY; false goes back to NOT_READY, and executeJS stops sending
            // until the page reports true again.
            if (status) mAdPlayerState = AD_PLAYER_READY;
            else mAdPlayerState = AD_PLAYER_NOT_READY;
        }

        @JavascriptInterface
        public void loadInStreamAd(final String itemUUID, final int duration, final int playedSeconds, final String vastUrl, final boolean playOnceLoaded, final int[] socialOverlayZoneArray, final String inStreamAdParametersJson) {
            logMethodCall("loadInStreamAd(" + itemUUID + "," + duration + ")");

            // Forwarded to the outer method, which does its view work on the UI thread.
            SASVideoView.this.loadInStreamAd(itemUUID, duration, playedSeconds, vastUrl, playOnceLoaded, socialOverlayZoneArray, inStreamAdParametersJson);
        }

    }


    /**
     * Utility method that will inject Javascript in the UI thread
     *
     * @param pJsCode Javascript code
     */
    private void executeJS(final String pJsCode) {
        // Commands are dropped without notice unless ads are on and the page has declared itself
        // ready, so anything sent earlier is lost. Posting keeps loadUrl on the UI thread even
        // when the call comes from the bridge thread, and keeps calls in order.
        if (mInternalWebView != null && pJsCode != null && mAdsEnabled && mAdPlayerState == AD_PLAYER_READY) {

            SASVideoUtil.Log.d(TAG, "[executeJS]: " + pJsCode);

            // When HTML5 player is ready and accessible, directly execute the JS.
            post(new Runnable() {
                @Override
                public void run() {
                    mInternalWebView.loadUrl("javascript:" + pJsCode);
                }
            });
        }
    }

    private void setIsPlaying(final boolean isPlaying) {
        SASVideoUtil.Log.d(TAG, "setIsPlaying(" + isPlaying + ")");

        this.mIsPlaying = isPlaying;
    }


    /**
     * The listener runs on the caller's thread, which for bridge events is the WebView background
     * thread.
     */
    private void fireVideoAdEvent(SASAdEvent videoAdEvent) {
        if (mOnAdEventListener != null) {
            mOnAdEventListener.onAdEvent(videoAdEvent);
        }
    }

    protected void fireVideoAdError(SASAdError videoAdError) {
        if (mOnAdErrorListener != null) {
            mOnAdErrorListener.onAdError(videoAdError);
        }
    }


    /**
     * This method is called when InStream is preloading
     */
    private void loadInStreamAd(final String itemUUID, final int duration, final int playedSeconds, final String vastUrl, final boolean playOnceLoaded, final int[] socialOverlayZoneArray, final String inStreamAdParametersJson) {

        // Pushes the current mute state to the media player; the page receives it in the call
        // below.
        setMuted(isMuted());
        post(new Runnable() {
            @Override
            public void run() {
                if (mMediaController != null) {
                    mMediaController.setVisibility(View.INVISIBLE);
                }
                showHTMLPlayer(true);

                boolean isPlaying = getIsPlaying();
                // String and numeric arguments are all wrapped in single quotes, so 30 seconds is
                // sent as '30'. The parameters JSON is inserted as a raw object literal, and
                // socialOverlayZoneArray and playOnceLoaded are not passed on.
                String js = "loadInStreamAd('" + itemUUID + "','" + duration + "','" + playedSeconds + "','" + vastUrl + "'," + isPlaying + "," + isMuted() + "," + inStreamAdParametersJson + ");";

                executeJS(js);

                // From here on start, pause and stop are sent to the page's player until
                // resumeMainPlayer or stopPlayback clears the flag.
                if (!mAdSequenceInProgress) {
                    mAdSequenceInProgress = true;
                }
            }
        });
    }

    /**
     * Fires the handshake at once if both readiness bits are already set; otherwise setViewState
     * fires it when the last bit arrives. In either case a running bitmap task postpones it to
     * onPostExecute.
     */
    private void setTargetViewState(int state) {
        mTargetViewState = state;

        if (mTargetViewState == STATE_STARTED && mCurrentViewState == (STATE_HTML_PLAYER_READY | STATE_CONTENT_VIDEO_PREPARED)) {
            if (bitmapWorkerRunning) {
                sendStart = true;
            } else {
                sendStart = false;
                sendStartToController();
            }
        }
    }

    private void setViewState(int state) {
        // Only a real change can trigger, so adding a bit that is already set never sends a second
        // start.
        if (mCurrentViewState != state) {
            mCurrentViewState = state;
            if (mTargetViewState == STATE_STARTED && mCurrentViewState == (STATE_HTML_PLAYER_READY | STATE_CONTENT_VIDEO_PREPARED)) {
                if (bitmapWorkerRunning) {
                    sendStart = true;
                } else {
                    sendStart = false;
                    sendStartToController();
                }
            }
        }

    }


    /**
     * Log method calls
     *
     * @param pMethodDesc method description
     */
    private void logMethodCall(String pMethodDesc) {
        SASVideoUtil.Log.d(TAG, "[SAS AD PLAYER BRIDGE]: " + pMethodDesc);
    }


    /**
     * Either gives up on ads and plays the content, or sends the page its configuration,
     * registration, media-begin event and styling.
     */
    private void sendStartToController() {
        // Register the native player with the ad player and send it the display settings
        mCallToJSControllerDone = true;
        logMethodCall("sendStartToController:" + (System.currentTimeMillis() - startTime) + "ms");

        final SASPlayerAdConfig playerAdConfig;
        // Test mode replaces the caller's config with a fixed test config, for every view, since
        // the flag is static.
        if (sIsAdTestModeEnabled) {
            playerAdConfig = SASPlayerAdConfig.TEST_MODE_PLAYER_AD_CONFIG;
        } else {
            playerAdConfig = mCurrentPlayerAdConfig;
        }
        final int networkId = (playerAdConfig != null) ? playerAdConfig.networkId : -1;
        // With no config or no ready page, ads are skipped: the spinner is hidden and the content
        // starts. The error is fired only for NOT_READY, because UNREACHABLE was already reported
        // in onReceivedError.
        if (playerAdConfig == null || mAdPlayerState != AD_PLAYER_READY) {
            mProgressBar.setVisibility(View.GONE);
            if (mAdPlayerState == AD_PLAYER_NOT_READY) {
                fireVideoAdError(new SASAdPlayerError("Ad player could not initialize properly"));
            }
            startNativePlayer();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    // JSONObject.quote escapes each label, so any text produces valid JSON. If
                    // parsing still fails, jsonObject stays null and null is passed on.
                    String labelConfigJSON = "{\"labels\":{\"lbl_countdown_break_preroll\":{\"EN\":" + JSONObject.quote(mPlayerDisplayConfig.prerollMessageLabel) + "},\"lbl_countdown_break_midroll\":{\n\"EN\":" + JSONObject.quote(mPlayerDisplayConfig.midrollMessageLabel) + "},\"lbl_countdown_break_postroll\":{\"EN\":" + JSONObject.quote(mPlayerDisplayConfig.postrollMessageLabel) + "}}}";
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(labelConfigJSON);
                    }
                    catch (JSONException e) {
                    }
                    String js = "sas_adplayer.loadConfig(" + playerAdConfig.getExtraConfigJSON(jsonObject) + ");";

                    // registerPlayer receives the exposed bridge object. PLUGIN_MEDIA_BEGIN then
                    // tells the page that content is starting, so it can run a preroll.
                    js += "var adConfig = " + playerAdConfig.getCallConfigJSON(null) + ";" +
                            "sas_adplayer.registerPlayer(sasNativePlayer,adConfig);" +
                            "var event = {type: 'PLUGIN_MEDIA_BEGIN',params: {}};" +
                            "sas_adplayer.getController('native').onSasPluginEvent(event);";

                    executeJS(js);


                    // Control indexes 0 to 4 are read in the state-0 slot and named by these
                    // locals. Each image is sent as base64 PNG with its pixel width and height.
                    Bitmap pauseCtrl_normal_bitmap = mPlayerDisplayConfig.getImage(3, 0);
                    Bitmap playCtrl_normal_bitmap = mPlayerDisplayConfig.getImage(4, 0);
                    Bitmap resumeCtrl_normal_bitmap = mPlayerDisplayConfig.getImage(2, 0);
                    Bitmap fullscreenCtrl_normal_bitmap = mPlayerDisplayConfig.getImage(0, 0);
                    Bitmap exitfullscreenCtrl_normal_bitmap = mPlayerDisplayConfig.getImage(1, 0);


                    Typeface buttonTextTypeface = mPlayerDisplayConfig.getTextFont(2);
                    Typeface infoTextTypeface = mPlayerDisplayConfig.getTextFont(5);
                    Typeface skipTextTypeface = mPlayerDisplayConfig.getTextFont(6);

                    String jsString = "";
                    jsString += "setPlayerButtonImageData('largePlay','" + getBase64StringFromBitmap(resumeCtrl_normal_bitmap) + "', " + resumeCtrl_normal_bitmap.getWidth() + ", " + resumeCtrl_normal_bitmap.getHeight() + ");";

                    jsString += "setPlayerButtonImageData('play','" + getBase64StringFromBitmap(playCtrl_normal_bitmap) + "', " + playCtrl_normal_bitmap.getWidth() + ", " + playCtrl_normal_bitmap.getHeight() + ");";

                    jsString += "setPlayerButtonImageData('pause','" + getBase64StringFromBitmap(pauseCtrl_normal_bitmap) + "', " + pauseCtrl_normal_bitmap.getWidth() + ", " + pauseCtrl_normal_bitmap.getHeight() + ");";

                    jsString += "setPlayerButtonImageData('enterFullscreen','" + getBase64StringFromBitmap(fullscreenCtrl_normal_bitmap) + "', " + fullscreenCtrl_normal_bitmap.getWidth() + ", " + fullscreenCtrl_normal_bitmap.getHeight() + ");";

                    jsString += "setPlayerButtonImageData('exitFullscreen','" + getBase64StringFromBitmap(exitfullscreenCtrl_normal_bitmap) + "', " + exitfullscreenCtrl_normal_bitmap.getWidth() + ", " + exitfullscreenCtrl_normal_bitmap.getHeight() + ");";


                    // Seek bar colours are sent as CSS rgba() strings, and the position as 1 for
                    // top and 0 for anything else.
                    jsString += "setSBColors('" + getRGBAStringFromInt(mPlayerDisplayConfig.getSBBufferedColor(0)) +
                            "', '" + getRGBAStringFromInt(mPlayerDisplayConfig.getSBPlayedColor(0)) + "');";
                    jsString += "setSBHeight(" + mPlayerDisplayConfig.getSBHeight(0) + ");";
                    jsString += "setSBPosition(" + ((mPlayerDisplayConfig.getSBPosition(0) == SASPlayerDisplayConfig.SB_POSITION_TOP) ? 1 : 0) + ");";
                    // Three shades of one colour, each channel lowered by 0, 64 and 127 and
                    // floored at 0. A red channel of 200 gives 200, 136 and 73.
                    jsString += "setSpinnerColor('" + getRGBStringFromInt(mPlayerDisplayConfig.getSpinnerColor(0), 0) + "', '" + getRGBStringFromInt(mPlayerDisplayConfig.getSpinnerColor(0), 64) + "','" + getRGBStringFromInt(mPlayerDisplayConfig.getSpinnerColor(0), 127) + "');";
                    // The padding value is the image height configured for control index 5.
                    jsString += "setPadding(" + mPlayerDisplayConfig.getImageHeight(5, 0) + ");";
                    // Text style indexes 2, 5 and 6 feed the panel, info and skip controls. Each
                    // is sent as background, border, alignment, bold, font family, size, italic
                    // and text colour.
                    jsString += "setCtrl('panel', '" + getRGBAStringFromInt(mPlayerDisplayConfig.getBgColor(0)) +
                            "', '" + getRGBAStringFromInt(mPlayerDisplayConfig.getBorderColor(0)) +
                            "', '" + getAlignmentStringFromInt(mPlayerDisplayConfig.getTextAlignment(2)) +
                            "', " + buttonTextTypeface.isBold() + ", '" + getFontName(buttonTextTypeface) + "', " +
                            mPlayerDisplayConfig.getTextSize(2) + "," + buttonTextTypeface.isItalic() + ", '" + getRGBAStringFromInt(mPlayerDisplayConfig.getTextColor(2)) + "');";

                    jsString += "setCtrl('info', '" + getRGBAStringFromInt(mPlayerDisplayConfig.getBgColor(5)) +
                            "', '" + getRGBAStringFromInt(mPlayerDisplayConfig.getBorderColor(5)) +
                            "', '" + getAlignmentStringFromInt(mPlayerDisplayConfig.getTextAlignment(5)) +
                            "', " + infoTextTypeface.isBold() + ", '" + getFontName(infoTextTypeface) + "', " +
                            mPlayerDisplayConfig.getTextSize(5) + "," + infoTextTypeface.isItalic() + ", '" + getRGBAStringFromInt(mPlayerDisplayConfig.getTextColor(5)) + "');";


                    jsString += "setCtrl('skip', '" + getRGBAStringFromInt(mPlayerDisplayConfig.getBgColor(6)) +
                            "', '" + getRGBAStringFromInt(mPlayerDisplayConfig.getBorderColor(6)) +
                            "', '" + getAlignmentStringFromInt(mPlayerDisplayConfig.getTextAlignment(6)) +
                            "', " + skipTextTypeface.isBold() + ", '" + getFontName(skipTextTypeface) + "', " +
                            mPlayerDisplayConfig.getTextSize(6) + "," + skipTextTypeface.isItalic()
                            + ", '" + getRGBAStringFromInt(mPlayerDisplayConfig.getTextColor(6)) + "');";


                    // Sent as a second command after the config. Both are posted to the same
                    // queue, so the page registers the player before it is styled.
                    executeJS(jsString);

                }
            });
        }

    }

    private String getBase64StringFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect on it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        // Base64.DEFAULT breaks lines every 76 characters. Removing all whitespace keeps the data
        // on one line inside a single-quoted JS literal.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT).replaceAll("\\s", "");
    }

    /**
     * Compares against the system families in the same style, so Typeface.create(SERIF, BOLD)
     * gives "serif". Any other face, custom fonts included, falls back to "Roboto".
     */
    private String getFontName(Typeface typeface) {
        String fontName = "Roboto";
        int style = typeface.getStyle();

        if (typeface.equals(Typeface.create(Typeface.MONOSPACE, style))) {
            fontName = "monospace";

        } else if (typeface.equals(Typeface.create(Typeface.SANS_SERIF, style))) {

            fontName = "sans-serif";
        } else if (typeface.equals(Typeface.create(Typeface.SERIF, style))) {

            fontName = "serif";
        }
        return fontName;
    }

    private String getRGBAStringFromInt(int color) {

        // Alpha is mapped as (a + 1) / 256 and rounded to two places: 255 gives 1.0, 127 gives 0.5
        // and 0 gives 0.0.
        return "rgba(" + Color.red(color) + ", " + Color.green(color) + ", " + Color.blue(color) + ", " + new BigDecimal(Float.toString(((float) Color.alpha(color) + 1) / 256)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + ")";

    }

    private String getRGBStringFromInt(int color, int reduction) {
        int newRed = Math.max(0, Color.red(color) - reduction);
        int newGreen = Math.max(0, Color.green(color) - reduction);
        int newBlue = Math.max(0, Color.blue(color) - reduction);
        return newRed + ", " + newGreen + ", " + newBlue;
    }

    private String getAlignmentStringFromInt(int alignment) {
        // Any value other than right or left, including unknown ones, gives "center".
        return (alignment == SASPlayerDisplayConfig.ALIGN_RIGHT) ? "right" : (alignment == SASPlayerDisplayConfig.ALIGN_LEFT) ? "left" : "center";
    }

    private void pauseNativePlayer() {
        mInternalVideoView.pause();
        // The event keeps the page's view of the content state in step; executeJS drops it when
        // ads are off or the page is not ready.
        String js = "var event = {type: 'PLUGIN_MAIN_PLAYER_PAUSE',params: {}};" +
                "sas_adplayer.getController('native').onSasPluginEvent(event);";

        executeJS(js);
    }

    private void startNativePlayer() {
        mInternalVideoView.start();

        String js = "var event = {type: 'PLUGIN_MAIN_PLAYER_PLAY',params: {}};" +
                "sas_adplayer.getController('native').onSasPluginEvent(event);";

        executeJS(js);
    }


    /**
     * When shown, the page covers the view and the video's width drops to 0. When hidden, the
     * WebView is INVISIBLE, still laid out and alive, and the video fills the width again.
     */
    private void showHTMLPlayer(boolean visible) {
        if (visible) {
            mInternalWebView.setVisibility(View.VISIBLE);
            mInternalVideoView.getLayoutParams().width = 0;
            mInternalVideoView.requestLayout();
        } else {
            mInternalWebView.setVisibility(View.INVISIBLE);
            mInternalVideoView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            mInternalVideoView.requestLayout();
        }
    }


    /**
     * The XML constructors use a default display config; the third constructor lets code pass its
     * own.
     */
    public SASVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(new SASPlayerDisplayConfig());
    }

    public SASVideoView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        init(new SASPlayerDisplayConfig());
    }

    public SASVideoView(Context context, SASPlayerDisplayConfig playerDisplayConfig) {
        super(context);
        init(playerDisplayConfig);
    }


    /**
     * Sets whether or not the ads (video and non-video) should be requested for each playback.
     * When ads are disabled, the player displays "content" video only.
     *
     * @param adsEnabled a <code>boolean</code> that indicates whether or not the video ads should be enabled
     */
    public void setAdsEnabled(boolean adsEnabled) {
        // Only a change from off to on forces a reload, because executeJS sent nothing while ads
        // were off and the page state may be stale.
        if (!mAdsEnabled && adsEnabled) {
            mIsHTMLPlayerNeedsReload = true;
        }
        this.mAdsEnabled = adsEnabled;
    }

    /**
     * Returns a <code>boolean</code> that indicates whether or not the video ads (video and non-video) are enabled.
     *
     * @return a <code>boolean</code> that indicates whether or not the video ads (video and non-video) are enabled.
     */
    public boolean isAdsEnabled() {
        return this.mAdsEnabled;
    }

    /**
     * Set whether or not to display the progress bar when loading media. By default, the progress bar is shown.
     *
     * @param displayProgressBar a <code>boolean</code> that indicates whether or not to display the progress bar when loading media.
     */
    public void setDisplayProgressBar(boolean displayProgressBar) {
        this.mDisplayProgressBar = displayProgressBar;
    }

    /**
     * Returns a <code>boolean</code> that indicates whether or not to display the progress bar when loading media.
     *
     * @return a <code>boolean</code> that indicates whether or not to display the progress bar when loading media.
     */
    public boolean isDisplayProgressBar() {
        return mDisplayProgressBar;
    }

    public void setPlayerDisplayConfig(SASPlayerDisplayConfig playerDisplayConfig) {
        this.mPlayerDisplayConfig = playerDisplayConfig;
        // The page receives display settings only during the handshake, so a new config needs a
        // fresh player load.
        mIsHTMLPlayerNeedsReload = true;
        if (mProgressBar != null) {
            // mutate() stops the tint from spreading to other spinners that share the drawable.
            // The spinner colour is read from slot 1.
            mProgressBar.getIndeterminateDrawable().mutate().setColorFilter(mPlayerDisplayConfig.getSpinnerColor(1), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Explicitly sets the data source as a content_url to use.
     *
     * @param path             The content_url of the video.
     * @param playerAdConfig the ad placement (<code>SASPlayerAdConfig</code>) to request ads for during this playback
     */
    public void setVideoPath(String path, SASPlayerAdConfig playerAdConfig) {
        setVideoURI(Uri.parse(path), playerAdConfig);
    }

    /**
     * Explicitly sets the data source (URI) to use. Call this method instead of setVideoURI only if you want to determine
     * media from adConfig, if you're compliant with video and non-video ads.
     *
     * @param uri The content_url of the video.
     */
    public void setVideoURI(Uri uri, SASPlayerAdConfig playerAdConfig) {

        // Ends the current playback and hides the page before the new source is set; the JS reset
        // runs only if the page is ready.
        stopPlayback();
        executeJS("player.hidePlayer();sdkPlayerControls.resetProgressBar();");
        showHTMLPlayer(false);
        mInternalVideoView.setVideoURI(uri);
        // The network id is part of the player URL, so a change forces a reload. A null new config
        // keeps the current page.
        if (playerAdConfig != null && mCurrentPlayerAdConfig != null && mCurrentPlayerAdConfig.networkId != playerAdConfig.networkId) {
            mIsHTMLPlayerNeedsReload = true;
        }
        mCurrentPlayerAdConfig = playerAdConfig;

        if (mMediaController != null) {
            mMediaController.setMediaPlayer(this);
        }

        // Clearing both flags sends the next start() through the full ad handshake again.
        mCallToJSControllerDone = false;
        mPostrollCallFailed = false;
    }


    /**
     * Sets the MediaController to used to control the VideoView.
     *
     * @param mediaController The controller to be used.
     */
    public void setMediaController(MediaController mediaController) {
        this.mMediaController = mediaController;
        mInternalVideoView.setMediaController(mediaController);

        // A null controller only detaches it from the VideoView.
        if (mediaController != null) {
            if (mPlayerDisplayConfig == null) {
                mPlayerDisplayConfig = new SASPlayerDisplayConfig();
            }

            if (mediaController instanceof SASMediaController) {
                ((SASMediaController) mediaController).setPlayerDisplayConfig(mPlayerDisplayConfig);
            }


            // Images prepared once are reused. Otherwise the task resizes them, and
            // bitmapWorkerRunning holds back the handshake until they are ready.
            if (mPlayerDisplayConfig.areBitmapsReady()) {
                mediaController.setAnchorView(this);
            } else {
                bitmapWorkerRunning = true;


                task = new BitmapWorkerTask(this);
                task.execute();
            }
        }
    }

    /**
     * Sets whether the player should be muted or not.
     *
     * @param mute true should mute the player, false should unmute it.
     */
    public void setMuted(boolean mute) {
        // The flag is stored even before prepare; onPrepared applies it once a media player
        // exists.
        this.mIsMuted = mute;
        if (mInternalMediaPlayer != null) {
            float volume = (mIsMuted) ? 0f : 1f;
            try {
                mInternalMediaPlayer.setVolume(volume, volume);
            } catch (Exception e) {

            }
        }
        // The typeof guard keeps the call harmless if the page has not defined player yet.
        executeJS("if (typeof player != 'undefined') player.setMuted(" + mute + ");");
    }

    /**
     * Returns a <code>boolean</code> that indicates whether or not the player is muted or not.
     *
     * @return a <code>boolean</code> that indicates whether or not the player is muted or not.
     */
    public boolean isMuted() {
        return mIsMuted;
    }

    public void setFullscreenState(boolean isFullscreen) {

        if (mMediaController != null && mMediaController instanceof SASMediaController) {
            ((SASMediaController) mMediaController).setFullscreenState(isFullscreen);
        }

        // If the controls script is not loaded yet, the state is stored in a page global instead.
        String script = "if (typeof sdkPlayerControls == 'undefined') fullScreenState = " + isFullscreen + "; else sdkPlayerControls.onFullscreenStateChangeEvent(" + isFullscreen + ");";
        executeJS(script);
    }

    public double getAdPlayerLoadingTimeout() {
        return mAdPlayerLoadingTimeout;
    }

    /**
     * Set the ad player loading timeout value, in seconds. Set it to any value lower than or equal to 0 to ignore this setting.
     * You can use this setting to avoid blocking the user experience when the ad player is unable to load properly.
     *
     * @param adPlayerLoadingTimeout the timeout value in second.
     */
    public void setAdPlayerLoadingTimeout(double adPlayerLoadingTimeout) {
        this.mAdPlayerLoadingTimeout = adPlayerLoadingTimeout;
    }

    public void setFullscreenModeHandler(FullscreenModeHandler fullscreenModeHandler) {
        this.mFullscreenModeHandler = fullscreenModeHandler;
        // Refreshes the controller's fullscreen button, since whether a handler is set affects it.
        if (mMediaController != null && mMediaController instanceof SASMediaController) {
            ((SASMediaController) mMediaController).updateFullscreenButton();
        }
    }

    /**
     * Returns the <code>FullscreenModeHandler</code> object used to notify a fullscreen mode change.
     *
     * @return the <code>FullscreenModeHandler</code> object used to notify a fullscreen mode change.
     */
    public FullscreenModeHandler getFullscreenModeHandler() {
        return mFullscreenModeHandler;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener delegateOnInfoListener) {
        // Below API 17 the listener is dropped without notice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mInternalVideoView.setOnInfoListener(delegateOnInfoListener);
        }

    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener delegateOnErrorListener) {
        // Unlike the prepared and completion listeners, this one goes straight to the VideoView.
        mInternalVideoView.setOnErrorListener(delegateOnErrorListener);
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener delegateOnPreparedListener) {
        this.mDelegateOnPreparedListener = delegateOnPreparedListener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener delegateOnCompletionListener) {
        this.mDelegateOnCompletionListener = delegateOnCompletionListener;
    }

    /**
     * The three branches are: an ad is running, so the page player resumes; the handshake is done
     * or ads are off, so the content plays; or the player is loaded if needed and the handshake is
     * requested. Calling start() while already playing does nothing.
     */
    public synchronized void start() {
        if (!getIsPlaying()) {
            setIsPlaying(true);

            if (mAdSequenceInProgress) {
                executeJS("player.play();");
            } else if ((mCallToJSControllerDone || !isAdsEnabled())) {
                // First start with ads off: the spinner shows until onPrepared hides it.
                if (!mCallToJSControllerDone) {
                    mCallToJSControllerDone = true;
                    if (mDisplayProgressBar) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }

                startNativePlayer();
            } else {
                if (mDisplayProgressBar) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                if (mIsHTMLPlayerNeedsReload) {
                    initHTML5Player(false);
                }
                setTargetViewState(STATE_STARTED);
            }
        }
    }

    private boolean getIsPlaying() {
        return mIsPlaying;
    }


    /**
     * Sends the pause to whichever side owns playback; calling it when not playing does nothing.
     */
    public synchronized void pause() {
        if (getIsPlaying()) {
			setIsPlaying(false);
            if (mAdSequenceInProgress) {
                executeJS("player.pause();");
            } else {
                pauseNativePlayer();
            }
        }
    }

    /**
     * Stops a running ad through the page, clears the ad flag and stops the content. Flags from
     * the handshake are kept until setVideoURI.
     */
    public void stopPlayback() {
		setIsPlaying(false);
        if (mAdSequenceInProgress) {
            executeJS("player.stop();");
        }
        mAdSequenceInProgress = false;
        mInternalVideoView.stopPlayback();
    }


    public void seekTo(int offset) {
        mInternalVideoView.seekTo(offset);

    }

    /**
     * True only when playback was requested and either an ad sequence is running or the VideoView
     * is actually playing.
     */
    public boolean isPlaying() {
        return getIsPlaying() && (mAdSequenceInProgress || mInternalVideoView.isPlaying());
    }

    /**
     * Follows the branches of start() but acts only when pausedByApp is set, so playback the user
     * paused stays paused. The WebView is resumed whenever playback is not running.
     */
    public void onResume() {
        // Call here onResume on threadded components.
        if (!getIsPlaying()) {


            if (pausedByApp) {
            setIsPlaying(true);
            }

            if (mAdSequenceInProgress) {
                if (pausedByApp) {

                    pausedByApp = false;
                    executeJS("player.play();");
                }
            } else if ((mCallToJSControllerDone || !isAdsEnabled())) {
                if (!mCallToJSControllerDone) {
                    mCallToJSControllerDone = true;
                    if (mDisplayProgressBar) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
                if (pausedByApp) {
                    startNativePlayer();
                    pausedByApp = false;
                }
            } else if (pausedByApp) {
                pausedByApp = false;

                if (mDisplayProgressBar) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                if (mIsHTMLPlayerNeedsReload) {
                    initHTML5Player(false);
                }
                setTargetViewState(STATE_STARTED);


            }

            mInternalWebView.onResume();

        }
    }

    /**
     * Records that the app caused this pause. The WebView is paused only in the content branch, so
     * a running ad page keeps its timers.
     */
    public void onPause() {
        // Call here onPause on threadded components.
        if (getIsPlaying()) {
            setIsPlaying(false);
			pausedByApp = true;
            if (mAdSequenceInProgress) {
                executeJS("player.pause();");
            } else {
                pauseNativePlayer();
                // pause any other threadded component from here.
                mInternalWebView.onPause();
            }
        }
    }

    /**
     * Shows a blank page, stops the content, cancels the bitmap task and the timer. Call it last:
     * a later initHTML5Player with a timeout would schedule on a cancelled Timer, which throws.
     */
    public void onDestroy() {
        // Call here onDestroy for threadded components.
        mInternalWebView.clearView();
        mInternalWebView.loadUrl("about:blank");
        mInternalVideoView.stopPlayback();
        if (task != null) {
            task.cancel(true);
        }
        // A cancelled Timer ends its thread once pending tasks finish; it cannot be restarted.
        mTimeoutTimer.cancel();

    }


    /**
     * Milliseconds from the VideoView; the bridge converts them to seconds for the page.
     */
    public int getDuration() {
        return mInternalVideoView.getDuration();
    }

    public int getCurrentPosition() {
        return mInternalVideoView.getCurrentPosition();
    }

    public boolean canPause() {
        return mInternalVideoView.canPause();
    }

    public boolean canSeekBackward() {
        return mInternalVideoView.canSeekBackward();
    }

    public boolean canSeekForward() {
        return mInternalVideoView.canSeekForward();
    }

    public int getBufferPercentage() {
        return mInternalVideoView.getBufferPercentage();
    }

    @Override
    public int getAudioSessionId() {
        // The VideoView exposes this only from API 18; older devices get 0.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return mInternalVideoView.getAudioSessionId();
        }
        return 0;
    }

    /**
     * Sets the interface to be called when a video ad event is caught.
     *
     * @param onAdEventListener the interface to be called.
     * @see OnAdEventListener
     */
    public void setOnAdEventListener(OnAdEventListener onAdEventListener) {
        this.mOnAdEventListener = onAdEventListener;
    }

    /**
     * Sets the interface to be called when a video ad error is received.
     *
     * @param onAdErrorListener the interface to be called.
     * @see OnAdErrorListener
     */
    public void setOnAdErrorListener(OnAdErrorListener onAdErrorListener) {
        this.mOnAdErrorListener = onAdErrorListener;
    }

    /**
     * Sets the interface to be called when an ad is opened.
     *
     * @param pOnAdOpenedListener the interface to be called.
     * @see OnAdOpenedListener
     */
    public void setOnAdOpenedListener(OnAdOpenedListener pOnAdOpenedListener) {
        this.mOnAdOpenedListener = pOnAdOpenedListener;
    }

    /**
     * Returns the <code>OnAdOpenedListener</code> object that defines the interface to be called when an ad is opened by the user.
     *
     * @return the <code>OnAdOpenedListener</code> object that defines the interface to be called when an ad is opened by the user.
     */
    public OnAdOpenedListener getOnAdOpenedListener() {
        return this.mOnAdOpenedListener;
    }

    /**
     * Returns the <code>OnAdEventListener</code> object that defines the interface to be called when a video ad event is caught.
     *
     * @return the <code>OnAdEventListener</code> object that defines the interface to be called when a video ad event is caught.
     */
    public OnAdEventListener getOnAdEventListener() {
        return this.mOnAdEventListener;
    }

    /**
     * Returns the <code>OnAdErrorListener</code> object that defines the interface to be called when a video ad error is received.
     *
     * @return the <code>OnAdErrorListener</code> object that defines the interface to be called when a video ad error is received.
     */
    public OnAdErrorListener getOnAdErrorListener() {
        return mOnAdErrorListener;
    }

    /**
     * Returns the <code>VideoView</code> associated with this native video view.
     *
     * @return the <code>VideoView</code> associated with this native video view.
     */
    public VideoView getInternalVideoView() {
        return mInternalVideoView;
    }

    /**
     * Enable or disable video ad test mode. Should be used only for development purpose.
     * Enabling this mode will override other ad request type parameters.
     *
     * @param pEnable set true to enable test mode, false otherwise.
     */
    public static void setAdTestModeEnabled(boolean pEnable) {

        // Static, so it affects every instance. It is read at each start handshake.
        sIsAdTestModeEnabled = pEnable;
    }

    /**
     * Returns whether or not player ad test mode is currently enabled
     *
     * @return true if a player ad test mode is currently enabled, false otherwise.
     */
    public static boolean isAdTestModeEnabled() {
        return sIsAdTestModeEnabled;
    }


    /**
     * Interface definition for a callback to be invoked when a video ad event is caught.
     */
    public interface OnAdEventListener {
        /**
         * Ad break events come from bridge calls, so this runs on the WebView background thread.
         */
        void onAdEvent(SASAdEvent pAdEvent);
    }

    /**
     * Interface definition for a callback to be invoked when a video ad error is received
     */
    public interface OnAdErrorListener {
        /**
         * Called from the UI thread for page load errors and from the bridge thread for ad errors,
         * so implementations must not assume either thread.
         */
        void onAdError(SASAdError pAdError);
    }

    public interface OnAdOpenedListener {
        /**
         * Receives the clicked URL just before the external activity is launched, even if the
         * launch then fails.
         */
        void onAdOpened(String url);
    }


    /**
     * Interface definition for a callback to be invoked when the user has to interact with the fullscreen mode of the player.
     */
    public interface FullscreenModeHandler {

        /**
         * Called when the user wants to switch from inline to fullscreen.
         */
        void enterFullscreen();

        /**
         * Called when the user wants to switch from fullscreen to inline.
         */
        void exitFullscreen();
    }

}
