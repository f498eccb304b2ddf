/*
 * Runs every AdMob native request through one private load, which sets only the frame's
 * visibility. Both public entry points use the same native ad unit, so the ad network picks what
 * comes back. The listener hears only failures: on success the frame is simply shown.
 */
package com.garbevio.huy.baseads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

/**
 * AdMob native ads loaded into a frame. The frame is shown when an ad arrives. On failure the
 * listener is told, so it can fill the frame another way; with no listener the frame is hidden.
 */
public class NativeAdmobHelper {

    /**
     * @param isLarge the layout size asked for by the caller; the ad network decides the content
     */
    public static void loadAppInstallAd(Activity activity, FrameLayout frameLayout, boolean isLarge,
                                        OnAdsLoaderListener listener) {
        // Goes through the same request as loadContentAd, with the same unit.
        load(activity, frameLayout, listener);
    }

    public static void loadContentAd(Activity activity, FrameLayout frameLayout, OnAdsLoaderListener listener) {
        load(activity, frameLayout, listener);
    }

    private static void load(Activity activity, final FrameLayout frameLayout, final OnAdsLoaderListener listener) {
        // Builds a new loader on every call, so each call sends its own request and keeps no state
        // between calls.
        AdLoader adLoader = new AdLoader.Builder(activity, activity.getString(R.string.AD_G_NATIVE))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        com.garbevio.huy.baseads.utils.Log.d("loaded native admob");
                        frameLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        com.garbevio.huy.baseads.utils.Log.e("error load native admob: " + errorCode);
                        // With a listener the frame is left as it is, so the caller decides
                        // whether to hide it or fill it from another network.
                        if (listener != null) {
                            listener.onLoadAdFailed(errorCode);
                        } else {
                            frameLayout.setVisibility(View.GONE);
                        }
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
