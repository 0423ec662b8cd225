/*
 * Stand-in for Google Mobile Ads, which no registry here serves: no ad network exists here, so
 * no ad is ever served. It holds just what MainActivity calls.
 */
package com.google.android.gms.ads;

/**
 * Told of an ad's events.
 */
public class AdListener {

    /**
     * Called once an ad has loaded.
     */
    public void onAdLoaded() {
    }
}
