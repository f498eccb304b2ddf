/*
 * Runs the slideshow flow end to end under Robolectric, using generated photos and an audio file
 * and a content server started once for the class. Each screen is built from the intent the
 * previous one started. Because downloads and ffmpeg jobs finish off the main thread, waitUntil
 * alternates advancing the main looper's clock with real sleeps until a condition holds or 60 s
 * pass. Results are checked against the app's state (selected images, chosen frame) and by running
 * the host's ffmpeg and ffprobe on saved files. Pixel colours are compared per channel with a
 * tolerance.
 */
package com.teldanix.videomaster.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.teldanix.videomaster.MyApplication;
import com.teldanix.videomaster.MyConfig;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.data.ImageData;
import com.teldanix.videomaster.makebanner.FileUtil;
import com.teldanix.videomaster.makebanner.SelectAudioActivity;
import com.vondear.rxui.view.dialog.RxDialogEditSureCancel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import phone.ContentServer;
import phone.Phone;
import phone.ShadowFileMediaMetadataRetriever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The slideshow: Create → picker → PreviewActivity (frame, Title) → SelectAudioActivity (music,
 * save) → Activity_VideoPlay, on photos and a sound file made here, with the content server
 * stand-in (stubs/server: frame/frame1.png is a red border around a clear middle; the title
 * themes Classic and Party each have start/1.jpg and end/1.jpg of their own colour).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileMediaMetadataRetriever.class)
public class SlideshowTest {
    /**
     * One photo is made per colour, in this order, so three photos give three image inputs and, at
     * 2 s each, a 6 s show.
     */
    private static final int[] PHOTO_COLOURS = {0x2040E0, 0x20C040, 0xE0E020};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MyApplication app;

    @BeforeClass
    public static void startServer() {
        // Started once, before any screen asks it for frames or title themes.
        ContentServer.start(0);
    }

    @Before
    public void setUp() {
        // Kept as MyApplication because the tests read its selected images and chosen frame.
        app = (MyApplication) RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        // The app's folders are made once per run; the host clears its storage between tests.
        FileUtils.TEMP_IMG_DIRECTORY.mkdirs();
    }

    @Test
    public void photosPreviewFrameMakeMusicSave() throws Exception {
        PreviewActivity preview = openPreview();
        assertEquals(PHOTO_COLOURS.length, ((RecyclerView) preview.findViewById(R.id.rv_photos)).getAdapter().getItemCount());

        // "no frame" first, then the server's frames; choose frame1
        RecyclerView frames = preview.findViewById(R.id.rv_frame);
        // Four rows: the "no frame" row plus three server frames, so row 1 is the first server
        // frame.
        waitUntil("frames", () -> frames.getAdapter().getItemCount() == 4);
        itemView(frames, 1).findViewById(R.id.clickableView).performClick();
        // Choosing a frame downloads it to frameFile; Make must wait for that file.
        waitUntil("frame file", FileUtils.frameFile::exists);
        assertEquals(MyConfig.URL_BASE + "/2018/VideoMaker/frame/frame1.png", app.getFrame());

        preview.findViewById(R.id.btn_make).performClick();
        Intent make = waitForStarted(preview);
        assertEquals(SelectAudioActivity.class.getName(), make.getComponent().getClassName());
        // Make writes one dot-prefixed, numbered jpg per selected photo into the image input
        // folder.
        assertEquals(new TreeSet<>(Arrays.asList(".0.jpg", ".1.jpg", ".2.jpg")),
                new TreeSet<>(Arrays.asList(new File(FileUtil.getImageInput()).list())));

        SelectAudioActivity audio = Robolectric.buildActivity(SelectAudioActivity.class, make).setup().get();
        // Opening this screen starts an ffmpeg chain that leaves the temporary slide video behind.
        waitForFFmpeg(audio);
        assertTrue(new File(FileUtil.getSlideVideo(), ".slide_video_tmp.mp4").isFile());

        audio.findViewById(R.id.linearMusic).performClick();
        // Child 2 of the editor flipper is the music panel.
        assertEquals(2, ((ViewFlipper) audio.findViewById(R.id.view_flipper_editor)).getDisplayedChild());
        audio.findViewById(R.id.rlAddMusic).performClick();
        Intent pick = pickIntent(audio);
        assertEquals("audio/*", pick.getType());
        File song = Phone.makeAudio(tmp.newFile("song.m4a"), 2.5);
        shadowOf(audio).receiveResult(pick, Activity.RESULT_OK, Phone.pickedFiles(song));
        // The picked song is merged by another ffmpeg run, after which its name and the delete
        // button show.
        waitForFFmpeg(audio);
        assertEquals("song.m4a", ((TextView) audio.findViewById(R.id.txt_playesongname)).getText().toString());
        assertEquals(View.VISIBLE, audio.findViewById(R.id.btnDeleteMusic).getVisibility());

        audio.findViewById(R.id.imageDone).performClick();
        RxDialogEditSureCancel name = (RxDialogEditSureCancel) ShadowDialog.getLatestDialog();
        name.getEditText().setText("my_show");
        button(name, audio.getString(R.string.save)).performClick();
        waitForFFmpeg(audio);
        Intent play = waitForStarted(audio);
        File saved = new File(FileUtil.getMyVideo(), "my_show.mp4");
        assertEquals(Activity_VideoPlay.class.getName(), play.getComponent().getClassName());
        assertEquals(saved.getAbsolutePath(), play.getStringExtra(Intent.EXTRA_TEXT));

        // 3 photos x 2 s, with sound, the frame's red border over the photo
        List<String> probe = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
                "-of", "csv=p=0", saved.getAbsolutePath());
        assertTrue(probe.toString(), probe.contains("audio") && probe.contains("video"));
        // The duration is the last line, printed after the per-stream codec types.
        double seconds = Double.parseDouble(probe.get(probe.size() - 1));
        assertEquals(6.0, seconds, 0.5);
        File still = new File(tmp.getRoot(), "still.png");
        // A still at 1 s falls inside the first photo's 2 s.
        run("ffmpeg", "-nostdin", "-v", "error", "-ss", "1", "-i", saved.getAbsolutePath(), "-frames:v", "1", still.getAbsolutePath());
        Bitmap frame = BitmapFactory.decodeFile(still.getAbsolutePath());
        // Near the corner lies the frame's red border; the point well inside shows the first photo
        // through the frame's clear middle.
        assertColour(0xE53835, frame.getPixel(10, 10));
        assertColour(PHOTO_COLOURS[0], frame.getPixel(360, 360));
    }

    @Test
    public void aSavedNameGetsOneExtensionAndAnEmptyOneTheFallback() throws Exception {
        PreviewActivity preview = openPreview();
        preview.findViewById(R.id.btn_make).performClick();
        SelectAudioActivity audio = Robolectric.buildActivity(SelectAudioActivity.class, waitForStarted(preview)).setup().get();
        waitForFFmpeg(audio);
        // a second loading keeps the first one's dialog
        audio.showLoading();
        audio.showLoading();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        audio.dismissLoading();
        // Two rounds: save under the prefilled name, then under an emptied one.
        for (boolean emptied : new boolean[]{false, true}) {
            audio.findViewById(R.id.imageDone).performClick();
            RxDialogEditSureCancel name = (RxDialogEditSureCancel) ShadowDialog.getLatestDialog();
            String prefilled = name.getEditText().getText().toString();
            if (emptied) {
                name.getEditText().setText("");
            }
            button(name, audio.getString(R.string.save)).performClick();
            // The name dialog closes on save even when the name is empty.
            assertFalse(name.isShowing());
            String saved = new File(waitForStarted(audio).getStringExtra(Intent.EXTRA_TEXT)).getName();
            // A prefilled name is saved as-is, with no second ".mp4"; an empty one becomes the app
            // name, digits and ".mp4".
            assertTrue(saved, emptied ? saved.matches(audio.getString(R.string.app_name) + "\\d+\\.mp4") : saved.equals(prefilled));
            assertTrue(new File(FileUtil.getMyVideo(), saved).isFile());
        }
    }

    @Test
    public void titleWrapsTheSelectionAndASecondTitleReplacesIt() throws Exception {
        PreviewActivity preview = openPreview();
        List<String> photos = paths();

        TitleActivity title = openTitle(preview);
        saveTitle(title);
        List<String> first = paths();
        // The title adds one picture before the photos and one after, leaving the photos between
        // unchanged.
        assertEquals(photos, first.subList(1, first.size() - 1));
        assertColour(0x3848A9, centre(first.get(0)));
        assertColour(0x7CB242, centre(first.get(first.size() - 1)));
        // The title screen finishes by starting a new preview, so the second title starts from the
        // updated selection.
        preview = Robolectric.buildActivity(PreviewActivity.class, waitForStarted(title)).setup().get();

        // the other theme, chosen from the bottom sheet
        TitleActivity party = openTitle(preview);
        ImageView start = party.findViewById(R.id.iv_start);
        ImageView end = party.findViewById(R.id.iv_end);
        Drawable classicStart = start.getDrawable();
        Drawable classicEnd = end.getDrawable();
        itemView(party.findViewById(R.id.rvThemeTitle), 1).performClick();
        assertEquals("Party", ((TextView) party.findViewById(R.id.tv_theme)).getText().toString());
        // Party's images load asynchronously, so the wait compares drawable identity against
        // Classic's.
        waitUntil("Party's images", () -> start.getDrawable() != classicStart && end.getDrawable() != classicEnd);
        saveTitle(party);
        List<String> second = paths();
        // A second title replaces the first one's pictures instead of adding more.
        assertEquals(photos, second.subList(1, second.size() - 1));
        assertColour(0xBFCA32, centre(second.get(0)));
        assertColour(0xEB407A, centre(second.get(second.size() - 1)));
        // Title pictures are written to TEMP_IMG_DIRECTORY, which setUp creates.
        assertEquals(FileUtils.TEMP_IMG_DIRECTORY, new File(second.get(0)).getParentFile());
        assertEquals(FileUtils.TEMP_IMG_DIRECTORY, new File(second.get(second.size() - 1)).getParentFile());
    }

    @Test
    public void titleDoneBeforeItsPicturesLoadLeavesTheSelection() throws Exception {
        PreviewActivity preview = openPreview();
        List<String> photos = paths();
        preview.findViewById(R.id.btn_title).performClick();
        // done at once, while the theme list (and so its pictures) is still being fetched
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class, waitForStarted(preview)).create().get();
        shadowOf(title).clickMenuItem(R.id.menu_done);
        button(ShadowDialog.getLatestDialog(), title.getString(R.string.apply)).performClick();
        // the save runs while the main looper, which would deliver the pictures, waits
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing was applied: the screen stays, no next screen starts and the selection is
        // unchanged.
        assertFalse(title.isFinishing());
        assertNull(shadowOf(title).getNextStartedActivity());
        assertEquals(photos, paths());
    }

    @Test
    public void titleServerDownRetriesFiveTimesThenSaysSoAndCloses() throws Exception {
        // the server answers every request with an error
        System.setProperty(ContentServer.DOWN, "true");
        try {
            // The same extra openTitle checks on the intent from the preview.
            Intent intent = new Intent(app, TitleActivity.class).putExtra("ISFROMPREVIEW", true);
            TitleActivity title = Robolectric.buildActivity(TitleActivity.class, intent).setup().get();
            waitUntil("finish", title::isFinishing);
            // Six requests: the first plus five retries.
            assertEquals(6, (int) Integer.getInteger(ContentServer.DOWN + ".requests"));
            // Six failures still give only one toast.
            assertEquals(1, ShadowToast.shownToastCount());
            assertEquals("Error! Please try again.", ShadowToast.getTextOfLatestToast());
        } finally {
            // Both properties are cleared even on failure, so later tests see a working server.
            System.clearProperty(ContentServer.DOWN);
            System.clearProperty(ContentServer.DOWN + ".requests");
        }
    }

    // Home → Create → the picker hands back the photos → PreviewActivity
    private PreviewActivity openPreview() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.tv_create).performClick();
        // The pick intent is taken and cleared so the next started intent read is the preview.
        Intent pick = pickIntent(launcher);
        File[] photos = new File[PHOTO_COLOURS.length];
        for (int i = 0; i < photos.length; i++) {
            // Solid 480 x 320 photos, one per colour.
            photos[i] = Phone.makePicture(tmp.newFile("photo" + i + ".jpg"), 480, 320, PHOTO_COLOURS[i]);
        }
        shadowOf(launcher).receiveResult(pick, Activity.RESULT_OK, Phone.pickedFiles(photos));
        Intent preview = waitForStarted(launcher);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        return Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
    }

    private static TitleActivity openTitle(PreviewActivity preview) {
        preview.findViewById(R.id.btn_title).performClick();
        Intent intent = waitForStarted(preview);
        assertTrue(intent.getBooleanExtra("ISFROMPREVIEW", false));
        TitleActivity title = Robolectric.buildActivity(TitleActivity.class, intent).setup().get();
        // Waits until both theme images are shown, since Done before they load applies nothing, as
        // the test above checks.
        waitUntil("theme images", () -> ((ImageView) title.findViewById(R.id.iv_start)).getDrawable() != null
                && ((ImageView) title.findViewById(R.id.iv_end)).getDrawable() != null);
        return title;
    }

    private static void saveTitle(TitleActivity title) {
        shadowOf(title).clickMenuItem(R.id.menu_done);
        button(ShadowDialog.getLatestDialog(), title.getString(R.string.apply)).performClick();
        // Finishing the screen marks the title as applied.
        waitUntil("title saved", title::isFinishing);
    }

    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (ImageData data : app.getSelectedImages()) {
            paths.add(data.imagePath);
        }
        return paths;
    }

    /**
     * Centre pixel of the decoded image at the path.
     */
    private static int centre(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * Compares red, green and blue separately, each within 24 of the expected value; alpha is
     * ignored. An expected blue of 0xA9 (169) accepts 145 to 193.
     */
    private static void assertColour(int expected, int actual) {
        int[] shifts = {16, 8, 0};
        for (int shift : shifts) {
            int e = (expected >> shift) & 0xFF;
            int a = (actual >> shift) & 0xFF;
            assertTrue(String.format("expected %06X, got %06X", expected & 0xFFFFFF, actual & 0xFFFFFF), Math.abs(e - a) <= 24);
        }
    }

    private static View itemView(RecyclerView list, int position) {
        // Row views exist only after layout, which idling the looper brings about.
        waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Breadth-first search of the dialog's views for a Button with exactly this text; fails the
     * test when none matches.
     */
    private static Button button(Dialog dialog, String text) {
        List<View> views = new ArrayList<>();
        views.add(dialog.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
                return (Button) view;
            }
            if (view instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) {
                    views.add(((ViewGroup) view).getChildAt(j));
                }
            }
        }
        throw new AssertionError("no button " + text);
    }

    private static Intent pickIntent(Activity activity) {
        // A for-result start also shows among plain started activities, so clearing them keeps it
        // from being read as the next screen.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).clearNextStartedActivities();
        return pick;
    }

    private static Intent waitForStarted(Activity activity) {
        final Intent[] started = new Intent[1];
        // The array carries the popped intent out of the lambda; each call pops one, so the first
        // non-null intent is kept.
        waitUntil("next screen", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    // until the chain of ffmpeg steps is over and its progress dialog gone
    private static void waitForFFmpeg(Activity activity) {
        // Done only when no ffmpeg command runs and the latest dialog, the progress dialog, is
        // hidden.
        waitUntil("ffmpeg", () -> !FFmpeg.getInstance(activity).isFFmpegCommandRunning()
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Each round advances the main looper 10 ms to run due tasks, then sleeps 10 ms so background
     * threads progress; fails after 60 s of real time.
     */
    private static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static List<String> run(String... cmd) throws Exception {
        // stderr is merged into the lines, so the exit-code failure message shows the tool's
        // errors.
        Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line.trim());
            }
        }
        assertEquals(lines.toString(), 0, process.waitFor());
        return lines;
    }
}
