/*
 * Opens the "base_ads" preferences once at start. It keeps them and a single shared editor in
 * public fields, and sets isPurchase from them. Banner and Popup read and write ad state only
 * through these fields, so the app's Application class must extend this one.
 */
package com.garbevio.huy.baseads.base;

import android.app.Application;
import android.content.SharedPreferences;

import com.garbevio.huy.baseads.utils.Log;

/**
 * Holds the ad settings shared by the app's screens: the preferences Popup reads and writes, and
 * whether the user has bought premium (no ads then).
 */
public class BaseApplication extends Application {
    /** Preference key of the purchase flag that isPurchase is loaded from. */
    public static final String KEY_PURCHASE = "KEY_PURCHASE";
    /** Preference key of the start time that Popup's first time gate reads. */
    public static final String KEY_TIME_START_APP = "update_time_start_app";

    /**
     * Null until onCreate runs, so nothing may read it earlier.
     */
    public SharedPreferences pref;
    /**
     * One editor shared by every caller; each writer calls apply after its put.
     */
    public SharedPreferences.Editor editor;
    /**
     * Read from KEY_PURCHASE only in onCreate, so a purchase stored later does not change this
     * field unless it is also set directly.
     */
    public boolean isPurchase = false;

    @Override
    public void onCreate() {
        super.onCreate();
        pref = getSharedPreferences("base_ads", MODE_PRIVATE);
        editor = pref.edit();
        // A missing key reads as false, so ads show by default.
        isPurchase = pref.getBoolean(KEY_PURCHASE, false);

        // Popup shows nothing until PopupConfig.TIME_START_SHOW_POPUP seconds after this time.
        editor.putLong(KEY_TIME_START_APP, System.currentTimeMillis());
        // apply writes to disk in the background, but the value is already visible to pref readers
        // in this process.
        editor.apply();
    }

    /**
     * Records a named usage event. There is no analytics service, so the event goes to the log.
     */
    public void putEvents(String eventName) {
        Log.d("event: " + eventName);
    }
}
