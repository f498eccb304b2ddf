/*
 * Drives the video screen end to end under Robolectric: each test opens it from a launcher entry,
 * hands back a generated clip through the chooser result, adjusts the screen's controls if needed,
 * saves under a name and waits for the player to start. The helpers must run in that order (open,
 * then save, then runJob's polling), because processing finishes off the main thread and its
 * results reach the screen only when the main looper is idled. Outputs are checked outside the app
 * by running the host's ffmpeg and ffprobe on the saved file, so both tools must be on the path.
 */
package com.teldanix.videomaster.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.jaygoo.widget.RangeSeekBar;
import com.teldanix.videomaster.R;
import com.vondear.rxui.view.dialog.RxDialogEditSureCancel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Consumer;

import phone.Phone;
import phone.ShadowPreparingVideoView;

import static com.github.hiteshsondhi88.libffmpeg.FileUtils.APP_DIRECTORY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reverse, speed and trim from the home screen's entries, through the save dialog, to the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPreparingVideoView.class)
public class ProcessVideoActivityTest {
    /**
     * W and H size both the generated clips and the raw frames decoded for comparison, so frame()
     * can slice exactly W*H*3 bytes per frame.
     */
    private static final int W = 64, H = 48;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        Phone.setUp(RuntimeEnvironment.getApplication());
    }

    @Test
    public void reverseStartsWithTheInputsLastFrame() throws Exception {
        File in = Phone.makeVideo(tmp.newFile("in.mp4"), W, H, 2, true);
        File out = runJob(R.id.tv_reverse, in, a -> { }, "reversed");
        // the output's first frame is the input's last one, far from the input's first
        byte[] outFirst = frame(out, false);
        // The output's first frame must be more than four times closer to the input's last frame
        // than to its first, measured as mean byte difference.
        assertTrue(diff(outFirst, frame(in, true)) * 4 < diff(outFirst, frame(in, false)));
        // Reversing keeps the length: a 2 s input gives about 2 s out, within 0.15 s.
        assertEquals(2.0, seconds(out), 0.15);
    }

    @Test
    public void speedTwiceHalvesTheLength() throws Exception {
        File in = Phone.makeVideo(tmp.newFile("in.mp4"), W, H, 4, true);
        File out = runJob(R.id.tv_speed, in, a -> {
            ((SeekBar) a.findViewById(R.id.sb_speed)).setProgress(20);
            assertEquals("2.0x", ((TextView) a.findViewById(R.id.tv_speed)).getText().toString());
        }, "fast");
        assertEquals(2.0, seconds(out), 0.2);
    }

    @Test
    public void trimKeepsTheChosenSecond() throws Exception {
        File in = Phone.makeVideo(tmp.newFile("in.mp4"), W, H, 3, true);
        File out = runJob(R.id.tv_trim, in, a -> {
            RangeSeekBar range = a.findViewById(R.id.rangeSeekBar);
            // the range came from the prepared player: the whole 3 s clip
            assertTrue(range.isEnabled());
            assertArrayEquals(new float[]{0, 3}, range.getCurrentRange(), 0);
            // Choosing 1 to 2 s should leave a 1 s output.
            range.setValue(1, 2);
        }, "cut");
        assertEquals(1.0, seconds(out), 0.15);
    }

    @Test
    public void twoJobsInARowOpenOnePlayerEach() throws Exception {
        File in = Phone.makeVideo(tmp.newFile("in.mp4"), W, H, 1, false);
        runJob(R.id.tv_reverse, in, a -> { }, "job1");
        runJob(R.id.tv_reverse, in, a -> { }, "job2");
        // runJob already consumed one play intent per job, so null here means neither job started
        // a second player.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void anEmptyOrTakenNameIsRefused() throws Exception {
        ProcessVideoActivity activity = open(R.id.tv_reverse, Phone.makeVideo(tmp.newFile("in.mp4"), W, H, 1, false));
        // The clash is made in APP_DIRECTORY, where outputs are written as the name plus ".mp4".
        assertTrue(new File(APP_DIRECTORY, "taken.mp4").createNewFile());
        // Each case pairs the typed name with the toast it must produce.
        Object[][] cases = {{"", R.string.please_enter_story_name_}, {"taken", R.string.video_name_already_exist_}};
        for (Object[] c : cases) {
            Dialog dialog = save(activity, (String) c[0]);
            assertEquals(activity.getString((Integer) c[1]), ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
            // Still being the latest dialog shows a refused save opens no progress dialog;
            // dismissing it lets the next case's save open a fresh one.
            assertSame(dialog, ShadowDialog.getLatestDialog());
            dialog.dismiss();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anUnreadableVideoEndsInOneErrorDialogPerSave() throws Exception {
        File in = tmp.newFile("broken.mp4");
        // Text contents make processing fail, so each save should end in the error dialog.
        Files.write(in.toPath(), "not a video".getBytes());
        ProcessVideoActivity activity = open(R.id.tv_reverse, in);
        for (int saves = 1; saves <= 2; saves++) {
            save(activity, "broken" + saves);
            // Polls for up to 20 s, sleeping so background work can progress and idling so the
            // callbacks it posts run, until there is one error dialog per save so far.
            for (long end = System.currentTimeMillis() + 20000; errors(activity) < saves && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The extra wait and idle let a late duplicate error dialog appear, which the equality
            // below would then catch.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(saves, errors(activity));
            ShadowDialog.getLatestDialog().dismiss();
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theTrimRangeLoopEndsWithTheScreen() throws Exception {
        ProcessVideoActivity activity = open(R.id.tv_trim, Phone.makeVideo(tmp.newFile("in.mp4"), W, H, 2, false));
        // Destroying the screen must stop the repeating trim-range task; idling 30 s of looper
        // time runs anything still due, and a zero next task time means nothing stays queued.
        activity.onDestroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
    }

    /** How many error dialogs the screen has shown. */
    private static int errors(ProcessVideoActivity activity) {
        // Counts every dialog shown during the test, dismissed ones included, whose txt view holds
        // the error_merging text, so the count only grows across saves.
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(R.id.txt);
            if (text != null && activity.getString(R.string.error_merging).contentEquals(text.getText())) {
                count++;
            }
        }
        return count;
    }

    /** The launcher's entry opens the screen; the chooser (request 100) hands back the video. */
    private ProcessVideoActivity open(int entry, File video) {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(entry).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        ProcessVideoActivity activity = Robolectric.buildActivity(ProcessVideoActivity.class, started).setup().get();
        activity.findViewById(R.id.uploadVideo).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(100, chooser.requestCode);
        // The chooser is recorded both as a for-result start and as a plain start; popping it here
        // leaves the player's intent as the next one runJob reads.
        assertSame(chooser.intent, shadowOf(activity).getNextStartedActivity());
        // The picked video comes back as a file Uri in the result's data.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the action and saves under the name; returns the save dialog. */
    private Dialog save(ProcessVideoActivity activity, String name) {
        // The same reverseVideo button starts every job and opens the name dialog.
        activity.findViewById(R.id.reverseVideo).performClick();
        RxDialogEditSureCancel dialog = (RxDialogEditSureCancel) ShadowDialog.getLatestDialog();
        dialog.getEditText().setText(name);
        // The dialog's save button is found by its visible label through a search of its view
        // tree.
        find(dialog.getWindow().getDecorView(), activity.getString(R.string.save)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Runs one job and returns its output, checked to be the file the player opens. */
    private File runJob(int entry, File in, Consumer<ProcessVideoActivity> settings, String name) throws Exception {
        ProcessVideoActivity activity = open(entry, in);
        settings.accept(activity);
        save(activity, name);
        // Right after a valid save the latest dialog is the progress dialog it opened.
        Dialog progress = ShadowDialog.getLatestDialog();
        Intent play = null;
        // Polls for up to 60 s of real time, idling the main looper each round so the finished job
        // can start the player.
        for (long end = System.currentTimeMillis() + 60000; play == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            play = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Activity_VideoPlay.class.getName(), play.getComponent().getClassName());
        // The progress must have reached 100 and its dialog be closed by the time the player
        // starts.
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.progress_bar)).getProgress());
        assertFalse(progress.isShowing());
        File out = new File(APP_DIRECTORY, name + ".mp4");
        // The output path is handed to the player as EXTRA_TEXT and must be the name plus ".mp4"
        // in APP_DIRECTORY.
        assertEquals(out.getAbsolutePath(), play.getStringExtra(Intent.EXTRA_TEXT));
        Activity player = Robolectric.buildActivity(Activity_VideoPlay.class, play).setup().get();
        VideoView view = player.findViewById(R.id.video_view);
        assertEquals(out.getAbsolutePath(), shadowOf(view).getVideoPath());
        // The player loads that same path and is already playing after setup.
        assertTrue(view.isPlaying());
        return out;
    }

    /**
     * Depth-first search for a Button whose text equals the given text; returns null when no view
     * matches.
     */
    private static View find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first or last frame as W x H RGB bytes, decoded by ffmpeg. */
    private static byte[] frame(File video, boolean last) throws Exception {
        // ffmpeg writes every frame, scaled to W x H as packed RGB, to stdout; at 3 bytes a pixel
        // each frame is 64*48*3 = 9216 bytes, so the first starts at 0 and the last at the length
        // minus 9216.
        byte[] all = run("ffmpeg", "-v", "error", "-i", video.getPath(), "-s", W + "x" + H,
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
        int size = W * H * 3;
        int from = last ? all.length - size : 0;
        return Arrays.copyOfRange(all, from, from + size);
    }

    /**
     * Mean absolute difference per byte, 0 to 255, with bytes masked to unsigned values first.
     */
    private static double diff(byte[] a, byte[] b) {
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += Math.abs((a[i] & 0xff) - (b[i] & 0xff));
        }
        return sum / a.length;
    }

    private static double seconds(File video) throws Exception {
        // ffprobe prints only the container duration, such as "2.000000", which is trimmed and
        // parsed as seconds.
        return Double.parseDouble(new String(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", video.getPath())).trim());
    }

    private static byte[] run(String... cmd) throws Exception {
        // stderr goes to the test's own output so tool errors show up there.
        Process process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // stdout is read to the end before waitFor, so a large frame dump can't block the process
        // on a full pipe.
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[65536];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        // A nonzero exit code from the tool fails the test.
        assertEquals(0, process.waitFor());
        return bytes.toByteArray();
    }
}
