/*
 * Checks the home screen's navigation drawer and the premium upgrade flow. The tap helper opens
 * the drawer with the toolbar's toggle and clicks an entry by its adapter position. It then steps
 * the main looper to show that the entry's action waits exactly 200 ms after the drawer closes,
 * and returns whatever activity intent was started. The second test buys plans through Billing,
 * whose answer arrives on the main looper, and then opens the trim screen to see whether its ad
 * frame still holds a Banner. Billing keeps its paid plans in static state, so they are cleared
 * after each test.
 */
package com.teldanix.videomaster.menu;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.garbevio.huy.baseads.Banner;
import com.teldanix.videomaster.MyApplication;
import com.teldanix.videomaster.MyConfig;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.activity.LauncherActivity;
import com.teldanix.videomaster.activity.PolicyActivity;
import com.teldanix.videomaster.activity.ProcessVideoActivity;
import com.teldanix.videomaster.activity.SettingsActivity;
import com.teldanix.videomaster.dialog.DialogUpgratePremium;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import billing.Billing;
import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavHelperTest {
    /**
     * These are the adapter positions of the drawer's entries, in list order; tap() finds each one
     * with findViewHolderForAdapterPosition.
     */
    private static final int SETTINGS = 0, UPGRADE = 1, SHARE = 2, RATE = 3, CONTACT = 4, POLICY = 5;

    private LauncherActivity launcher;

    @After
    public void unpay() {
        Billing.resetForTest();
    }

    @Test
    public void eachDrawerItemStartsItsActionOnceTheDrawerHasClosed() {
        Phone.setUp(RuntimeEnvironment.getApplication());
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        String pkg = launcher.getPackageName();
        assertEquals(SettingsActivity.class.getName(), tap(SETTINGS).getComponent().getClassName());
        // Share starts a chooser, so the ACTION_SEND intent is read from the chooser's
        // EXTRA_INTENT.
        Intent share = tap(SHARE).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(MyConfig.URL_STORE + pkg, share.getStringExtra(Intent.EXTRA_TEXT));
        // filterEquals compares action, data, type, component and categories but not extras, so
        // only the market and mailto URIs are checked here.
        assertTrue(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)).filterEquals(tap(RATE)));
        assertTrue(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + MyConfig.DEV_MAIL)).filterEquals(tap(CONTACT)));
        assertEquals(PolicyActivity.class.getName(), tap(POLICY).getComponent().getClassName());
        // Upgrade starts no activity, which gives null; it shows DialogUpgratePremium instead.
        assertNull(tap(UPGRADE));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogUpgratePremium);
    }

    @Test
    public void upgradeAnswersUnpaidAndOnlyATestPaidPlanHidesTheAds() {
        Phone.setUp(RuntimeEnvironment.getApplication());
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        // the longest plan (checked at first) is asked for: the store answers unpaid
        tap(UPGRADE);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_sure).performClick();
        // Billing.purchase posts its answer to the main looper, so the answer only arrives during
        // this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(MyApplication.getInstance().isPremium());
        FrameLayout adFrame = openTrim();
        assertEquals(1, adFrame.getChildCount());
        assertTrue(adFrame.getChildAt(0) instanceof Banner);
        // Unpaid, the trim screen still adds its Banner, which stays GONE here.
        assertEquals(View.GONE, adFrame.getChildAt(0).getVisibility());

        // a month the test has paid for
        Billing.setPaidForTest(1);
        tap(UPGRADE);
        dialog = ShadowDialog.getLatestDialog();
        // The month button picks plan code 1, the plan that setPaidForTest(1) marked as paid.
        dialog.findViewById(R.id.rd_month).performClick();
        dialog.findViewById(R.id.tv_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MyApplication.getInstance().isPremium());
        // The log is cleared first, so only entries written while the trim screen opens count
        // against the baseads tag.
        ShadowLog.clear();
        adFrame = openTrim();
        // Paid, no Banner is added to the frame at all.
        assertEquals(0, adFrame.getChildCount());
        assertTrue(ShadowLog.getLogsForTag("baseads").isEmpty());
    }

    /** Trim from the home screen; returns its ad frame once the ad loads have answered. */
    private FrameLayout openTrim() {
        // The launcher only records the intent it started, so the trim activity is built here from
        // that intent.
        launcher.findViewById(R.id.tv_trim).performClick();
        ProcessVideoActivity trim = Robolectric.buildActivity(ProcessVideoActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return trim.findViewById(R.id.banner);
    }

    /** Opens the drawer by the toolbar's toggle, taps the item; it runs 200 ms after the drawer closed. */
    private Intent tap(int position) {
        Toolbar toolbar = launcher.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // Every ImageButton in the toolbar is clicked, and the navigation toggle is one of
            // them.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = launcher.findViewById(R.id.list);
        assertTrue(list.isShown());
        // The latest dialog is kept so the check below can show that no dialog appeared before the
        // delay ran out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The click hides the drawer at once, before any delay has passed.
        assertFalse(list.isShown());
        // At 199 ms nothing has started and no new dialog is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199));
        assertNull(shadowOf(launcher).peekNextStartedActivity());
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        // This extra 1 ms reaches 200 ms, so the entry's action runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        return shadowOf(launcher).getNextStartedActivity();
    }
}
