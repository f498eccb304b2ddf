/*
 * Covers the merge flow, from the home screen's merge entry to playing the result.
 * VideoPickerActivity scans the camera folder, lists the readable videos newest first, and lets
 * the user pick two to five of them and name the output. VideoEncodeService then writes the merged
 * file, notifies, and starts the player. Each test makes its clips in the camera folder and calls
 * MediaStoreProvider.install before the picker is built, so the scan sees them. Clip making and
 * encoding run on real threads, so idleUntil alternates main-looper idling with short sleeps. The
 * merged file is checked with MediaMetadataRetriever and with a frame taken out by an ffmpeg
 * process.
 */
package com.teldanix.videomaster.merge;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.activity.Activity_VideoPlay;
import com.teldanix.videomaster.activity.LauncherActivity;
import com.teldanix.videomaster.service.VideoEncodeService;
import com.vondear.rxui.view.dialog.RxDialogEditSureCancel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import phone.MediaStoreProvider;
import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPickerActivityTest {

    private Application app;
    private File camera;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        // This is the camera folder under the external storage root; every test writes its clips
        // here.
        camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // the app's folder, made when FileUtils was first loaded (once per JVM, maybe in an earlier test's storage)
        FileUtils.APP_DIRECTORY.mkdirs();
    }

    @Test
    public void mergesTwoClipsOfDifferentSizesAtTheLargestWidthAndHeight() throws Exception {
        long now = System.currentTimeMillis();
        // an upper-case extension is a video all the same
        File wide = Phone.makeVideo(new File(camera, "wide.MP4"), 320, 240, 2.0, true);
        File tall = Phone.makeVideo(new File(camera, "tall.mp4"), 240, 320, 1.5, true);
        File broken = new File(camera, "broken.mp4");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a video".getBytes("UTF-8"));
        }
        // The modification times fix the grid's newest-first order: broken is newest, tall is 60 s
        // old and wide is 120 s old.
        wide.setLastModified(now - 120_000);
        tall.setLastModified(now - 60_000);
        broken.setLastModified(now);
        // It is installed after the files exist and before any picker is built.
        MediaStoreProvider.install(app, camera);

        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        home.findViewById(R.id.tv_merge).performClick();
        final VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        final GridView grid = picker.findViewById(R.id.gallery_grid);
        // Waits, for at most 60 s, until the picker has set an adapter on the grid.
        idleUntil(() -> grid.getAdapter() != null);
        // newest first, the unreadable file left out
        assertEquals(2, grid.getAdapter().getCount());
        // Worked: tall (60 s old) comes before wide (120 s old), and broken is missing although it
        // is the newest file.
        assertEquals(tall.getAbsolutePath(), grid.getAdapter().getItem(0).toString());
        assertEquals(wide.getAbsolutePath(), grid.getAdapter().getItem(1).toString());

        // Position 1 (wide) is picked before position 0 (tall), so wide is the first clip of the
        // merge. performItemClick with a null view still reaches the grid's item click listener.
        grid.performItemClick(null, 1, 1);
        grid.performItemClick(null, 0, 0);
        picker.findViewById(R.id.layout_done).performClick();
        RxDialogEditSureCancel nameDialog = (RxDialogEditSureCancel) ShadowDialog.getLatestDialog();
        nameDialog.getEditText().setText("both");
        clickButton(nameDialog, app.getString(R.string.save));

        // the phone starts the service the app asked for
        Phone.startService(app, VideoEncodeService.class);
        final Intent[] play = new Intent[1];
        // Stops once the picker has started an activity; the one-slot array lets the lambda hand
        // the intent out.
        idleUntil(() -> (play[0] = shadowOf(picker).getNextStartedActivity()) != null);

        File merged = new File(FileUtils.APP_DIRECTORY, "both.mp4");
        assertEquals(Activity_VideoPlay.class.getName(), play[0].getComponent().getClassName());
        assertEquals(merged.getAbsolutePath(), play[0].getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(merged.isFile());
        Phone.registerMedia(merged.getAbsolutePath());
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(merged.getAbsolutePath());
        // Worked: the width is the larger of 320 and 240, and the height is the larger of 240 and
        // 320, which gives 320 x 320.
        assertEquals("320", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        assertEquals("320", retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // The expected length is 2.0 s + 1.5 s = 3500 ms, with 300 ms of slack either way.
        assertEquals(3500, duration, 300);
        // the wide clip keeps its shape: black bars above and below it
        File still = new File(camera, "still.png");
        // A frame at 0.5 s falls inside the first clip, the wide one; ffmpeg must be on the PATH
        // and exit with 0.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-y", "-ss", "0.5", "-i", merged.getPath(),
                "-frames:v", "1", still.getPath()).inheritIO().start().waitFor());
        Bitmap frame = BitmapFactory.decodeFile(still.getPath());
        // Worked: 240 px of picture centred in 320 leaves (320 - 240) / 2 = 40 px bars, rows 0..39
        // and 280..319. Rows 10 and 300 therefore fall in the bars and must be near black.
        assertTrue(Color.red(frame.getPixel(160, 10)) < 40 && Color.green(frame.getPixel(160, 10)) < 40);
        assertTrue(Color.red(frame.getPixel(160, 300)) < 40 && Color.green(frame.getPixel(160, 300)) < 40);

        // the home screen and the notification heard of it
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_merge).getVisibility());
        // The home screen outlived the merge and reacted to its end: the merge icon is back and
        // its progress bar is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.progress_bar_merge).getVisibility());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1001 is the one whose text must read video_created.
        assertEquals(app.getString(R.string.video_created), shadowOf(notifications).getNotification(1001)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        Activity_VideoPlay player = Robolectric.buildActivity(Activity_VideoPlay.class, play[0]).setup().get();
        VideoView videoView = player.findViewById(R.id.video_view);
        // The player takes the path from EXTRA_TEXT and hands it unchanged to its VideoView.
        assertEquals(merged.getAbsolutePath(), shadowOf(videoView).getVideoPath());
    }

    @Test
    public void doneWantsTwoToFiveVideosAndANewName() throws Exception {
        File clip = Phone.makeVideo(new File(camera, "clip.mp4"), 160, 120, 1.0, true);
        MediaStoreProvider.install(app, camera);
        VideoPickerActivity picker = Robolectric.buildActivity(VideoPickerActivity.class).setup().get();
        final GridView grid = picker.findViewById(R.id.gallery_grid);
        idleUntil(() -> grid.getAdapter() != null);
        View done = picker.findViewById(R.id.layout_done);
        TextView count = picker.findViewById(R.id.txt_count);

        // With nothing selected, done only shows select_video_alert.
        done.performClick();
        assertEquals(app.getString(R.string.select_video_alert), ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 0, 0);
        done.performClick();
        // One clip is not enough to merge, so done answers with error_command.
        assertEquals(app.getString(R.string.error_command), ShadowToast.getTextOfLatestToast());

        // at most five; a sixth is refused
        for (int i = 0; i < 5; i++) {
            // The same grid item can be picked again each time. With the pick above, the loop's
            // first four picks reach five and its fifth pick is refused.
            grid.performItemClick(null, 0, 0);
        }
        assertEquals(String.format(app.getString(R.string.max_error), 5), ShadowToast.getTextOfLatestToast());
        // The counter shows the selected count over the limit of five.
        assertEquals("5/5", count.getText().toString());
        // a selected one is removed from the strip
        RecyclerView strip = picker.findViewById(R.id.rc_selected_photos);
        // Lets the strip's RecyclerView lay out, so that its first view holder exists.
        shadowOf(Looper.getMainLooper()).idle();
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_selected_remove).performClick();
        assertEquals("4/5", count.getText().toString());
        // Every selection is the same clip, so after one is removed the first entry is still that
        // clip.
        assertEquals(clip.getAbsolutePath(), picker.mSelectedVideos.get(0).toString());

        // the name may be neither empty nor taken
        done.performClick();
        RxDialogEditSureCancel nameDialog = (RxDialogEditSureCancel) ShadowDialog.getLatestDialog();
        nameDialog.getEditText().setText("");
        clickButton(nameDialog, app.getString(R.string.save));
        assertEquals(app.getString(R.string.please_enter_story_name_), ShadowToast.getTextOfLatestToast());
        // An existing taken.mp4 in the app's folder makes the name taken.
        new File(FileUtils.APP_DIRECTORY, "taken.mp4").createNewFile();
        nameDialog.getEditText().setText("taken");
        clickButton(nameDialog, app.getString(R.string.save));
        assertEquals(app.getString(R.string.video_name_already_exist_), ShadowToast.getTextOfLatestToast());
        // The reset makes sure the next assertion sees a new toast, not the one left by the last
        // save.
        ShadowToast.reset();
        // A name that already ends in .mp4 is checked against the same file and is refused too.
        nameDialog.getEditText().setText("taken.mp4");
        clickButton(nameDialog, app.getString(R.string.save));
        assertEquals(app.getString(R.string.video_name_already_exist_), ShadowToast.getTextOfLatestToast());
        assertTrue(nameDialog.isShowing());
        // A refused name neither closes the dialog nor starts VideoEncodeService.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void clipsThatCantBeReadEndTheMergeAsFailed() throws Exception {
        // The clip is passed as a plain path parsed into a Uri, the same way as the broken file
        // below.
        Uri clip = Uri.parse(Phone.makeVideo(new File(camera, "clip.mp4"), 160, 120, 1.0, true).getPath());
        Phone.registerMedia(clip.getPath());
        File brokenFile = new File(camera, "broken.mp4");
        try (FileOutputStream out = new FileOutputStream(brokenFile)) {
            out.write("not a video".getBytes("UTF-8"));
        }
        Uri broken = Uri.parse(brokenFile.getPath());
        // one clip with no length for the player, then no clip with a size at all
        Uri[][] cases = {{clip, broken}, {broken, broken}};
        for (Uri[] clips : cases) {
            // Broadcasts are cleared each round, so the wait only matches this round's Failed.
            shadowOf(app).clearBroadcastIntents();
            ParcelableUri uris = new ParcelableUri();
            uris.setUris(new ArrayList<>(Arrays.asList(clips)));
            // The service is started directly with the name and the ParcelableUri extras, without
            // going through the picker.
            ServiceController<VideoEncodeService> service = Robolectric.buildService(VideoEncodeService.class,
                    new Intent(app, VideoEncodeService.class).putExtra("VideoName", "unreadable").putExtra("ParcelableUri", uris))
                    .create().startCommand(0, 1);
            // The merge broadcast carries its result in the time extra, and Failed ends the wait.
            idleUntil(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(intent ->
                    "myBroadcastMergeVideo".equals(intent.getAction()) && "Failed".equals(intent.getStringExtra("time"))));
            // Either failure ends with the service stopping itself.
            assertTrue(shadowOf(service.get()).isStoppedBySelf());
        }
        // the clip the player could not open sent the user home, in a task of its own as a
        // service must
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Only the first case started the launcher; the second, where no clip is readable, started
        // nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void leavingWhileTheGalleryIsScannedIsFine() throws Exception {
        Phone.makeVideo(new File(camera, "clip.mp4"), 160, 120, 1.0, true);
        MediaStoreProvider.install(app, camera);
        List<Runnable> scans = new ArrayList<>();
        // AsyncTask background work is queued into scans instead of running, so the test decides
        // when the scan runs.
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        ActivityController<VideoPickerActivity> picker = Robolectric.buildActivity(VideoPickerActivity.class).setup();
        // the scan reads the gallery, and the screen goes before its result is handed back
        scans.forEach(Runnable::run);
        // The screen is torn down after the background part but before the result reaches the main
        // thread. The idle then delivers that result to a destroyed activity, and the test passes
        // if nothing throws.
        picker.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The limit is 60 s of wall-clock time, because clip making and encoding run on real
        // threads that the looper does not drive.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the posted main-looper work, then sleeps 10 ms so background threads can
            // progress before the condition is read again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void clickButton(Dialog dialog, String text) {
        // Fails with the button text as the message when no button matches.
        assertTrue(text, clickButton(dialog.getWindow().getDecorView(), text));
        // Idles so that work posted by the click has run before the caller checks toasts or
        // dialogs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean clickButton(View view, String text) {
        // Searches depth-first, so the first Button in tree order with exactly this text is
        // clicked. Its performClick result, true when a listener ran, becomes the answer.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickButton(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // Reached for a view that is neither a matching Button nor a group holding one.
        return false;
    }
}
