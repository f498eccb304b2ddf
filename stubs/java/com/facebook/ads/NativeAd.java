/* Stand-in for the Facebook Audience Network SDK's NativeAd (not served): its loads never fill. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAd implements Ad {
    private NativeAdListener adListener;

    /**
     * Context and placement ID are ignored, and none of the SDK's ad asset getters or view
     * registration exist here.
     */
    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    /** Answers no-fill on the main looper, later than this call, as the network answer would come. */
    public void loadAd() {
        final NativeAdListener listener = adListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }
}
