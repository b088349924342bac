/*
 * Keeps one shared ad controller that loads an interstitial at startup and loads banner ads into
 * views that screens hand in. initialize must run first: it stores the activity used by the loader
 * views, the device check and the banner callbacks. It then builds and loads the interstitial,
 * sets ready, and passes a location to the interstitial when one is available. Each attachBanner
 * call replaces the static banner view and its response handler before loading, so visibility
 * changes act on the banner attached last.
 */
package com.dalravan.jone.ads;

import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;
import com.dalravan.app.util.DeviceInfo;
import com.dalravan.jone.MainActivity;
import com.dalravan.jone.util.LocationTracker;

public class AdManager {

    /**
     * Created lazily by getInstance without any synchronization.
     */
    private static AdManager instance = null;
    /**
     * Public and also reachable through setReady and getReady; initialize sets it true once the
     * interstitial load has been started, not when that load has finished.
     */
    public boolean ready = false;
    /**
     * Static and built anew on each setupInterstitial call; loadInterstitialAd reuses it.
     */
    private static SASInterstitialView interstitialView;
    /**
     * Static and overwritten by every attachBanner call; every banner handler reads it when a load
     * finishes.
     */
    private static SASBannerView bannerView;
    private MainActivity activity = null;
    private SASAdView.AdResponseHandler interstitialHandler;
    private SASAdView.AdResponseHandler bannerHandler;
    private LocationTracker locationTracker;


    /**
     * AdManager is singleton.
     *
     * @return AdManager instance.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Chooses one of four loadAd requests. The tablet check on the stored activity picks the first
     * and third arguments, and the phone flag picks the second string. bannerView and
     * bannerHandler must already be set, which attachBanner does before calling this.
     */
    private void loadBannerAd(boolean phone) {
        if (!DeviceInfo.isTablet(activity)) {
            if (phone == true)
                bannerView.loadAd(56481, "426590", 17743, true, "startup", bannerHandler);
            else
                bannerView.loadAd(56481, "426591", 17743, true, "startup", bannerHandler);
        } else {
            if (phone == true)
                bannerView.loadAd(56483, "426310", 18710, true, "startup", bannerHandler);
            else
                bannerView.loadAd(56483, "426311", 18710, true, "startup", bannerHandler);

        }
    }
    /**
     * Builds the interstitial with a white rotating loader and logs its state changes. It creates
     * the response handler before calling loadInterstitialAd, because that method passes the
     * handler on to the load.
     */
    private void setupInterstitial() {
        // Create interstitial
        interstitialView = new SASInterstitialView(activity);

        // Set loader view
        View rotatingImageLoader = new SASRotatingImageLoader(activity);
        rotatingImageLoader.setBackgroundColor(Color.WHITE);
        interstitialView.setLoaderView(rotatingImageLoader);

        // Listen to MRAID 2.0 events
        interstitialView.addStateChangeListener(new SASAdView.OnStateChangeListener() {
            @Override
            public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
                // State types other than the three listed fall to default and are not logged.
                switch (stateChangeEvent.getType()) {
                    case 1:
                        Log.i("Sample", "Interstitial MRAID state : DEFAULT");
                        break;
                    case 0:
                        Log.i("Sample", "Interstitial MRAID state : EXPANDED");
                        break;
                    case 2:
                        Log.i("Sample", "Interstitial MRAID state : HIDDEN");
                        break;
                    default:
                        break;
                }
            }
        });

        interstitialHandler = new SASAdView.AdResponseHandler() {

            @Override
            public void adLoadingCompleted(SASAdElement adElement) {
                Log.i("Sample", "Interstitial loading completed");
            }

            @Override
            public void adLoadingFailed(Exception e) {
                Log.i("Sample", "Interstitial loading failed: " + e.getMessage());
            }
        };

        loadInterstitialAd();
    }

    /**
     * There is no phone flag here; only the tablet check picks which request is made.
     */
    private void loadInterstitialAd() {

        if (!DeviceInfo.isTablet(activity)) {
            interstitialView.loadAd(56481, "426590", 17744, true, "startup", interstitialHandler);
        } else {
            interstitialView.loadAd(56483, "426594", 18711, true, "startup", interstitialHandler);
        }
    }

    /**
     * Assigns the static field that every banner handler reads, so a load still pending from an
     * earlier banner also changes the visibility of this newest one.
     */
    public void attachBanner(SASBannerView bannerView, boolean phone) {
        this.bannerView = bannerView;


        // Set loader view
        View rotatingImageLoader = new SASRotatingImageLoader(activity);
        // Semi-transparent black behind the banner loader, unlike the opaque white behind the
        // interstitial loader.
        rotatingImageLoader.setBackgroundColor(0x66000000);
        bannerView.setLoaderView(rotatingImageLoader);

        bannerHandler = new SASAdView.AdResponseHandler() {
            @Override
            public void adLoadingCompleted(SASAdElement adElement) {
                Log.i("Sample", "Banner loading completed");
                // Visibility is changed through runOnUiThread, so the view is touched on the UI
                // thread whatever thread the SDK calls back on.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdManager.bannerView.setVisibility(View.VISIBLE);
                    }
                });
            }
            @Override
            public void adLoadingFailed(Exception e) {
                Log.i("Sample", "Banner loading failed: " + e.getMessage());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // GONE also frees the banner's layout space instead of leaving an empty
                        // gap.
                        AdManager.bannerView.setVisibility(View.GONE);
                    }
                });
            }
        };

       loadBannerAd( phone);
    }


    /**
     * Order matters here: activity is stored before setupInterstitial uses it, and coordinates are
     * set only after the interstitial exists.
     */
    public void initialize(MainActivity mainActivity) {
        activity = mainActivity;
        setupInterstitial();
        ready = true;
        locationTracker = new LocationTracker(activity);
        // Coordinates are passed after loadInterstitialAd has already been called inside
        // setupInterstitial, and in longitude, latitude order; without a location none are set.
        if (locationTracker.isLocationAvailable()) {
            double longitude = locationTracker.getLongitude();
            double latitude = locationTracker.getLatitude();
            interstitialView.setCoordinates(longitude, latitude);
        }

    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean getReady() {
        return ready;
    }


}
