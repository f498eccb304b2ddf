/*
 * Sends every message under one tag, so all ad-helper logs can be filtered together.
 */
package com.garbevio.huy.baseads.utils;

/**
 * Logging under one tag for the ad helpers.
 */
public class Log {
    /**
     * Shared by e and d.
     */
    private static final String TAG = "baseads";

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void d(String message) {
        android.util.Log.d(TAG, message);
    }
}
