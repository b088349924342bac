/*
 * Hosts the shop site in a JavaScript-enabled WebView with back and forward buttons, and records a
 * screen view each time the fragment starts.
 */
package com.dalravan.jone.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.dalravan.app.Analytics;
import com.dalravan.jone.R;

public class EshopFragment extends Fragment
{
    public EshopFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_eshop, container, false);
        final WebView webView = (WebView) rootView.findViewById(R.id.eshop_wv);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to a browser, so the history buttons have pages to move through.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("https://shop.example");

        ImageButton backButton = (ImageButton) rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Does nothing at the first page of the history; the forward button likewise does
                // nothing when there is no page ahead.
                if(webView.canGoBack())
                {
                    webView.goBack();
                }
            }
        });

        ImageButton forwardButton = (ImageButton) rootView.findViewById(R.id.forwardButton);
        forwardButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(webView.canGoForward())
                {
                    webView.goForward();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // onStart runs on each return to this screen, so every visit is counted, not only the
        // first.
        Analytics.trackScreen("e-shop");
    }
}
