/*
 * Opens the banner editor the way the pad screen does, then checks that the text settings panel
 * changes the current TextSticker: its alignment, text size and opacity. Robolectric builds the
 * editor from an intent that carries the source path and the padded size. A click on the second
 * menu entry leaves a TextSticker current, and taps sent through the shared touch helper select
 * it. Every check reads the sticker's own paint or alignment, so each step starts from the state
 * the step before it left.
 */
package com.teldanix.videomaster.fragment;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.teldanix.videomaster.R;
import com.teldanix.videomaster.makebanner.EditBannerActivity;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

import phone.ContentServer;
import phone.Phone;
import phone.ShadowFileMediaMetadataRetriever;

import static com.teldanix.videomaster.activity.PadVideoActivityTest.idle;
import static com.teldanix.videomaster.activity.PadVideoActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFileMediaMetadataRetriever.class})
public class TextCustomFragmentTest {

    // Runs once before any test in the class, and nothing here stops it, so the server stays up
    // for the rest of the run.
    @BeforeClass
    public static void startServer() {
        // The banner editor asks the content server for sticker packs.
        ContentServer.start(0);
    }

    @Test
    public void controlsReachTheCurrentTextSticker() {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        File video = Phone.makeVideo(new File(app.getCacheDir(), "clip.mp4"), 320, 240, 1, false);
        // As PadVideoActivity opens the editor: a 320 x 240 video with 60 px bars.
        Intent intent = new Intent(app, EditBannerActivity.class).putExtra("srcPath", video.getPath())
                .putExtra("width", 320).putExtra("height", 360).putExtra("pad", 60);
        // The height of 360 is the clip's 240 plus 60 px above and 60 px below, while the clip
        // itself stays 320 x 240.
        EditBannerActivity edit = Robolectric.buildActivity(EditBannerActivity.class, intent).setup().get();
        idle();
        ((RecyclerView) edit.findViewById(R.id.rv_menu)).getChildAt(1).performClick();
        idle();
        StickerView stickers = edit.findViewById(R.id.sticker_view);
        // The cast works only if the menu click above left a TextSticker as the current sticker.
        TextSticker text = (TextSticker) stickers.getCurrentSticker();

        // A tap on the text (at y 86..122) brings up its settings.
        touch(stickers, MotionEvent.ACTION_DOWN, 100, 100);
        touch(stickers, MotionEvent.ACTION_UP, 100, 100);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.layout_text_setting).getVisibility());

        // Align cycles centre (0) → left (1) → right (2) → centre.
        for (int align : new int[]{1, 2, 0}) {
            edit.findViewById(R.id.iv_align).performClick();
            assertEquals(align, text.getTextAlign());
        }
        float size = text.getTextPaint().getTextSize();
        edit.findViewById(R.id.iv_size_increase).performClick();
        // Each size click changes the paint size by 2 px, so one increase and then two decreases
        // end at the start size minus 2.
        assertEquals(size + 2, text.getTextPaint().getTextSize(), 0.01);
        edit.findViewById(R.id.iv_size_reduce).performClick();
        edit.findViewById(R.id.iv_size_reduce).performClick();
        assertEquals(size - 2, text.getTextPaint().getTextSize(), 0.01);

        // Opacity: the bar (0..51) sends progress * 5 as the text's alpha; a later tap keeps it.
        SeekBar opacity = edit.findViewById(R.id.seekbar_opacity);
        opacity.setProgress(20);
        // Worked: progress 20 gives an alpha of 20 * 5 = 100, and the bar's top of 51 gives 255,
        // the largest alpha.
        assertEquals(100, text.getTextPaint().getAlpha());
        // One second of main-looper time passes before the next tap, so any delayed work queued by
        // the first tap or by the bar has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(stickers, MotionEvent.ACTION_DOWN, 100, 100);
        touch(stickers, MotionEvent.ACTION_UP, 100, 100);
        // Selecting the sticker again must not reset the panel, so the bar is read back as well as
        // the alpha.
        assertEquals(20, opacity.getProgress());
        assertEquals(100, text.getTextPaint().getAlpha());
    }
}
