/*
 * Holds app-wide static values: screen size and a derived margin, which init fills from an
 * activity's default display, plus fixed strings for Intent extra keys, a share-text prefix and a
 * loop file name.
 */
package com.teldanix.videomaster.makebanner;

import android.app.Activity;
import android.util.DisplayMetrics;

public class Config {

    /**
     * These stay 0 until init has run, so reading them earlier gives zero sizes.
     */
    public static int SCREENWIDTH = 0, SCREENHEIGHT = 0;
    public static String linkApp = "Video had been created: "
            + "https://play.google.com/store/apps/details?id=";
    public static String NAME_FILE_LOOP = "in.txt";
    public static int height_rec = 0;

    public Config() {
    }

    public static void init(Activity ac) {
        DisplayMetrics dm = new DisplayMetrics();
        ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
        SCREENWIDTH = dm.widthPixels;
        SCREENHEIGHT = dm.heightPixels;

        // Integer math, e.g. 1080x1920: (960 - 540) / 2 = 210, half the gap above a screen-wide
        // square centered vertically.
        height_rec = (SCREENHEIGHT / 2 - SCREENWIDTH / 2) / 2;

    }

    public static final String EXTRA_IS_ADD_GIF = "extra.add.gif";
    public static final String EXTRA_IS_ADD_STICKER = "extra.add.sticker";
    public static final String EXTRA_VIDEO_PATH = "extra.video.path";
    public static final String EXTRA_VIDEO_ENTITY = "extra.video.entity";
    public static final String EXTRA_VIDEO_FRAME = "extra.video.frame";
    public static final String EXTRA_VIDEO_EFFECT = "extra.video.effect";
    public static final String EXTRA_VIDEO_MARGE = "extra.video.marge";
}
