/*
 * Decides once, when the view is built, whether to show an ad at all, reading the purchase flag
 * and the stored click time from the shared BaseApplication preferences. If it shows one, it adds
 * a single AdView and starts its load. The ad listener then sets the frame's visibility and writes
 * a new click time, which later Banners read in this constructor. A banner already on screen is
 * never hidden by a click, only banners built afterwards.
 */
package com.garbevio.huy.baseads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garbevio.huy.baseads.base.BaseApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * An AdMob banner. It loads as soon as it is made, and hides itself when the user has bought
 * premium, when the load fails, and for PopupConfig.TIME_HIDENT_TO_CLICK_BANNER seconds after a
 * banner was clicked. The application must be a BaseApplication.
 */
public class Banner extends FrameLayout {
    /**
     * Read here and written in onAdLeftApplication through the application's shared editor, so
     * every Banner sees the same click time.
     */
    private static final String KEY_TIME_CLICKED_BANNER = "update_time_clicked_banner";

    private final BaseApplication baseApplication;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseApplication = (BaseApplication) context.getApplicationContext();

        // A default of 0 means no click was ever stored, so the difference below is huge and the
        // banner is not hidden.
        long timeClicked = baseApplication.pref.getLong(KEY_TIME_CLICKED_BANNER, 0);
        // The 1000L makes the product a long, so seconds become milliseconds without int overflow;
        // if the constant were 60, a banner built 30 000 ms after a click stays gone.
        boolean hiddenAfterClick = System.currentTimeMillis() - timeClicked < PopupConfig.TIME_HIDENT_TO_CLICK_BANNER * 1000L;
        if (baseApplication.isPurchase || hiddenAfterClick) {
            setVisibility(GONE);
            return;
        }

        AdView adView = new AdView(context);
        adView.setAdUnitId(context.getString(R.string.AD_G_BANNER));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                com.garbevio.huy.baseads.utils.Log.d("loaded banner admob");
                // Purchase is checked again here because the flag may change while the request is
                // in flight.
                setVisibility(baseApplication.isPurchase ? GONE : VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                com.garbevio.huy.baseads.utils.Log.e("error load banner admob: " + errorCode);
                setVisibility(GONE);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                // Stores the time of the click that took the user out of the app, which starts the
                // hide window for banners built later.
                baseApplication.editor.putLong(KEY_TIME_CLICKED_BANNER, System.currentTimeMillis());
                baseApplication.editor.apply();
            }
        });
        addView(adView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.loadAd(new AdRequest.Builder().build());
    }
}
