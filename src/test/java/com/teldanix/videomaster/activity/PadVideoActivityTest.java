/*
 * Runs the banner tool through the home screen, PadVideoActivity and EditBannerActivity on
 * Robolectric, then checks the encoded result with an external ffmpeg. The first test pads a
 * generated 320 x 240 video with 60 px bars, colours them red, adds a text and a server sticker,
 * names the output and samples a frame. The second test checks how the bars scale for a tall video
 * and that an unreadable file starts nothing. Picker results are fed back by hand with
 * receiveResult. The static helpers are package-visible or public so other tests can drive the
 * same dialogs and looper.
 */
package com.teldanix.videomaster.activity;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.makebanner.EditBannerActivity;
import com.teldanix.videomaster.service.VideoPadService;
import com.vondear.rxui.view.dialog.RxDialogEditSureCancel;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import phone.ContentServer;
import phone.Phone;
import phone.ShadowFileMediaMetadataRetriever;
import phone.ShadowPreparingVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The banner job from the home screen: pick a video, set the bars, colour them, add a text and a
 * server sticker, save, and the padded video with the frame laid over it plays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFileMediaMetadataRetriever.class, ShadowPreparingVideoView.class})
public class PadVideoActivityTest {

    @BeforeClass
    public static void startServer() {
        // Started before any test, so the editor's pack list can include the server's packs.
        ContentServer.start(0);
    }

    @Test
    public void bannerJobPadsTheVideoAndLaysTheColouredFrameWithItsStickersOverIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        FileUtils.TEMP_DIRECTORY.mkdirs();
        // A 2 s, 320 x 240 clip; its height equals the player's 240 px, so one screen pixel of bar
        // is one video pixel.
        File video = Phone.makeVideo(new File(app.getCacheDir(), "clip.mp4"), 320, 240, 2, true);

        LauncherActivity home = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        home.findViewById(R.id.tv_banner).performClick();
        PadVideoActivity pad = Robolectric.buildActivity(PadVideoActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        // The picker opened at once hands back the video; the player is 240 px tall like it.
        Intent pick = shadowOf(pad).getNextStartedActivityForResult().intent;
        // The pad screen opens the picker by itself; that recorded request is answered with the
        // clip's file URI.
        shadowOf(pad).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        idle();
        ((SeekBar) pad.findViewById(R.id.sb_pad)).setProgress(60);
        // Player and video are both 240 tall, so 60 on the seek bar reads as 60 px.
        assertEquals("60 px", ((TextView) pad.findViewById(R.id.tv_pad_number)).getText().toString());
        pad.findViewById(R.id.process_video).performClick();
        Phone.startService(app, VideoPadService.class);
        EditBannerActivity edit = Robolectric.buildActivity(EditBannerActivity.class,
                shadowOf(pad).getNextStartedActivity()).setup().get();
        idle();

        // Colour: red bands, through the colour picker.
        RecyclerView menu = edit.findViewById(R.id.rv_menu);
        // The first menu entry opens the colour picker.
        menu.getChildAt(0).performClick();
        pickColor(edit, "FF0000");
        // Text: dragged from where it appears (y 86..122 of the 320 x 360 frame) into the top band.
        menu.getChildAt(1).performClick();
        idle();
        StickerView stickers = edit.findViewById(R.id.sticker_view);
        assertTrue(stickers.getCurrentSticker() instanceof TextSticker);
        // Starts at y 100, inside the text's 86..122, and moves up 80 px in steps, leaving the
        // text at 6..42 inside the 60 px top band; touch idles after each event.
        touch(stickers, MotionEvent.ACTION_DOWN, 100, 100);
        touch(stickers, MotionEvent.ACTION_MOVE, 100, 60);
        touch(stickers, MotionEvent.ACTION_MOVE, 100, 20);
        touch(stickers, MotionEvent.ACTION_UP, 100, 20);
        // A sticker of the server's second pack (after the seven bundled ones): yellow diamonds.
        menu.getChildAt(2).performClick();
        RecyclerView packs = edit.findViewById(R.id.rv_pack);
        // Nine packs means the server's two have been appended to the seven bundled ones.
        waitFor(() -> packs.getAdapter().getItemCount() == 9);
        // Position 8 must be laid out before its holder can be clicked.
        packs.scrollToPosition(8);
        idle();
        packs.findViewHolderForAdapterPosition(8).itemView.performClick();
        idle();
        ((RecyclerView) edit.findViewById(R.id.rv_sticker)).getChildAt(0).performClick();
        waitFor(() -> stickers.getCurrentSticker() instanceof DrawableSticker);

        // Done → a name: empty and existing names are refused.
        shadowOf(edit).clearNextStartedActivities();
        // With taken.mp4 present, both the bare name and the name with the extension must collide.
        new File(FileUtils.APP_DIRECTORY, "taken.mp4").createNewFile();
        shadowOf(edit).clickMenuItem(R.id.menu_done);
        RxDialogEditSureCancel name = (RxDialogEditSureCancel) ShadowDialog.getLatestDialog();
        String[][] refused = {{"", edit.getString(R.string.please_enter_story_name_)},
                {"taken", edit.getString(R.string.video_name_already_exist_)},
                {"taken.mp4", edit.getString(R.string.video_name_already_exist_)}};
        // Each refused name must show its own toast and leave the dialog open.
        for (String[] nameAndToast : refused) {
            name.getEditText().setText(nameAndToast[0]);
            button(name.getWindow().getDecorView(), edit.getString(R.string.save)).performClick();
            assertEquals(nameAndToast[1], ShadowToast.getTextOfLatestToast());
            assertTrue(name.isShowing());
        }
        name.getEditText().setText("banner");
        button(name.getWindow().getDecorView(), edit.getString(R.string.save)).performClick();

        // Saving finishes later, so the test waits until the player has been started.
        waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent play = shadowOf(edit).getNextStartedActivity();
        assertEquals(Activity_VideoPlay.class.getName(), play.getComponent().getClassName());
        File out = new File(FileUtils.APP_DIRECTORY, "banner.mp4");
        assertEquals(out.getPath(), play.getStringExtra(Intent.EXTRA_TEXT));

        // Taller by twice the bar; red bands; the text's white and the sticker's yellow in it.
        BufferedImage frame = frameOf(out);
        assertEquals(320, frame.getWidth());
        // 240 px of video plus a 60 px bar above and below.
        assertEquals(240 + 2 * 60, frame.getHeight());
        // (10, 10) lies in the top band and (10, 350) in the bottom one, rows 300..359.
        assertNear(0xFF0000, frame.getRGB(10, 10));
        assertNear(0xFF0000, frame.getRGB(10, 350));
        int white = 0;
        // Reads the whole top band, rows 0..59, as packed RGB; a pixel counts as white when all
        // three channels exceed 200.
        for (int rgb : frame.getRGB(0, 0, 320, 60, null, 0, 320)) {
            if ((rgb >> 16 & 0xFF) > 200 && (rgb >> 8 & 0xFF) > 200 && (rgb & 0xFF) > 200) {
                white++;
            }
        }
        assertTrue("text pixels in the top band: " + white, white > 100);
        assertNear(0xFCD734, frame.getRGB(96, 150));
    }

    @Test
    public void aTallVideosBandsAreScreenSizedAndAnUnreadableOneIsNotProcessed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        // 240 x 480 is twice as tall as the 240 px player, so each screen pixel of bar is two
        // video pixels.
        File tall = Phone.makeVideo(new File(app.getCacheDir(), "tall.mp4"), 240, 480, 1, false);
        File unreadable = new File(app.getCacheDir(), "unreadable.mp4");
        // Bytes that are not a video at all.
        Files.write(unreadable.toPath(), "not a video".getBytes());
        PadVideoActivity pad = Robolectric.buildActivity(PadVideoActivity.class).setup().get();
        idle();
        Intent pick = shadowOf(pad).getNextStartedActivityForResult().intent;
        shadowOf(pad).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(tall)));
        idle();
        // the player is 240 px tall, so 30 screen px of band are 60 video px
        ((SeekBar) pad.findViewById(R.id.sb_pad)).setProgress(30);
        assertEquals("60 px", ((TextView) pad.findViewById(R.id.tv_pad_number)).getText().toString());
        // The bars on screen keep the seek bar's 30 px; only the label shows the video's 60.
        assertEquals(30, pad.findViewById(R.id.view_top).getLayoutParams().height);
        assertEquals(30, pad.findViewById(R.id.view_bottom).getLayoutParams().height);

        pad.findViewById(R.id.uploadVideo).performClick();
        pick = shadowOf(pad).getNextStartedActivityForResult().intent;
        shadowOf(pad).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(unreadable)));
        idle();
        // Cleared so only starts caused by the process click can be seen by the checks below.
        shadowOf(pad).clearNextStartedActivities();
        pad.findViewById(R.id.process_video).performClick();
        assertNull(shadowOf(pad).getNextStartedService());
        assertNull(shadowOf(pad).getNextStartedActivity());
    }

    /** In the open colour picker: Custom, types the colour and selects it. */
    static void pickColor(Activity activity, String hex) {
        // Finds the dialog by its fragment tag. The neutral button switches it to the custom view,
        // and the positive button confirms, so the colour chosen is exactly hex.
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getFragmentManager()
                .findFragmentByTag("color-picker-dialog")).getDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        EditText hexText = dialog.findViewById(com.jaredrummler.android.colorpicker.R.id.cpv_hex);
        hexText.requestFocus();
        hexText.setText(hex);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static View button(View view, String text) {
        // Depth-first search for a Button whose text equals text exactly; the loop stops at the
        // first match, and the result is null when none exists.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = button(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Sends one event at view coordinates and idles, so the view handles it before the next.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle();
    }

    public static void idle() {
        // Runs only tasks already due and does not move the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (at most a minute). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The limit is in real time, because each pass sleeps 20 ms so background threads can
        // progress.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    private static BufferedImage frameOf(File video) throws Exception {
        File png = new File(video.getParentFile(), "frame.png");
        // Uses an ffmpeg found on the PATH to seek to 1 s and write one frame as frame.png beside
        // the video; -y overwrites an older frame and the exit code must be 0.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-y", "-ss", "1", "-i",
                video.getPath(), "-frames:v", "1", png.getPath()).inheritIO().start().waitFor());
        return ImageIO.read(png);
    }

    private static void assertNear(int expected, int actual) {
        // Compares blue, green and red (shifts 0, 8 and 16) separately, each within 47 to allow
        // for encoding loss; for example, expected red 255 and actual 220 differ by 35 and pass.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertTrue(String.format("expected ~%06X, was %06X", expected, actual & 0xFFFFFF),
                    Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) < 48);
        }
    }
}
