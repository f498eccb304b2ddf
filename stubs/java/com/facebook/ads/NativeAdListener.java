/* Stand-in for the Facebook Audience Network SDK's native ad listener (not served). */
package com.facebook.ads;

public interface NativeAdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);
}
