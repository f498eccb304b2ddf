package com.teldanix.videomaster.apprater;

import android.content.Context;
import android.net.Uri;

/**
 * The Google Play store: the app's page opens in the Play Store app.
 */
public class GoogleMarket extends Market {

    @Override
    public Uri getMarketURI(Context context) {
        return Uri.parse("market://details?id=" + Market.getPackageName(context));
    }
}
