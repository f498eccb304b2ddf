/*
 * Fixes the folder tree under external storage once, when the class loads, and creates it in a
 * static block. It also gives small helpers to delete a file, rescan a path for the gallery, and
 * format a duration. All paths derive from APP_DIRECTORY, so changing MyConfig.PATH_FOLDER moves
 * every folder together.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.teldanix.videomaster.MyConfig;

import java.io.File;
import java.util.Locale;

/**
 * The app's folders and small file helpers. Finished videos are saved in APP_DIRECTORY
 * (DCIM/&lt;app folder&gt; on external storage); work files go to the hidden TEMP_DIRECTORY
 * inside it, so the album and the media scanner don't list them.
 */
public class FileUtils {

    /**
     * Where the finished videos are saved.
     */
    public static final File APP_DIRECTORY = new File(Environment.getExternalStorageDirectory(), MyConfig.PATH_FOLDER);
    /**
     * Work files of the ffmpeg steps (padded video, banner frame, …).
     */
    public static final File TEMP_DIRECTORY = new File(APP_DIRECTORY, ".temp");
    /**
     * Title frames saved for the slideshow.
     */
    public static final File TEMP_IMG_DIRECTORY = new File(TEMP_DIRECTORY, ".images");
    /**
     * The frame chosen in the slideshow preview, a PNG at the video size.
     */
    public static final File frameFile = new File(TEMP_DIRECTORY, ".frame.png");

    static {
        // Some callers write into these folders without creating them first.
        APP_DIRECTORY.mkdirs();
        // mkdirs returns false when the folder already exists or cannot be made; both results are
        // ignored, so a missing storage permission goes unnoticed here.
        TEMP_DIRECTORY.mkdirs();
        TEMP_IMG_DIRECTORY.mkdirs();
    }

    /**
     * Deletes the file if it is there. Returns whether it was deleted.
     */
    public static boolean deleteFile(File file) {
        // A null or missing file gives false without calling delete.
        return file != null && file.exists() && file.delete();
    }

    /**
     * Asks the media scanner to read the path again, so the gallery adds or drops it.
     */
    public static void updateMedia(Context context, String path) {
        // Uses the application context, so the scan does not keep an activity alive; no callback
        // is given, so the result is not reported.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    /**
     * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. 65000 gives "01:05".
     */
    public static String getDuration(long ms) {
        // Negative input counts as 0; integer division drops part seconds, so 1999 ms is 1 second.
        long totalSeconds = Math.max(ms, 0) / 1000;
        long hours = totalSeconds / 3600;
        // 3 725 000 ms gives 3725 s, which is 1 hour, 62 % 60 = 2 minutes and 5 seconds, so
        // "1:02:05".
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits and the colon, whatever the device language.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
