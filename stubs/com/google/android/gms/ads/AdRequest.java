/*
 * Stand-in for Google Mobile Ads, which no registry here serves: no ad network exists here, so
 * no ad is ever served. It holds just what MainActivity calls.
 */
package com.google.android.gms.ads;

/**
 * A request for an ad.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
