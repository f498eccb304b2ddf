/*
 * Tests the ad popup code with Robolectric by reading the debug and error messages it logs under
 * the baseads tag, since no ad ever loads in these runs. One test opens a tool screen from the
 * launcher and checks the order of load attempts. Another moves the stored start, last-show and
 * last-click times around the three PopupConfig intervals and counts show attempts. A third checks
 * the fallback chain of showPopup.
 */
package com.garbevio.huy.baseads;

import android.os.Looper;
import android.util.Log;

import com.garbevio.huy.baseads.base.BaseApplication;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.activity.LauncherActivity;
import com.teldanix.videomaster.activity.ProcessVideoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ad stand-ins never fill; what the ad code tried is read from its log (tag "baseads").
 */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {

    @After
    public void resetGates() {
        // These fields are static and outlive a test, so the 30, 60 and 120 set by the gate test
        // would otherwise hold back popups in the other tests.
        PopupConfig.TIME_START_SHOW_POPUP = 0;
        PopupConfig.OFFSET_TIME_SHOW_POPUP = 0;
        PopupConfig.TIME_HIDENT_TO_CLICK_POPUP = 0;
    }

    @Test
    public void aToolScreenTriesFacebookThenAdmobForTheBannerAndThePopup() {
        Phone.setUp(RuntimeEnvironment.getApplication());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The click makes the launcher start an activity; the intent it recorded is used to build
        // ProcessVideoActivity as the real screen.
        launcher.findViewById(R.id.tv_reverse).performClick();
        ProcessVideoActivity screen = Robolectric.buildActivity(ProcessVideoActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // the popup's gates are open (all 0): it asks Facebook again for the next time
        assertEquals(Arrays.asList("show popup facebook: " + screen.getString(R.string.AD_F_INTERSTITIAL),
                "event: custom_events_show_popup_fail"), messages(Log.DEBUG));
        // Idling the main looper runs the posted load callbacks, whose failures produce the error
        // messages checked next.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(
                "error load native facebook: No fill",
                "error load popup facebook: No fill",
                "error load popup facebook: No fill",
                "error load banner admob: 3",
                "error load popup admob: 3",
                "error load popup admob: 3"), messages(Log.ERROR));
    }

    @Test
    public void thePopupWaitsForTheStartTheLastShowAndTheLastClick() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        Popup popup = new Popup(app);
        PopupConfig.TIME_START_SHOW_POPUP = 30;
        PopupConfig.OFFSET_TIME_SHOW_POPUP = 60;
        PopupConfig.TIME_HIDENT_TO_CLICK_POPUP = 120;
        // now is read once and every stored time is set relative to it, giving elapsed times of
        // 31, 59, 61, 119 and 121 seconds against intervals of 30, 60 and 120 seconds.
        long now = System.currentTimeMillis();

        // the app has just started
        assertFalse(popup.loadAndShowPopup(null, false));
        // A count of 0 means no show was even tried, so the start gate stopped the call before any
        // attempt.
        assertEquals(0, tries());
        // ... but the gates don't hold a popup asked for without conditions
        assertFalse(popup.loadAndShowPopup(null, true));
        assertEquals(1, tries());

        // Thirty-one seconds since start clears the 30-second start gate, so this call reaches a
        // second attempt.
        app.editor.putLong("update_time_start_app", now - 31_000).apply();
        assertFalse(popup.loadAndShowPopup(null, false));
        assertEquals(2, tries());

        // Fifty-nine seconds since the last show is under the 60-second offset, so the count stays
        // at 2; the 61 seconds set next clears that gate.
        app.editor.putLong("update_time_showed_popup", now - 59_000).apply();
        assertFalse(popup.loadAndShowPopup(null, false));
        assertEquals(2, tries());
        app.editor.putLong("update_time_showed_popup", now - 61_000).apply();

        // In the same way, 119 seconds since a click holds the popup back, and 121 lets the third
        // attempt through.
        app.editor.putLong("update_time_clicked_popup", now - 119_000).apply();
        assertFalse(popup.loadAndShowPopup(null, false));
        assertEquals(2, tries());
        app.editor.putLong("update_time_clicked_popup", now - 121_000).apply();
        assertFalse(popup.loadAndShowPopup(null, false));
        assertEquals(3, tries());

        // nothing at all once bought
        app.isPurchase = true;
        assertFalse(popup.loadAndShowPopup(null, true));
        assertEquals(3, tries());
    }

    @Test
    public void showPopupBeforeFacebookFailsLoadsAdmobWithItsListener() {
        Popup popup = new Popup(RuntimeEnvironment.getApplication());
        // Returns false because nothing is loaded; the loads it starts report only once the looper
        // is idled.
        assertFalse(popup.showPopup(null, true));
        shadowOf(Looper.getMainLooper()).idle();
        // the popup's own AdMob load is answered, then the one Facebook's error starts
        assertEquals(Arrays.asList("error load popup facebook: No fill", "error load popup admob: 3",
                "error load popup admob: 3"), messages(Log.ERROR));
    }

    /** How many times a popup was tried to be shown (each fails: nothing is loaded). */
    private static int tries() {
        // Each call that reaches an attempt logs this event exactly once, so its frequency counts
        // attempts.
        return Collections.frequency(messages(Log.DEBUG), "event: custom_events_show_popup_fail");
    }

    /**
     * Filters the tag's log by exact priority, so DEBUG excludes ERROR entries and the reverse;
     * entries keep the order in which they were logged.
     */
    private static List<String> messages(int level) {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("baseads")) {
            if (item.type == level) {
                list.add(item.msg);
            }
        }
        return list;
    }
}
