/*
 * Starts the home screen from the package's launch intent and checks its navigation. The toolbar's
 * toggle opens the drawer and back closes it, each tool entry starts its screen with the expected
 * action_mode, and create asks for images. Clicks only record intents, which are read back in
 * order from the activity's shadow.
 */
package com.teldanix.videomaster.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.teldanix.videomaster.R;
import com.teldanix.videomaster.merge.VideoPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void drawerOpensAndEachToolEntryOpensItsScreen() {
        // Resolved from the manifest, so this also proves LauncherActivity is the launch screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        // the toolbar's toggle opens the drawer; back closes it
        View list = activity.findViewById(R.id.list);
        assertFalse(list.isShown());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The drawer toggle is an ImageButton child of the toolbar; clicking every such child
        // avoids relying on its index.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.isShown());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(list.isShown());

        // Each row holds a view id, the screen it must start, and the action_mode it must pass,
        // with -1 meaning the extra is not checked.
        Object[][] entries = {
                {R.id.tv_merge, VideoPickerActivity.class, -1},
                {R.id.tv_reverse, ProcessVideoActivity.class, 0},
                {R.id.tv_speed, ProcessVideoActivity.class, 1},
                {R.id.tv_trim, ProcessVideoActivity.class, 2},
                {R.id.tv_banner, PadVideoActivity.class, -1},
                {R.id.tv_my_videos, AlbumActivity.class, -1},
        };
        for (Object[] entry : entries) {
            activity.findViewById((Integer) entry[0]).performClick();
            // Reading the next started intent consumes it, so each entry sees only its own click.
            Intent started = shadow.getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), started.getComponent().getClassName());
            if ((Integer) entry[2] >= 0) {
                assertEquals(entry[2], started.getIntExtra("action_mode", -1));
            }
        }

        activity.findViewById(R.id.tv_create).performClick();
        // Create starts its picker for a result, so it is read from the for-result queue.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
    }
}
