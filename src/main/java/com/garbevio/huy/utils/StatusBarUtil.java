/*
 * Makes the status bar transparent and draws it over the window background.
 */
package com.garbevio.huy.utils;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtil {

    /**
     * Lets the window background show through a transparent status bar and sets that background
     * to the drawable, so the status bar takes the screen's gradient.
     */
    public static void setStatusBarGradiant(Activity activity, int drawableRes) {
        Window window = activity.getWindow();
        // Without this flag the window would not draw behind the status bar, so the color set next
        // would have no effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Transparent lets the window background set on the next line show through the status bar.
        window.setStatusBarColor(Color.TRANSPARENT);
        // Replaces the window background of the whole activity, not just the status bar area.
        window.setBackgroundDrawable(ContextCompat.getDrawable(activity, drawableRes));
    }
}
