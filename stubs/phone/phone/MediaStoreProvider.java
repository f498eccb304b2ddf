/*
 * The phone's media store (MediaStore's "media" authority), not the app's: under Robolectric no
 * provider answers MediaStore queries, so this one lists the video files of a folder the test
 * filled, as a phone's media scanner would have indexed them (by file name extension; a file the
 * scanner can't read is still listed, without duration and size). Each readable file's real
 * metadata is registered with the media shadows from ffprobe (Phone.registerMedia).
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] COLUMNS = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.WIDTH,
            MediaStore.Video.Media.HEIGHT,
    };

    private static final Map<String, String> VIDEO_TYPES = new HashMap<>();

    static {
        VIDEO_TYPES.put("mp4", "video/mp4");
        VIDEO_TYPES.put("m4v", "video/mp4");
        VIDEO_TYPES.put("mov", "video/quicktime");
        VIDEO_TYPES.put("3gp", "video/3gpp");
        VIDEO_TYPES.put("mkv", "video/x-matroska");
        VIDEO_TYPES.put("webm", "video/webm");
        VIDEO_TYPES.put("avi", "video/avi");
        VIDEO_TYPES.put("flv", "video/x-flv");
    }

    private final File folder;

    public MediaStoreProvider(File folder) {
        this.folder = folder;
    }

    /**
     * Makes this phone's media store list the videos in folder, and registers their metadata.
     */
    public static MediaStoreProvider install(Context context, File folder) {
        MediaStoreProvider provider = new MediaStoreProvider(folder);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        provider.attachInfo(context, info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
        for (File file : provider.videoFiles()) {
            try {
                Phone.registerMedia(file.getAbsolutePath());
            } catch (RuntimeException e) {
                // Not a media file ffprobe can read: the phone knows nothing about it.
            }
        }
        return provider;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private List<File> videoFiles() {
        List<File> videos = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && VIDEO_TYPES.containsKey(extension(file))) {
                    videos.add(file);
                }
            }
        }
        return videos;
    }

    private static String extension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * The video table (content://media/<volume>/video/media) with the given projection, sorted by
     * the sort order's first column; other tables are empty. Selection is not read.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        // Any URI with a "video" path segment gets the video table, whatever its volume or id.
        if (!uri.getPathSegments().contains("video")) {
            return cursor;
        }
        List<Object[]> rows = new ArrayList<>();
        // Ids run 1, 2, 3 in path order before any sort, so a file keeps its id whatever sort
        // order is asked.
        long id = 1;
        List<File> files = videoFiles();
        Collections.sort(files);
        for (File file : files) {
            Object duration = null;
            Object width = null;
            Object height = null;
            try {
                Phone.Info info = Phone.probe(file.getAbsolutePath());
                duration = info.durationMs;
                width = info.width;
                height = info.height;
            } catch (RuntimeException e) {
                // unreadable: listed without them
            }
            // Both dates are the file's modified time in seconds, e.g. 12345 ms becomes 12.
            rows.add(new Object[]{id++, file.getAbsolutePath(), file.getName(), VIDEO_TYPES.get(extension(file)),
                    file.length(), file.lastModified() / 1000, file.lastModified() / 1000, duration, width, height});
        }
        if (sortOrder != null && !sortOrder.trim().isEmpty()) {
            // Only the first key counts: "date_added DESC, _id" sorts by date_added, descending; a
            // column not in COLUMNS keeps path order.
            String[] key = sortOrder.split(",")[0].trim().split("\\s+");
            final int column = Arrays.asList(COLUMNS).indexOf(key[0]);
            final boolean descending = key.length > 1 && key[1].equalsIgnoreCase("DESC");
            if (column >= 0) {
                Collections.sort(rows, new Comparator<Object[]>() {
                    @SuppressWarnings({"unchecked", "rawtypes"})
                    @Override
                    public int compare(Object[] a, Object[] b) {
                        Comparable x = (Comparable) a[column];
                        Comparable y = (Comparable) b[column];
                        // Nulls come first ascending and last descending, e.g. an unreadable file
                        // with no duration.
                        int order = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : x.compareTo(y));
                        return descending ? -order : order;
                    }
                });
            }
        }
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // A projection column not in COLUMNS comes back null.
                int column = Arrays.asList(COLUMNS).indexOf(columns[i]);
                values[i] = column >= 0 ? row[column] : null;
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The store lists the folder as it is; nothing else is indexed.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
