/* The phone's part (Robolectric), not the app's: a metadata retriever that reads real files, as a phone's does. */
package phone;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * MediaMetadataRetriever that, like a real phone's, reads any existing file it is pointed at (a
 * plain path, a file:// Uri or a descriptor of the whole file), also the ones the app itself made during the test: the file's
 * real metadata and frames are registered through Phone when it is opened. Other sources (e.g.
 * content:// Uris) still need Phone.registerMedia.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowFileMediaMetadataRetriever extends ShadowMediaMetadataRetriever {

    @Override
    public void setDataSource(DataSource dataSource) {
        String path = Phone.fileOf(dataSource);
        if (path != null) {
            try {
                Phone.register(dataSource, Phone.probe(path));
            } catch (RuntimeException e) {
                // Not a media file: nothing to know about it, as on a phone.
            }
        }
        super.setDataSource(dataSource);
    }

    /**
     * A descriptor of a whole file (e.g. Glide's video thumbnails) reads that file, found through
     * /proc/self/fd as the phone's kernel knows it.
     */
    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        // Only the offset is checked, so a descriptor at offset 0 is read as its whole file
        // whatever length says, where Android reads just the given range.
        if (offset == 0) {
            try {
                Field field = FileDescriptor.class.getDeclaredField("fd");
                field.setAccessible(true);
                Path path = Files.readSymbolicLink(Paths.get("/proc/self/fd/" + field.getInt(fd)));
                setDataSource(DataSource.toDataSource(path.toString()));
                return;
            } catch (ReflectiveOperationException | IOException | RuntimeException e) {
                // not a plain file: as before
            }
        }
        super.setDataSource(fd, offset, length);
    }
}
