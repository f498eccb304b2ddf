/*
 * Resolves the slideshow maker's folders, the work folders under the libffmpeg FileUtils temp
 * folder and the output folder, creating each one on demand. It also offers small file helpers:
 * emptying a folder recursively, deleting one file, and copying a file in 8 KB chunks.
 */
package com.teldanix.videomaster.makebanner;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Folders of the slideshow maker. The work folders sit in the app's temp folder; finished videos
 * go to the app's video folder, where the album lists them. Each getter creates its folder.
 */
public class FileUtil {

    /**
     * Holds the frame image laid over the video.
     */
    public static String getImageBorder() {
        return dir(new File(FileUtils.TEMP_DIRECTORY, "ImageBorder"));
    }

    /**
     * Holds the intermediate videos of one run.
     */
    public static String getSlideVideo() {
        return dir(new File(FileUtils.TEMP_DIRECTORY, "SlideVideo"));
    }

    /**
     * Holds the slideshow's photos, named .0.jpg, .1.jpg and so on.
     */
    public static String getImageInput() {
        return dir(new File(FileUtils.TEMP_DIRECTORY, "ImageInput"));
    }

    /**
     * The folder of finished videos.
     */
    public static String getMyVideo() {
        return dir(FileUtils.APP_DIRECTORY);
    }

    /**
     * mkdirs also creates any missing parent folders; the absolute path is returned either way.
     */
    private static String dir(File folder) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * Deletes everything inside the folder, keeping the folder itself.
     */
    public static void deleteFileInDir(String dir) {
        File[] files = new File(dir).listFiles();
        // listFiles gives null when the path is missing or is not a folder, so such a call does
        // nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // A subfolder is emptied first because File.delete removes only an empty folder.
                deleteFileInDir(file.getAbsolutePath());
            }
            // Files and the now-empty subfolders are removed here; a failed delete is ignored.
            file.delete();
        }
    }

    public static void deleteFile(String path) {
        new File(path).delete();
    }

    /**
     * Copies src to dst, replacing dst. A failure is only logged.
     */
    public static void copyFile(String src, String dst) {
        // try-with-resources closes both streams even when the copy throws.
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                // Only the bytes read are written, so a final partial chunk of, say, 100 bytes is
                // written as 100 bytes, not 8192.
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
