/*
 * Drives the photo editor from end to end on Robolectric. A photo from writePhoto is picked in
 * PreviewActivity, opened in AddTextActivity, cropped in CropActivity, filtered, given an edited
 * text sticker and saved, and then the saved pixels are checked. Robolectric only records the
 * intents that screens start, so each result is passed back by hand with receiveResult. Touches
 * are sent as raw MotionEvents through tap and drag, and waitFor, built on idle, steps the main
 * looper until layout, image loading or background work catches up. The other tests cover done
 * with no photo or with an unwritable folder, and server sticker packs held back until the bundled
 * ones show.
 */
package com.teldanix.videomaster.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.teldanix.videomaster.MyApplication;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.adapter.StickerAdapter;
import com.teldanix.videomaster.data.ImageData;
import com.teldanix.videomaster.fragment.TextChangeFragment;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.insta.IFHudsonFilter;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.co.cyberagent.android.gpuimage.GPUImageView;
import phone.ContentServer;
import phone.Phone;
import phone.ShadowGPUImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The photo editor as the slideshow's preview opens it, on Robolectric's default screen
 * (320 x 470 px, mdpi: the editing area is 320 x 360).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPUImage.class)
public class AddTextActivityTest {
    /**
     * Pure red and pure blue, far enough apart that JPEG noise cannot turn one into the other; the
     * pixel checks below rely on red's high red channel and low green.
     */
    private static final int RED = Color.rgb(220, 0, 0);
    private static final int BLUE = Color.rgb(0, 0, 200);
    /**
     * Base of the content server's addresses, as ContentServer.start returns it; the sticker URL
     * asserted in the third test is built from it.
     */
    private static String base;

    @BeforeClass
    public static void startServer() {
        // Runs once before any test, so the sticker packs the editor fetches have a server to
        // answer them.
        base = ContentServer.start(0);
    }

    @Test
    public void photoIsCroppedFilteredGivenATextStickerAndSavedForThePreview() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        // 400 x 300: a red band on the left (x < 100), blue elsewhere.
        File photo = writePhoto(app);
        ImageData image = new ImageData();
        image.imagePath = photo.getPath();
        // The preview shows the shared selectedImages list, so it is cleared first; this photo
        // must be its only item for the child-count wait of 1 and the final get(0) check.
        MyApplication.getInstance().selectedImages.clear();
        MyApplication.getInstance().selectedImages.add(image);

        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        RecyclerView photos = preview.findViewById(R.id.rv_photos);
        // Rows are bound only after layout, so the click has to wait until the single row exists.
        waitFor(() -> photos.getChildCount() == 1);
        photos.getChildAt(0).findViewById(R.id.iv_photo).performClick();
        // The tap only records the intended start; the editor is built from that intent so it gets
        // the same extras the preview sent.
        ShadowActivity.IntentForResult edit = shadowOf(preview).getNextStartedActivityForResult();
        AddTextActivity activity = Robolectric.buildActivity(AddTextActivity.class, edit.intent).setup().get();
        RecyclerView menu = activity.findViewById(R.id.rv_menu);
        StickerView stickerView = activity.findViewById(R.id.sticker_view);
        // 240 is the photo fitted to the 320 px width, 300 * 320 / 400; the four menu entries are
        // used by index below as crop, filter, text and stickers.
        waitFor(() -> menu.getChildCount() == 4 && stickerView.getHeight() == 240);

        // Crop: a 200 x 200 square right of the red band.
        menu.getChildAt(0).performClick();
        // The crop screen is started for a result, which is handed back below with receiveResult.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        // The rectangle starts a tenth in, (40, 30)-(360, 270); its corners are dragged.
        View cropView = cropActivity.findViewById(R.id.crop_view);
        waitFor(() -> cropView.getWidth() > 0);
        // Moving the top-left corner from (40, 30) to (100, 50) and the bottom-right one from
        // (360, 270) to (300, 250) leaves x 100..300 and y 50..250: a 200 px square clear of the
        // red band below x = 100.
        drag(cropView, 40, 30, 100, 50);
        drag(cropView, 360, 270, 300, 250);
        cropActivity.findViewById(R.id.tv_crop_done).performClick();
        assertTrue(cropActivity.isFinishing());
        // Delivers the code and intent the crop screen set to the editor's onActivityResult,
        // matched to the request by its intent.
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropActivity).getResultCode(),
                shadowOf(cropActivity).getResultIntent());
        // A square photo fitted to 320 px of width is 320 x 320, which still fits the 320 x 360
        // editing area.
        waitFor(() -> stickerView.getWidth() == 320 && stickerView.getHeight() == 320);

        // Filter: Hudson, the fourth, goes on the view and is highlighted.
        menu.getChildAt(1).performClick();
        RecyclerView filters = activity.findViewById(R.id.rv_filter);
        // The filter list binds its rows after layout; position 3 is the fourth filter.
        waitFor(() -> filters.findViewHolderForAdapterPosition(3) != null);
        filters.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertTrue(((GPUImageView) activity.findViewById(R.id.gpu_image_photo)).getFilter() instanceof IFHudsonFilter);
        int primary = app.getResources().getColor(R.color.colorPrimary);
        // The highlight in colorPrimary appears only after a rebind, so it is waited for instead
        // of checked at once.
        waitFor(() -> filters.findViewHolderForAdapterPosition(3) != null
                && ((TextView) filters.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_name))
                .getCurrentTextColor() == primary);

        // Text: the sticker (256 x 32 at 32, 82) is double-tapped and its text changed.
        menu.getChildAt(2).performClick();
        waitFor(() -> stickerView.getCurrentSticker() instanceof TextSticker);
        TextSticker text = (TextSticker) stickerView.getCurrentSticker();
        // (160, 98) is the centre of the sticker's box, 32 + 256 / 2 and 82 + 32 / 2; two taps in
        // a row make the double tap that opens the text dialog.
        tap(stickerView, 160, 98);
        tap(stickerView, 160, 98);
        // Lets the dialog fragment's transaction run so findFragmentByTag can find it.
        idle();
        TextChangeFragment change = (TextChangeFragment) activity.getFragmentManager()
                .findFragmentByTag(TextChangeFragment.class.getName());
        ((EditText) change.getDialog().findViewById(R.id.edit_text_view)).setText("HELLO");
        change.getDialog().findViewById(R.id.tv_apply).performClick();
        idle();
        // The sticker object taken before the edit is the one that changed, so the text is updated
        // in place.
        assertEquals("HELLO", text.getText());
        // Style, from the text panel the first tap opened: align left.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_text_setting).getVisibility());
        activity.findViewById(R.id.iv_align).performClick();
        assertEquals(1, text.getTextAlign());

        activity.findViewById(R.id.tv_done).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        String path = result.getStringExtra("ImgPath");
        // The saved file must sit directly in the temporary image folder, exist, and decode.
        assertEquals(FileUtils.TEMP_IMG_DIRECTORY, new File(path).getParentFile());
        assertTrue(new File(path).isFile());
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved photo keeps the crop's 200 x 200, not the view's 320 x 320.
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
        // The sticker's box is (20, 51)-(180, 71) in the saved photo: white text there, from its
        // left end, none elsewhere, and no red from outside the crop.
        int whiteInBox = 0;
        // Starts at the width so any white pixel lowers it; it ends as the leftmost white column.
        int left = 200;
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                int c = saved.getPixel(x, y);
                // A pixel fails only with strong red and weak green, which is the red band; white
                // text passes on its green.
                assertTrue(Color.red(c) < 150 || Color.green(c) > 100);
                boolean white = Color.red(c) > 180 && Color.green(c) > 180 && Color.blue(c) > 180;
                // The view's box (32, 82)-(288, 114) scaled by 200 / 320 = 0.625 is 20..180 by
                // 51.25..71.25; the test allows 2 px more on each side for blurred edges.
                boolean inBox = x >= 18 && x <= 182 && y >= 49 && y <= 73;
                if (white) {
                    assertTrue("white at " + x + "," + y, inBox);
                    whiteInBox++;
                    left = Math.min(left, x);
                }
            }
        }
        // More than 50 white pixels shows the text was drawn, and a leftmost one below 30, near
        // the box's left edge at 20, shows the left alignment reached the saved photo.
        assertTrue(whiteInBox > 50);
        assertTrue("text starts at " + left, left < 30);

        // Handing the result to the preview must replace the photo's path in the shared list.
        shadowOf(preview).receiveResult(edit.intent, shadowOf(activity).getResultCode(), result);
        assertEquals(path, MyApplication.getInstance().selectedImages.get(0).imagePath);
    }

    @Test
    public void doneWithoutThePhotoOrWithoutRoomForTheEditLeavesThePreviewsPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        // a photo that can't be read never loads: done does nothing
        AddTextActivity activity = Robolectric.buildActivity(AddTextActivity.class, new Intent(app, AddTextActivity.class)
                .putExtra("IMAGE_SOURCE", new File(app.getCacheDir(), "missing.jpg").getPath())).setup().get();
        idle();
        activity.findViewById(R.id.tv_done).performClick();
        assertFalse(activity.isFinishing());

        // a file where the photos' folder should be: the edit can't be written, so it is cancelled
        activity = Robolectric.buildActivity(AddTextActivity.class,
                new Intent(app, AddTextActivity.class).putExtra("IMAGE_SOURCE", writePhoto(app).getPath())).setup().get();
        StickerView stickerView = activity.findViewById(R.id.sticker_view);
        // Waits for the photo to load before the folder is replaced, so done has an image to save.
        waitFor(() -> stickerView.getHeight() == 240);
        File folder = FileUtils.TEMP_IMG_DIRECTORY;
        folder.mkdirs();
        // The folder is emptied first because delete fails on a folder that still holds files;
        // then a plain file takes its name, so nothing can be written inside it.
        for (File old : folder.listFiles()) {
            old.delete();
        }
        assertTrue(folder.delete() && folder.createNewFile());
        // The finally block turns the file back into an empty folder even if the click throws, so
        // later tests can save there.
        try {
            activity.findViewById(R.id.tv_done).performClick();
        } finally {
            assertTrue(folder.delete() && folder.mkdirs());
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void serverStickerPacksAreListedAfterTheBundledOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        // The server's answer waits until the bundled packs are on screen.
        List<Runnable> held = new ArrayList<>();
        // Every AsyncTask's background work is appended to held instead of running, which keeps
        // the server's packs from arriving until the test runs them.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        AddTextActivity activity = Robolectric.buildActivity(AddTextActivity.class,
                new Intent(app, AddTextActivity.class).putExtra("IMAGE_SOURCE", writePhoto(app).getPath()))
                .setup().get();
        RecyclerView menu = activity.findViewById(R.id.rv_menu);
        waitFor(() -> menu.getChildCount() == 4);
        // The fourth menu entry opens the sticker packs.
        menu.getChildAt(3).performClick();
        RecyclerView packs = activity.findViewById(R.id.rv_pack);
        waitFor(() -> packs.getChildCount() > 0);
        // An array so the anonymous observer can increment it.
        final int[] changes = {0};
        // Registered only after the bundled packs show, so only changes caused by the server's
        // answer are counted.
        packs.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });

        // Iterates over a copy, because a task that runs may queue more work into held.
        for (Runnable task : new ArrayList<>(held)) {
            task.run();
        }
        idle();
        // One onChanged means one refresh; 9 items are the seven bundled packs plus two from the
        // server.
        assertEquals(1, changes[0]);
        assertEquals(9, packs.getAdapter().getItemCount());

        // The first server pack lists its stickers; a tap puts one on the photo.
        packs.scrollToPosition(7);
        waitFor(() -> packs.findViewHolderForAdapterPosition(7) != null);
        packs.findViewHolderForAdapterPosition(7).itemView.performClick();
        RecyclerView stickers = activity.findViewById(R.id.rv_sticker);
        waitFor(() -> stickers.findViewHolderForAdapterPosition(0) != null);
        assertEquals(base + "/2018/VideoMaker/sticker/sticker/circles/1.png",
                ((StickerAdapter) stickers.getAdapter()).getData().get(0).getUrl());
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        StickerView stickerView = activity.findViewById(R.id.sticker_view);
        waitFor(() -> stickerView.getCurrentSticker() instanceof DrawableSticker);
    }

    /**
     * Writes a 400 x 300 JPEG that is blue everywhere, then red where the clip allows, x < 100.
     * Quality 95 keeps the colours near RED and BLUE but not exact, so the checks use thresholds.
     * Each call overwrites the same photo.jpg.
     */
    private static File writePhoto(Application app) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(BLUE);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, 100, 300);
        canvas.drawColor(RED);
        File file = new File(app.getExternalFilesDir(null), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /**
     * A down and an up at one point, 50 ms apart in event time, forming a short press.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Drags on the crop view of the 400 x 300 photo, from and to photo pixels. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // This is the content area inside the padding, with the photo taken as fitted and centred
        // in it. For example, at 320 x 360 with no padding, scale is min(0.8, 1.2) = 0.8, left is
        // 0 and top is (360 - 240) / 2 = 60, so photo point (100, 50) maps to (80, 100).
        float w = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float h = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        float scale = Math.min(w / 400, h / 300);
        float left = view.getPaddingLeft() + (w - 400 * scale) / 2;
        float top = view.getPaddingTop() + (h - 300 * scale) / 2;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left + fromX * scale, top + fromY * scale, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, left + toX * scale, top + toY * scale, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, left + toX * scale, top + toY * scale, 0));
    }

    private static void idle() {
        // Moves the looper clock on by 20 ms and runs what falls due, so delayed posts and frame
        // callbacks run as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper (with frames and short delays) until done, for at most 60 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The limit is in real time, because each pass also sleeps to let background threads
        // progress.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(5);
        }
    }
}
