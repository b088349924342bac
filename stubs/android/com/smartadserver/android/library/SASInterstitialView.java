// Stand-in for the ad server display SDK's SASInterstitialView (com.smartadserver.android.library),
// which no registry serves: a full-screen ad view of an ad service with no ad to give.
package com.smartadserver.android.library;

import android.content.Context;

import com.smartadserver.android.library.ui.SASAdView;

public class SASInterstitialView extends SASAdView {

    public SASInterstitialView(Context context) {
        super(context);
    }
}
