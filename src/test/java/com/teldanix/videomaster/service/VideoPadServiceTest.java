/*
 * Runs VideoPadService on two inputs and checks how each run ends. The first clip keeps a valid
 * header but has its media data zeroed. For it, the service must broadcast Failed, delete its
 * partial output in the temp directory, leave isVideoReady false and stop itself. The second clip
 * carries a rotation tag, and the padded output must come out upright. The clips are built with
 * the test helpers and with ffmpeg and ffprobe processes found on the PATH.
 */
package com.teldanix.videomaster.service;

import android.app.Application;
import android.content.Intent;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.RandomAccessFile;

import phone.Phone;
import phone.ShadowFileMediaMetadataRetriever;

import static com.teldanix.videomaster.activity.PadVideoActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFileMediaMetadataRetriever.class})
public class VideoPadServiceTest {

    @Test
    public void brokenInputGivesFailedAndRemovesThePartialFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        // Its header is whole (320 x 240, 2 s) but its pictures and sound are zeroed.
        File broken = Phone.makeVideo(new File(app.getCacheDir(), "broken.mp4"), 320, 240, 2, true);
        // The mdat box is found by searching the bytes as ISO-8859-1 text, which maps each byte to
        // one char, so the index found is a byte offset.
        try (RandomAccessFile file = new RandomAccessFile(broken, "rw")) {
            byte[] all = new byte[(int) file.length()];
            file.readFully(all);
            int mdat = new String(all, "ISO-8859-1").indexOf("mdat");
            // An MP4 box starts with a 4-byte big-endian size that covers its 8-byte header,
            // followed by the 4-byte type. Only the payload after the type, size - 8 bytes, is
            // overwritten with zeros.
            file.seek(mdat - 4);
            int size = file.readInt();
            file.seek(mdat + 4);
            file.write(new byte[size - 8]);
        }
        ServiceController<VideoPadService> service = Robolectric.buildService(VideoPadService.class,
                new Intent(app, VideoPadService.class).putExtra("srcPath", broken.getPath()).putExtra("realPx", 20))
                .create().startCommand(0, 1);

        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(intent ->
                "myBroadcastPadVideo".equals(intent.getAction()) && "Failed".equals(intent.getStringExtra("message"))));
        // .pad_video.mp4 in the temp directory is where the service's output is probed in the next
        // test, and a failed run must not leave it behind.
        assertFalse(new File(FileUtils.TEMP_DIRECTORY, ".pad_video.mp4").exists());
        assertFalse(VideoPadService.isVideoReady);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aRotatedRecordingIsPaddedUpright() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
        File flat = Phone.makeVideo(new File(app.getCacheDir(), "flat.mp4"), 320, 240, 1, false);
        File turned = new File(app.getCacheDir(), "turned.mp4");
        // Copies the streams unchanged and only adds a rotate=90 tag to the video stream, so the
        // stored picture stays 320 x 240.
        assertEquals(0, new ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-y", "-i", flat.getPath(),
                "-c", "copy", "-metadata:s:v:0", "rotate=90", turned.getPath()).inheritIO().start().waitFor());
        Robolectric.buildService(VideoPadService.class, new Intent(app, VideoPadService.class)
                .putExtra("srcPath", turned.getPath()).putExtra("realPx", 20)).create().startCommand(0, 1);

        // The wait ends on success or on any Failed broadcast, so a failure shows at once in the
        // next assertion rather than as a timeout.
        waitFor(() -> VideoPadService.isVideoReady || shadowOf(app).getBroadcastIntents().stream().anyMatch(intent ->
                "Failed".equals(intent.getStringExtra("message"))));
        assertTrue(VideoPadService.isVideoReady);
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=width,height", "-of", "csv=p=0",
                new File(FileUtils.TEMP_DIRECTORY, ".pad_video.mp4").getPath()).start();
        // Upright, the picture is 240 wide and 320 tall; the output keeps that width and is 40 px
        // taller.
        assertEquals("240,360", new String(probe.getInputStream().readAllBytes()).trim());
    }
}
