// Stand-in for the ad server display SDK's SASBannerView (com.smartadserver.android.library), which
// no registry serves: a banner ad view placed in layouts, of an ad service with no ad to give.
package com.smartadserver.android.library;

import android.content.Context;
import android.util.AttributeSet;

import com.smartadserver.android.library.ui.SASAdView;

public class SASBannerView extends SASAdView {

    public SASBannerView(Context context) {
        super(context);
    }

    public SASBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
