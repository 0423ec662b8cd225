/*
 * Stand-in for Google Mobile Ads, which no registry here serves: no ad network exists here, so
 * no ad is ever served. It holds just what MainActivity calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * A banner. It stays empty.
 */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "banner requested; the stand-in serves no ad");
    }
}
