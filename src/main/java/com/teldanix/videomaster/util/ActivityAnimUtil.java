/*
 * Starts an intent from a tapped view with a scale-up transition that begins at the view's own
 * bounds. A missing handler or a refused permission gives false and an error log rather than an
 * exception.
 */
package com.teldanix.videomaster.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

/**
 * Starts activities with a scale-up animation from the view that was tapped.
 */
public class ActivityAnimUtil {
    private static final String TAG = "ActivityAnimUtil";

    /**
     * Starts the intent from the view's context, growing the new screen out of the view's bounds.
     * Returns false, and only logs, when no activity can handle the intent.
     */
    public static boolean startActivitySafely(View v, Intent intent) {
        Context context = v.getContext();
        // The start rectangle is relative to the view: 0,0 is its top-left corner and width by
        // height is its full size, so the new screen grows out of exactly the tapped area.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(v, 0, 0,
                v.getWidth(), v.getHeight());
        try {
            ContextCompat.startActivity(context, intent, options.toBundle());
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.e(TAG, "Unable to start activity " + intent, e);
            return false;
        }
    }
}
