/*
 * Lets screens add fragments and show an interstitial through one Popup that each activity creates
 * the first time it is needed. Popup then handles loading, time gates and purchase checks.
 */
package com.garbevio.huy.baseads.base;

import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.garbevio.huy.baseads.Popup;

/**
 * Base of the screens that host fragments and show interstitial ads.
 */
public class BaseActivityCompat extends AppCompatActivity {
    /**
     * One per activity, kept so ads loaded on an earlier call can be shown on a later one.
     */
    private Popup popup;

    /**
     * Adds the fragment to the container view under the tag.
     */
    public void addFragment(int containerId, Fragment fragment, String tag) {
        // Uses commit, not commitNow, so the fragment is added on a later pass of the main looper
        // rather than at once.
        getSupportFragmentManager()
                .beginTransaction()
                .add(containerId, fragment, tag)
                .commit();
    }

    /**
     * Shows an interstitial through Popup when one is loaded and its time gates allow it. The
     * Popup is made on the first call, which starts the loads, so an ad can be ready for a later
     * call. Popup itself shows nothing when purchased.
     */
    public void showPupop() {
        // Created here rather than in onCreate, so screens that never ask for an ad send no
        // requests.
        if (popup == null) {
            popup = new Popup(this);
        }
        popup.loadAndShowPopup(null, false);
    }
}
