/*
 * Resolves picker Uris to filesystem paths. File Uris give their path directly, and content Uris
 * are looked up in a provider's _data column. Documents from the external-storage and media
 * document providers are first translated by splitting their document id. Every provider lookup
 * goes through getDataColumn, which queries that one column and closes its cursor on every path.
 */
package com.teldanix.videomaster.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns the Uris that pickers hand back into file paths.
 */
public class FileUtils {

    /**
     * A file Uri (or one without a scheme) gives its path. A content Uri gives the _data column
     * of the provider's row; a document of the media or external-storage providers is first
     * mapped to its MediaStore row or storage path. Null when no path is found.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri without a scheme is treated as a bare path.
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            return uri.getPath();
        }
        if (!"content".equalsIgnoreCase(scheme)) {
            return null;
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // These document ids read as prefix:rest, e.g. primary:Movies/a.mp4 or video:42, so
            // split[0] names the volume or media type and split[1] the relative path or row id.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Only the primary volume is mapped, so primary:Movies/a.mp4 becomes the external
                // storage directory plus /Movies/a.mp4; any other volume, or an id with no colon,
                // gives null.
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                Uri contentUri;
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    // Any media type other than video or audio falls back to the images table.
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        }
        // Reached for plain content Uris, for documents of other providers, and for media
        // documents whose id has no colon; each of these is asked for its own _data column.
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Returns the first row's _data value. It returns null when the query gives no cursor or no
     * rows, or throws IllegalArgumentException or SecurityException, which are printed and not
     * passed on.
     */
    private static String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (IllegalArgumentException | SecurityException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor even after the return from inside the try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
