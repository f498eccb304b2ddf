package com.garbevio.huy.baseads;

/**
 * Told when an interstitial shown by Popup has been closed.
 */
public interface PopupListener {
    /**
     * @param tempObject the object passed to the show call that showed the ad
     */
    void onClose(Object tempObject);
}
