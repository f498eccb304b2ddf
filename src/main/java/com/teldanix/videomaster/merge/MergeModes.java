/*
 * Holds integer codes for four merge layouts, a helper that wraps text in a span with a given
 * Typeface, and a dp-to-pixel converter.
 */
package com.teldanix.videomaster.merge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;

public class MergeModes {
    public static int DEFAULT = 0;
    public static int LEFTRIGHT = 1;
    public static int SEQUENCE = 2;
    public static int UPDOWN = 3;

    /**
     * The span covers the whole value with flags 0. The result is a builder subSequence that keeps
     * the span. An empty value gives an empty span range.
     */
    public static CharSequence getSpannableString(Context ctx, Typeface ttf, String value) {
        SpannableString spannableString = new SpannableString(value);
        spannableString.setSpan(new CustomTypefaceSpan(ttf), 0, value.length(), 0);
        SpannableStringBuilder ssb = new SpannableStringBuilder().append(spannableString);
        return ssb.subSequence(0, ssb.length());
    }


    /**
     * Uses Resources.getSystem()'s display metrics and truncates toward zero. For example, at
     * density 2.625, 10 dp gives 26.25, which becomes 26.
     */
    public int dpToPx(Context c, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
