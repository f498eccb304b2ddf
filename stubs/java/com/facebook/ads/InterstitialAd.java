/* Stand-in for the Facebook Audience Network SDK's InterstitialAd (not served): it never fills, so it is never loaded and never shows. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.EnumSet;

public class InterstitialAd implements Ad {
    private InterstitialAdListener adListener;

    /**
     * Context and placement ID are ignored, and no network request is ever made.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        loadAd(EnumSet.noneOf(CacheFlag.class));
    }

    /** Answers no-fill on the main looper, later than this call, as the network answer would come. */
    public void loadAd(EnumSet<CacheFlag> cacheFlags) {
        final InterstitialAdListener listener = adListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /**
     * Always false here, whereas the SDK returns true after a successful load.
     */
    public boolean isAdLoaded() {
        return false;
    }

    /** Nothing was ever loaded, so there is nothing to show. */
    public void show() {
    }
}
