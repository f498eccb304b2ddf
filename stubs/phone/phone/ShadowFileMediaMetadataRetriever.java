package phone;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/**
 * MediaMetadataRetriever that, like a real phone's, reads any existing file it is pointed at (a
 * plain path or a file:// Uri), also the ones the app itself made during the test: the file's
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
}
