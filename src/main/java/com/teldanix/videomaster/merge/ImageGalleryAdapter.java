/*
 * Adapts a list of video Uris to a grid. It reuses recycled cells, loads each thumbnail with
 * Glide, and shows how often the Uri appears in the host's mSelectedVideos. getView casts to
 * VideoPickerActivity, so the host must be one. The list is held by reference, so the caller's
 * changes show after notifyDataSetChanged.
 */
package com.teldanix.videomaster.merge;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teldanix.videomaster.R;

import java.util.ArrayList;

/**
 * The device's videos as a grid of thumbnails. A cell whose video is in the host's current
 * selection shows a marker with the number of times it was picked.
 */
public class ImageGalleryAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<Uri> uris;

    public ImageGalleryAdapter(Activity activity, ArrayList<Uri> uris) {
        this.activity = activity;
        this.uris = uris;
    }

    @Override
    public int getCount() {
        return uris.size();
    }

    @Override
    public Object getItem(int position) {
        return uris.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_gallery_video, parent, false);
        }
        ImageView thumb = view.findViewById(R.id.iv_gallery_thumb);
        TextView selected = view.findViewById(R.id.tv_gallery_selected);
        Uri uri = uris.get(position);
        // The Uris are bare file paths; Glide reads a path string as a file.
        Glide.with(activity).asBitmap().load(uri.toString()).into(thumb);

        // Picks are counted by equality, not by index. With a selection of a, b, a, the cell for a
        // shows 2 and the cell for b shows 1; the scan runs once per bound cell.
        int count = 0;
        for (Uri picked : ((VideoPickerActivity) activity).mSelectedVideos) {
            if (picked.equals(uri)) {
                count++;
            }
        }
        if (count > 0) {
            selected.setText(String.valueOf(count));
            selected.setVisibility(View.VISIBLE);
        } else {
            // The else branch also sets GONE, because a recycled cell may still show a count.
            selected.setVisibility(View.GONE);
        }
        return view;
    }
}
