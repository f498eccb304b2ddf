/* The phone's part (Robolectric), not the app's: a VideoView that prepares its video as a phone's does. */
package phone;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVideoView;

/**
 * VideoView that, like a real phone's, opens a MediaPlayer on the video it is given and tells its
 * prepared listener once the player is prepared (on the main looper, with the file's real length
 * when Phone.setUp or Phone.registerMedia made it known). The rest is Robolectric's ShadowVideoView.
 */
@Implements(VideoView.class)
public class ShadowPreparingVideoView extends ShadowVideoView {

    @RealObject
    private VideoView realView;

    @Implementation
    @Override
    protected void setVideoPath(String path) {
        super.setVideoPath(path);
        open(Uri.parse(path));
    }

    @Implementation
    @Override
    protected void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        open(uri);
    }

    private void open(Uri uri) {
        // This player never gets a display surface, so nothing is drawn, unlike Android's
        // VideoView; it only gives the duration and fires the prepared event.
        MediaPlayer player = new MediaPlayer();
        try {
            if (uri.getScheme() == null) {
                player.setDataSource(uri.getPath());
            } else {
                player.setDataSource(realView.getContext(), uri);
            }
        } catch (Exception e) {
            // The player can't open it: no prepared event, as on a phone.
            return;
        }
        player.setOnPreparedListener(mp -> {
            setDuration(mp.getDuration());
            if (getOnPreparedListener() != null) {
                getOnPreparedListener().onPrepared(mp);
            }
        });
        player.prepareAsync();
    }
}
