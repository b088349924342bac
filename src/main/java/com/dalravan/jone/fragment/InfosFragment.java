/*
 * Shows the info page, whose address SmvConfig supplies, in a JavaScript-enabled WebView. It adds
 * an ad banner on phones and records a screen view on each start.
 */
package com.dalravan.jone.fragment;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.smartadserver.android.library.SASBannerView;
import com.dalravan.app.Analytics;
import com.dalravan.app.SmvConfig;
import com.dalravan.jone.R;
import com.dalravan.jone.ads.AdManager;

public class InfosFragment extends Fragment
{
    public InfosFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_infos, container, false);
        WebView wv = (WebView) rootView.findViewById(R.id.info_wv);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient());
        wv.setWebChromeClient(new WebChromeClient());
        // A package lookup failure only prints its stack trace; the page load below goes ahead
        // either way.
        try {
            getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        wv.loadUrl(SmvConfig.getInfosUrl());

        SASBannerView bannerView = (SASBannerView) rootView.findViewById(R.id.banner);
        // Phone detection here reads the isTablet boolean resource rather than DeviceInfo. On
        // tablets the banner is hidden and no ad is requested.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            AdManager.getInstance().attachBanner(bannerView, true);
        } else {
            bannerView.setVisibility(View.GONE);
        }

        // Hides the vertical scroll bar only; the page still scrolls.
        wv.setVerticalScrollBarEnabled(false);
        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Analytics.trackScreen("infos");
    }
}
