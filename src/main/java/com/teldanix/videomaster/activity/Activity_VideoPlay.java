/*
 * Sets up one VideoView with a MediaController, plays the path from the intent, and keeps the
 * playback position across pause and resume. The "KEY" extra, kept in from, decides two things:
 * whether the album list and previous/next buttons are wired up, and what back does. Every change
 * of video goes through play, which also resets the saved position.
 */
package com.teldanix.videomaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import com.teldanix.videomaster.R;

import java.io.File;
import java.util.List;

/**
 * Plays the video whose path is in Intent.EXTRA_TEXT. "KEY" tells where it was opened from:
 * after a finished job ("FromProgress") or from the notification ("FromNotify") back goes to the
 * home screen; from the album ("FromVideoAlbum") back returns to the album, and the controller's
 * previous/next buttons step through the album from the given position.
 */
public class Activity_VideoPlay extends AppCompatActivity {

    /**
     * Values of the "KEY" extra; each is compared with equals, so a null from still matches none.
     */
    private static final String FROM_VIDEO_ALBUM = "FromVideoAlbum";
    private static final String FROM_PROGRESS = "FromProgress";
    private static final String FROM_NOTIFY = "FromNotify";

    private VideoView videoView;
    private Toolbar toolbar;
    /**
     * Null when the intent has no "KEY", which leads to the normal back.
     */
    private String from;
    private List<File> albumVideos;
    /**
     * -1 when the intent gives no position, which turns album stepping off.
     */
    private int videoPosition;
    /**
     * Only set in onPause while a video is playing, and reset by play, so 0 means nothing to
     * resume.
     */
    private int seekPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        videoView = findViewById(R.id.video_view);
        MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);

        Intent intent = getIntent();
        from = intent.getStringExtra("KEY");
        videoPosition = intent.getIntExtra(getString(R.string.video_position_key), -1);
        if (FROM_VIDEO_ALBUM.equals(from) && videoPosition >= 0) {
            // Read once here, so videos added or removed later are not seen until the screen is
            // opened again.
            albumVideos = AlbumActivity.listVideoFiles();
            // The first listener is next and the second is previous, so next moves to index + 1 in
            // the album list.
            mediaController.setPrevNextListeners(v -> playAlbumVideo(videoPosition + 1),
                    v -> playAlbumVideo(videoPosition - 1));
        }
        play(intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    private void play(String path) {
        // Throws if the path is null, so every caller must pass the intent's EXTRA_TEXT or a file
        // from the album list.
        getSupportActionBar().setTitle(new File(path).getName());
        // Reset so a later resume does not seek the new video to the old video's position.
        seekPosition = 0;
        videoView.setVideoPath(path);
        videoView.start();
    }

    private void playAlbumVideo(int position) {
        // Steps outside the list are ignored, so previous on the first video and next on the last
        // do nothing.
        if (position >= 0 && position < albumVideos.size()) {
            videoPosition = position;
            play(albumVideos.get(position).getAbsolutePath());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A paused video's position is not saved, so after a pause that began stopped, resume does
        // not restart it.
        if (videoView.isPlaying()) {
            seekPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The VideoView may release its surface while the activity is in the background, so
        // playback is sought back and started again.
        if (seekPosition > 0) {
            videoView.seekTo(seekPosition);
            videoView.start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (FROM_PROGRESS.equals(from) || FROM_NOTIFY.equals(from)) {
            // The job's screens stay below this one: home clears them.
            Intent home = new Intent(getApplicationContext(), LauncherActivity.class);
            // NEW_TASK is needed because the application context starts the activity.
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // CLEAR_TOP removes the screens above an existing home screen, and SINGLE_TOP reuses
            // that home screen instead of making another.
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            home.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(home);
            // Finishes this screen too, so back from home does not return to the video.
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Stopped before super so the player is released while the view still exists.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
