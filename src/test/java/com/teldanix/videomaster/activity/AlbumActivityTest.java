/*
 * Checks the saved-videos album reached from the home screen. Two generated videos in the app
 * folder are listed newest first with their details and a thumbnail; one is shared, the other
 * deleted after confirmation, and the remaining one plays in Activity_VideoPlay. The list's ad
 * slot is checked only through the errors its networks write under the baseads log tag. The
 * helpers row and text read bound rows after idling the main looper.
 */
package com.teldanix.videomaster.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.teldanix.videomaster.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import phone.Phone;
import phone.ShadowFileMediaMetadataRetriever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileMediaMetadataRetriever.class)
public class AlbumActivityTest {

    @Test
    public void listsTheVideosSharesDeletesOneAndPlaysOnTap() throws Exception {
        Phone.setUp(RuntimeEnvironment.getApplication());
        File dir = FileUtils.APP_DIRECTORY;
        dir.mkdirs();
        // Removes .mp4 files left by other runs so the list holds exactly the two made here; other
        // files stay.
        for (File old : dir.listFiles()) {
            if (old.getName().endsWith(".mp4")) {
                old.delete();
            }
        }
        File older = Phone.makeVideo(new File(dir, "first.mp4"), 64, 64, 1, false);
        File newer = Phone.makeVideo(new File(dir, "second.mp4"), 640, 360, 2, false);
        // Ten seconds older than the second video, so newest-first order does not depend on write
        // timing.
        older.setLastModified(newer.lastModified() - 10_000);

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.tv_my_videos).performClick();
        // Built from the intent that the launcher's click recorded.
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        RecyclerView list = album.findViewById(R.id.rv_album);

        // newest first, each row with its name, path, duration, size and a thumbnail of the video
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        View second = row(list, 1);
        assertEquals("Name : second.mp4", text(first, R.id.tv_name));
        assertEquals("Path : " + newer.getAbsolutePath(), text(first, R.id.tv_path));
        // The second video is 2 s long, shown as minutes and seconds; the label is asserted
        // exactly as the screen spells it.
        assertEquals("Duaration : 00:02", text(first, R.id.tv_duration));
        assertEquals("Size : " + Formatter.formatFileSize(album, newer.length()), text(first, R.id.tv_size));
        assertEquals("Name : first.mp4", text(second, R.id.tv_name));
        ImageView thumbnail = first.findViewById(R.id.iv_thumbnail);
        long end = System.currentTimeMillis() + 60_000;
        // Waits for the thumbnail and at least three ad errors; the loop just stops at 60 s
        // without failing, so the asserts that follow report what is missing.
        while ((thumbnail.getDrawable() == null || adErrors().size() < 3) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(thumbnail.getDrawable());
        // decoded at the view's size, not the video's
        assertTrue(((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() <= thumbnail.getWidth());
        // the second row holds a native ad slot: whichever network goes first, both are asked
        assertEquals(Arrays.asList("error load native admob: 3", "error load native admob: 3",
                "error load native facebook: No fill"), adErrors());
        assertEquals(View.GONE, first.findViewById(R.id.frame_ads).getVisibility());

        // share sends the file
        second.findViewById(R.id.rl_share).performClick();
        Intent chooser = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(older), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // delete asks first, then the file and its row go
        first.findViewById(R.id.rl_delete).performClick();
        // The click only opens a dialog, so the file is still there until it is confirmed.
        assertTrue(newer.exists());
        ArrayList<View> sure = new ArrayList<>();
        // findViewsWithText matches any view containing the text regardless of case, so the list
        // is narrowed to views whose text is exactly Delete.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(sure, "Delete", View.FIND_VIEWS_WITH_TEXT);
        sure.removeIf(v -> !"Delete".contentEquals(((TextView) v).getText()));
        sure.get(0).performClick();
        // Lets the deletion's list update run before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(1, list.getAdapter().getItemCount());
        View left = row(list, 0);
        assertEquals("Name : first.mp4", text(left, R.id.tv_name));

        // a tap on the thumbnail plays the video
        left.findViewById(R.id.iv_thumbnail).performClick();
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(Activity_VideoPlay.class.getName(), play.getComponent().getClassName());
        Activity_VideoPlay player = Robolectric.buildActivity(Activity_VideoPlay.class, play).setup().get();
        VideoView videoView = player.findViewById(R.id.video_view);
        assertEquals(older.getAbsolutePath(), shadowOf(videoView).getVideoPath());
        assertTrue(videoView.isPlaying());
    }

    private static List<String> adErrors() {
        List<String> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("baseads")) {
            errors.add(item.msg);
        }
        Collections.sort(errors);
        return errors;
    }

    private static View row(RecyclerView list, int position) {
        // Idles first so pending adapter changes and layout are done and the holder exists; a row
        // that is not laid out gives null here.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
