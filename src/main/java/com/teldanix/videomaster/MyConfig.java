/*
 * Static settings shared across the app: server URLs built from one base address, preference keys,
 * the output folder path, and screen size filled by init.
 */
package com.teldanix.videomaster;

import android.app.Activity;
import android.util.DisplayMetrics;

public class MyConfig {
    /**
     * Both screen fields stay zero until init runs with an Activity.
     */
    public static int SCREENHEIGHT;
    public static int SCREENWIDTH;
    /**
     * The base can be overridden through a system property. Every URL below is concatenated once
     * at class load, so the property must be set before MyConfig is first used.
     */
    public static final String URL_BASE = System.getProperty("videomaster.url_base", "http://203.0.113.10:855/");
    public static final String URL_FOLDER_STICKER = URL_BASE + "2018/VideoMaker/sticker/sticker/";

    public static final String URL_FOLDER_FEATURE = URL_BASE + "2018/photoeditor/Feature/";
    public static final String URL_FOLDER_GALLERY = URL_BASE + "2018/photoeditor/Gallary/";
    public static final String URL_FOLDER_PATTERN = URL_BASE + "2018/photoeditor/pattern/";
    public static final String URL_FOLDER_FRAME = URL_BASE + "2018/VideoMaker/frame/";
    public static final String URL_FOLDER_VIDEO_TITLE = URL_BASE + "2018/VideoMaker/Title/?fbclid=IwAR2hU8euUen1ZzPtCdBe9okf5x4UikF7yJRGSY6fa1PgsKUO5n5cFzuUiEg";
    public static final String URL_ADS_APP = URL_BASE + "ads/ads.json";
    public static final String KEY_PREF_IMAGE_QUALITY = "IMAGE_QUALITY";
    public static final String KEY_PREF_IMAGE_FORMAT = "IMAGE_FORMAT";
    public static final String URL_STORE = "https://play.google.com/store/apps/details?id=";
    public static final String DEV_MAIL = "support@videomaster.example";
    public static final String URL_POLICY = "https://docs.google.com/document/d/POLICY_DOCUMENT_ID/edit";

    public static String FOLDER_NAME = "LIGHT_X"; // Set file and folder name
    /**
     * Computed once at class load, so later changes to FOLDER_NAME do not update this path.
     */
    public static String PATH_FOLDER = "/DCIM/" + MyConfig.FOLDER_NAME + "/";

    /**
     * Inclusive at both ends. For min 2 and max 5, Math.random() times 4 lies in [0,4), truncates
     * to 0..3, then adding 2 gives 2..5.
     */
    public static int getRandomIndex(int min, int max) {
        return (int) (Math.random() * (max - min + 1)) + min;
    }

    public static void init(Activity mActivity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        SCREENWIDTH = displaymetrics.widthPixels;
        SCREENHEIGHT = displaymetrics.heightPixels;
    }

}
