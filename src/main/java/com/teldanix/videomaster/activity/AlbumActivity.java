/*
 * Lists the app folder's .mp4 recordings, newest first, each with its name, path and length.
 * onCreate asks listVideoFiles for the files, turns each into a VideoData through toVideoData and
 * readDuration, and hands the list to AlbumAdapter with the premium flag. listVideoFiles is
 * static, so it can be called without an instance.
 */
package com.teldanix.videomaster.activity;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.teldanix.videomaster.MyApplication;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.adapter.AlbumAdapter;
import com.teldanix.videomaster.data.VideoData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * "My videos": the .mp4 files of FileUtils.APP_DIRECTORY, newest first, each row with delete,
 * share and play (AlbumAdapter).
 */
public class AlbumActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate, before the adapter is built; nothing here refreshes it later.
     */
    private final List<VideoData> videoList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.my_videos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each video's metadata is read here on the main thread, one read per file, before the
        // list is shown.
        for (File file : listVideoFiles()) {
            videoList.add(toVideoData(file));
        }
        RecyclerView recyclerView = findViewById(R.id.rv_album);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // isPremium is read once and passed as a value, so a later change is seen only when the
        // screen is created again.
        AlbumAdapter adapter = new AlbumAdapter(this, videoList, MyApplication.getInstance().isPremium());
        recyclerView.setAdapter(adapter);
    }

    /**
     * The .mp4 files of the app's folder, newest first (the album's order).
     */
    public static List<File> listVideoFiles() {
        // The name is lower-cased, so "Clip.MP4" is listed too. listFiles returns null when the
        // folder is missing or unreadable, and the list then stays empty.
        File[] files = FileUtils.APP_DIRECTORY.listFiles(
                file -> file.isFile() && file.getName().toLowerCase().endsWith(".mp4"));
        List<File> list = new ArrayList<>();
        if (files != null) {
            list.addAll(Arrays.asList(files));
        }
        // b is compared to a, so the order is descending: a file modified at 2000 ms comes before
        // one modified at 1000 ms.
        Collections.sort(list, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return list;
    }

    private static VideoData toVideoData(File file) {
        VideoData data = new VideoData();
        String name = file.getName();
        // The filter guarantees a four-character ".mp4" ending in any case, so "trip.MP4" becomes
        // "trip".
        data.videoName = name.substring(0, name.length() - ".mp4".length());
        data.videoFullPath = file.getAbsolutePath();
        data.videoDuration = readDuration(file.getAbsolutePath());
        return data;
    }

    /**
     * Length in ms from the file's metadata; 0 when the file has none.
     */
    private static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A non-numeric value makes parseLong throw NumberFormatException, which the catch
            // below turns into 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return 0;
        } finally {
            // release has its own try, so a failure there cannot replace the value already being
            // returned.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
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
}
