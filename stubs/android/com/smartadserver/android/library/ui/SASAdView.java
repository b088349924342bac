// Stand-in for the ad server display SDK's SASAdView (com.smartadserver.android.library), which no
// registry serves: an ad view of an ad service with no ad to give. loadAd answers adLoadingFailed
// on the main thread; no ad is shown, so no state change is ever reported.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;

import java.util.ArrayList;
import java.util.List;

public class SASAdView extends FrameLayout {

    private View loaderView;
    private final List<OnStateChangeListener> stateChangeListeners = new ArrayList<OnStateChangeListener>();
    private double longitude;
    private double latitude;

    public SASAdView(Context context) {
        super(context);
    }

    public SASAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoaderView(View loaderView) {
        this.loaderView = loaderView;
    }

    public void addStateChangeListener(OnStateChangeListener listener) {
        stateChangeListeners.add(listener);
    }

    public void setCoordinates(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Asks for an ad for the site, page and format; there is none, so the handler is told the
     * loading failed.
     */
    public void loadAd(int siteId, String pageId, int formatId, boolean master, String target,
            final AdResponseHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.adLoadingFailed(new Exception("No ad to display"));
            }
        });
    }

    public interface AdResponseHandler {

        void adLoadingCompleted(SASAdElement adElement);

        void adLoadingFailed(Exception e);
    }

    public interface OnStateChangeListener {

        void onStateChanged(StateChangeEvent stateChangeEvent);
    }

    public static class StateChangeEvent {

        private final int type;

        public StateChangeEvent(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
