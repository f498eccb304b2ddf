/*
 * Shows full-screen interstitial ads from two networks, the Facebook Audience Network SDK and
 * Google Mobile Ads (AdMob), for an app whose Application is a BaseApplication. The constructor
 * creates both ads but starts loading only the Facebook one. A Facebook load error then triggers
 * the AdMob load. Both public show methods skip everything for purchasers, can gate on timestamps
 * in the app's shared preferences against PopupConfig seconds, and then show whichever ad is
 * ready, recording the show time. Closing either ad reloads it and hands the object from the
 * latest show call to every registered listener.
 */
package com.garbevio.huy.baseads;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garbevio.huy.baseads.base.BaseApplication;

import java.util.ArrayList;
import java.util.EnumSet;

public class Popup {
    private Context context;
    private BaseApplication baseApplication;
    private InterstitialAd mInterstitialAdmob;
    private com.facebook.ads.InterstitialAd mInterstitialFacebook;
    private AdRequest admobRequest;
    /**
     * Listeners are called in the order they were added, and nulls are skipped when called.
     */
    private ArrayList<PopupListener> listPopupListener = new ArrayList<PopupListener>();
    /**
     * Set by each show call from a non-purchaser before the time gates run, so it is set even when
     * the gates block the show; passed to onClose.
     */
    private Object tempObject = null;
    private Boolean isAdmob = false;



    public Object getTempObject() {
        return tempObject;
    }

    public Popup(Context context) {
        this.context = context;
        // The cast requires the application context to be a BaseApplication, otherwise it throws
        // ClassCastException.
        baseApplication = (BaseApplication) context.getApplicationContext();

        isAdmob = baseApplication.pref.getBoolean("KEY_CHOOSE_ADMOB_OR_FAN", true);

        Log.e("Popup", isAdmob ? "--------- AMOD---------" : "----------FAN----------");
        // Writes true back to the same key after reading it, so later instances read true unless
        // something else changes it.
        baseApplication.editor.putBoolean("KEY_CHOOSE_ADMOB_OR_FAN", true);
        baseApplication.editor.apply();

        mInterstitialAdmob = new InterstitialAd(this.context);
        mInterstitialAdmob.setAdUnitId(context.getString(R.string.AD_G_INTERSTITIAL));
        // init facebook
        mInterstitialFacebook = new com.facebook.ads.InterstitialAd(context, context.getString(R.string.AD_F_INTERSTITIAL));

        // Only the Facebook ad is requested here. AdMob starts loading on a Facebook error, or
        // when showIntersAdmob finds nothing loaded.
        loadAds();
    }


    private void loadAds() {
        // Guarding on isAdLoaded avoids replacing the listener and re-requesting an ad that is
        // already ready.
        if (!mInterstitialFacebook.isAdLoaded()) {
            mInterstitialFacebook.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                }

                // Reloads first so a fresh ad is on its way, then notifies listeners with the
                // stored tempObject.
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    mInterstitialFacebook.loadAd();
                    // callback to listener
                    for (PopupListener popupListener : listPopupListener) {
                        if (popupListener != null) popupListener.onClose(tempObject);
                    }
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Each Facebook load error starts an AdMob load, which loadInterAdmob does
                    // only when AdMob has nothing loaded.
                    com.garbevio.huy.baseads.utils.Log.e("error load popup facebook: " + adError.getErrorMessage());
                    // fall back to the admob interstitial
                    loadInterAdmob();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    com.garbevio.huy.baseads.utils.Log.d("loaded popup facebook");
                }

                // The click time feeds the third gate in the show methods, holding back shows for
                // TIME_HIDENT_TO_CLICK_POPUP seconds after a click.
                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                    // clicked popup
                    baseApplication.editor.putLong("update_time_clicked_popup", System.currentTimeMillis());
                    baseApplication.editor.apply();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });

            // The VIDEO cache flag asks the SDK to cache video assets before reporting the ad
            // loaded.
            mInterstitialFacebook.loadAd(EnumSet.of(CacheFlag.VIDEO));
        }
    }

    public void loadInterAdmob() {
        // Does nothing when an AdMob ad is already loaded.
        if (!mInterstitialAdmob.isLoaded()) {
            mInterstitialAdmob.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                // Reuses the request built below, then notifies every non-null listener, mirroring
                // the Facebook dismiss path.
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    mInterstitialAdmob.loadAd(admobRequest);
                    // callback listener
                    for (PopupListener popupListener : listPopupListener) {
                        if (popupListener != null) popupListener.onClose(tempObject);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    com.garbevio.huy.baseads.utils.Log.d("loadded popup admob.");

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    com.garbevio.huy.baseads.utils.Log.e("error load popup admob: " + errorCode);
                }

                // Leaving the app through the ad counts as a click, writing the same key the
                // Facebook click handler uses.
                @Override
                public void onAdLeftApplication() {
                    // clicked popup
                    baseApplication.editor.putLong("update_time_clicked_popup", System.currentTimeMillis());
                    baseApplication.editor.apply();

                    super.onAdLeftApplication();
                }
            });

            // The request is kept in a field so the close handler and loadAndShowPopup can reload
            // with it.
            admobRequest = new AdRequest.Builder().addTestDevice("E14DDC25D0FE08C400CC2BDCB7454B23").build();
            mInterstitialAdmob.loadAd(admobRequest);
        }
    }

    /**
     * Returns true only when an ad was shown now. Checks AdMob first and falls back to Facebook,
     * the opposite order from showPopup. When withOutCondition is true, the time gates are
     * skipped.
     */
    public boolean loadAndShowPopup(Object tempObject, boolean withOutCondition) {
        boolean isShowed = false;
        if (!baseApplication.isPurchase) {
            this.tempObject = tempObject;

            // Stored times are in milliseconds and config values are in seconds, hence the
            // multiplication by 1000. Example: TIME_START_SHOW_POPUP = 30, app start stored at
            // 1,000,000, now 1,020,000. The difference is 20,000, which is less than 30,000, so
            // the method returns false. With all three config values at 0, a gate blocks only when
            // a stored time is ahead of the clock.
            if (!withOutCondition) {
                long temp_time_now = System.currentTimeMillis();
                long temp_time_start_app = baseApplication.pref.getLong("update_time_start_app", 0);
                long temp_time_before = baseApplication.pref.getLong("update_time_showed_popup", 0);
                long temp_time_clicked_popup = baseApplication.pref.getLong("update_time_clicked_popup", 0);
                if ((temp_time_now - temp_time_start_app) < PopupConfig.TIME_START_SHOW_POPUP * 1000) {
                    com.garbevio.huy.baseads.utils.Log.d("Chua du thoi gian start");
                    return isShowed;
                } else if (temp_time_now - temp_time_before < PopupConfig.OFFSET_TIME_SHOW_POPUP * 1000) {
                    com.garbevio.huy.baseads.utils.Log.d("Chua du thoi gian show before");
                    return isShowed;
                } else if (temp_time_now - temp_time_clicked_popup < PopupConfig.TIME_HIDENT_TO_CLICK_POPUP * 1000) {
                    com.garbevio.huy.baseads.utils.Log.d("Chua du thoi gian click before");
                    return isShowed;
                }
            }


            if (mInterstitialAdmob.isLoaded()) {
                com.garbevio.huy.baseads.utils.Log.d("show popup admob: " + context.getString(R.string.AD_G_INTERSTITIAL));
                if (mInterstitialAdmob.isLoaded()) {
                    mInterstitialAdmob.show();
                    // Stamping the show time starts the OFFSET_TIME_SHOW_POPUP spacing for the
                    // next gated call.
                    baseApplication.editor.putLong("update_time_showed_popup", System.currentTimeMillis());
                    baseApplication.editor.apply();
                    baseApplication.putEvents("custom_events_show_popup_ok");
                    isShowed = true;
                } else {
                    mInterstitialAdmob.loadAd(admobRequest);
                    if (baseApplication != null)
                        baseApplication.putEvents("custom_events_show_popup_fail");
                }
            } else {
                com.garbevio.huy.baseads.utils.Log.d("show popup facebook: " + context.getString(R.string.AD_F_INTERSTITIAL));
                if (mInterstitialFacebook.isAdLoaded()) {
                    mInterstitialFacebook.show();
                    baseApplication.editor.putLong("update_time_showed_popup", System.currentTimeMillis());
                    baseApplication.editor.apply();
                    baseApplication.putEvents("custom_events_show_popup_ok");
                    isShowed = true;
                } else {
                    // If Facebook is not ready either, nothing is shown, a reload is requested,
                    // and a failure event is logged.
                    mInterstitialFacebook.loadAd();
                    if (baseApplication != null)
                        baseApplication.putEvents("custom_events_show_popup_fail");
                }
            }
        }

        return isShowed;
    }

    /**
     * Same gating as loadAndShowPopup, but prefers Facebook and logs no custom events. A miss on
     * AdMob goes through loadInterAdmob.
     */
    public boolean showPopup(Object tempObject, boolean withOutCondition) {
        boolean isShowed = false;
        if (!baseApplication.isPurchase) {
            this.tempObject = tempObject;
            if (!withOutCondition) {
                long temp_time_now = System.currentTimeMillis();
                long temp_time_start_app = baseApplication.pref.getLong("update_time_start_app", 0);
                long temp_time_before = baseApplication.pref.getLong("update_time_showed_popup", 0);
                long temp_time_clicked_popup = baseApplication.pref.getLong("update_time_clicked_popup", 0);
                if ((temp_time_now - temp_time_start_app) < PopupConfig.TIME_START_SHOW_POPUP * 1000) {
                    com.garbevio.huy.baseads.utils.Log.d("Chua du thoi gian start");
                    return isShowed;
                } else if (temp_time_now - temp_time_before < PopupConfig.OFFSET_TIME_SHOW_POPUP * 1000) {
                    com.garbevio.huy.baseads.utils.Log.d("Chua du thoi gian show before");
                    return isShowed;
                } else if (temp_time_now - temp_time_clicked_popup < PopupConfig.TIME_HIDENT_TO_CLICK_POPUP * 1000) {
                    com.garbevio.huy.baseads.utils.Log.d("Chua du thoi gian click before");
                    return isShowed;
                }
            }

            if (mInterstitialFacebook.isAdLoaded()) {
                isShowed = showIntersFan();
            } else {
                isShowed = showIntersAdmob();
            }
        }
        return isShowed;
    }

    /**
     * On a miss, calls loadInterAdmob, which installs the listener and builds the request if they
     * are not there yet.
     */
    private boolean showIntersAdmob() {
        boolean isShowed;
        com.garbevio.huy.baseads.utils.Log.d("show popup admob: " + context.getString(R.string.AD_G_INTERSTITIAL));
        if (mInterstitialAdmob.isLoaded()) {
            mInterstitialAdmob.show();
            baseApplication.editor.putLong("update_time_showed_popup", System.currentTimeMillis());
            baseApplication.editor.apply();
            isShowed = true;
        } else {
            loadInterAdmob();
            isShowed = false;
        }
        return isShowed;
    }

    /**
     * Reached only after showPopup found the ad loaded, so the else branch covers the ad changing
     * state between the two checks.
     */
    private boolean showIntersFan() {
        com.garbevio.huy.baseads.utils.Log.d("show popup facebook: " + context.getString(R.string.AD_F_INTERSTITIAL));
        boolean isShowed;
        if (mInterstitialFacebook.isAdLoaded()) {
            mInterstitialFacebook.show();
            baseApplication.editor.putLong("update_time_showed_popup", System.currentTimeMillis());
            baseApplication.editor.apply();
            isShowed = true;
        } else {
            mInterstitialFacebook.loadAd();
            isShowed = false;
        }
        return isShowed;
    }

    /**
     * Duplicates are allowed, and a listener added twice gets onClose twice per close.
     */
    public void addPopupListtener(PopupListener listener) {
        listPopupListener.add(listener); // them vo listener
    }

    /**
     * ArrayList.remove(Object) drops only the first matching entry, so a listener added twice
     * needs two calls.
     */
    public void removePopupListener(PopupListener listener) {
        if (listPopupListener.contains(listener)) {
            // neu co trong list thi xoa
            listPopupListener.remove(listener);
        }
    }

    public void removeAllPopupListener(){
        listPopupListener.clear();
    }
}
