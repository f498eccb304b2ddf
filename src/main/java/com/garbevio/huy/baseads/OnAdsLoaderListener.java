package com.garbevio.huy.baseads;

/**
 * Told when an ad could not be loaded, so the caller can try another network.
 */
public interface OnAdsLoaderListener {
    /**
     * @param code the ad network's error code
     */
    void onLoadAdFailed(int code);
}
