/* Part of the Google Mobile Ads stand-in (not served): every load ends in a no-fill error. */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {
    private NoFill() {
    }

    /** Answers on the main looper, later than the loadAd call, as the network answer would come. */
    static void report(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_NO_FILL);
                }
            }
        });
    }
}
