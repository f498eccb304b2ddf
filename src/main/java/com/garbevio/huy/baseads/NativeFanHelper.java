/*
 * Sends a Facebook native request for one of two placements and sets the frame's visibility from
 * the result. Both public methods share a single load that differs only in the placement id. As
 * with the AdMob helper, the listener hears only failures and must hide or refill the frame
 * itself.
 */
package com.garbevio.huy.baseads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

/**
 * Facebook native ads loaded into a frame. The frame is shown when an ad arrives. On failure the
 * listener is told, so it can fill the frame another way; with no listener the frame is hidden.
 */
public class NativeFanHelper {

    /** The small native ad, shown as a banner. */
    public static void loadNativeBanner(Activity activity, FrameLayout frameLayout, OnAdsLoaderListener listener) {
        load(activity, frameLayout, activity.getString(R.string.AD_F_NATIVE_BANNER), listener);
    }

    public static void loadNative(Activity activity, FrameLayout frameLayout, OnAdsLoaderListener listener) {
        load(activity, frameLayout, activity.getString(R.string.AD_F_NATIVE), listener);
    }

    private static void load(Activity activity, final FrameLayout frameLayout, String placementId,
                             final OnAdsLoaderListener listener) {
        // Makes a new NativeAd on every call, so each call sends its own request.
        NativeAd nativeAd = new NativeAd(activity, placementId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                com.garbevio.huy.baseads.utils.Log.e("error load native facebook: " + adError.getErrorMessage());
                if (listener != null) {
                    // Passes on the Facebook error code, not an AdMob code, so a listener shared
                    // by both helpers gets codes from two different sets.
                    listener.onLoadAdFailed(adError.getErrorCode());
                } else {
                    frameLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                com.garbevio.huy.baseads.utils.Log.d("loaded native facebook");
                frameLayout.setVisibility(View.VISIBLE);
            }
        });
        nativeAd.loadAd();
    }
}
