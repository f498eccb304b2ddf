/*
 * Converts dp to pixels, either with a context's display metrics or with the system ones.
 */
package com.garbevio.huy.baseads.utils;

import android.content.Context;
import android.content.res.Resources;

public class ConvertUtil {

    /**
     * Density-independent pixels to pixels with the context's display density, rounded.
     */
    public static int dpToPx(Context context, int dp) {
        // Math.round of a float gives an int, so 16 dp at density 2.75 is 44.0, which gives 44.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Same conversion with the system display density, for callers without a context.
     */
    public static int dpToPx(double dp) {
        // Uses the system resources, so an app-level density override is not applied; Math.round
        // of a double returns a long, hence the cast.
        return (int) Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
