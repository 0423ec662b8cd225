/*
 * Stand-in for Google Mobile Ads, which no registry here serves: no ad network exists here, so
 * no ad is ever served. It holds just what MainActivity calls.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

/**
 * A full-screen ad. A load reports a loaded ad, on the main thread, to the listener set by then;
 * showing it shows nothing.
 */
public class InterstitialAd {
    private final Context context;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    /**
     * Whether an ad is loaded.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows the loaded ad: here, nothing.
     */
    public void show() {
        loaded = false;
        Log.i("Ads", "interstitial shown; the stand-in has nothing to show");
    }
}
