/* Stand-in for Google Mobile Ads' banner AdView (not served): an empty view whose loads never fill. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Nothing checks that size and unit ID were set, unlike the SDK.
     */
    public void loadAd(AdRequest request) {
        NoFill.report(adListener);
    }
}
