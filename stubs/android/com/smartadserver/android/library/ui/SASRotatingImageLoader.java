// Stand-in for the ad server display SDK's SASRotatingImageLoader (com.smartadserver.android.library),
// which no registry serves: a spinning progress view shown while an ad loads.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.widget.ProgressBar;

public class SASRotatingImageLoader extends ProgressBar {

    public SASRotatingImageLoader(Context context) {
        super(context);
    }
}
