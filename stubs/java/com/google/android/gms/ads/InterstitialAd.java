/* Stand-in for Google Mobile Ads' InterstitialAd (not served): it never fills, so it is never loaded and never shows. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * There is no ad unit ID check here; the SDK's loadAd throws without one.
     */
    public void loadAd(AdRequest request) {
        NoFill.report(adListener);
    }

    public boolean isLoaded() {
        return false;
    }

    /** Nothing was ever loaded, so there is nothing to show. */
    public void show() {
    }
}
