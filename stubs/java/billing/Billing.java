/* Stand-in for the store's billing service (not served): every purchase answers unpaid, unless a test has called setPaidForTest for that plan. */
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.garbevio.huy.baseads.base.BaseApplication;

import java.util.HashSet;
import java.util.Set;

public final class Billing {
    private static final Set<Integer> paidPlans = new HashSet<Integer>();

    private Billing() {
    }

    /** Only a test calls this: the next purchases of the plan (DialogUpgratePremium's code 7, 1 or 12) are paid. */
    public static void setPaidForTest(int plan) {
        paidPlans.add(plan);
    }

    /** Only a test calls this: every plan answers unpaid again. */
    public static void resetForTest() {
        paidPlans.clear();
    }

    /**
     * Answers on the main looper, later than this call, as the store would. A paid plan sets the
     * application's isPurchase and saves it, so ads hide from then on.
     */
    public static void purchase(final Activity activity, final int plan) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paidPlans.contains(plan)) {
                    BaseApplication application = (BaseApplication) activity.getApplication();
                    application.isPurchase = true;
                    application.editor.putBoolean(BaseApplication.KEY_PURCHASE, true);
                    application.editor.apply();
                }
            }
        });
    }
}
