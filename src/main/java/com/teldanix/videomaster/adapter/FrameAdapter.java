/*
 * Lists frame overlays for PreviewActivity, with a "no frame" entry first, and checks the one that
 * equals the activity's current frame. The selection lives in the activity through getFrame and
 * setFrame, and every bind reads it. A tap on a different entry stores it in the activity, deletes
 * FileUtils.frameFile and writes the new frame there as a PNG at the video size, then redraws all
 * rows. For entry 0 the file is written at once; for others it is written later, when Glide's
 * bitmap load finishes.
 */
package com.teldanix.videomaster.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.hiteshsondhi88.libffmpeg.FileUtils;
import com.teldanix.videomaster.MyApplication;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.activity.PreviewActivity;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.Holder> {

    /**
     * Each entry after the first is a source Glide can load; entry 0 is the empty string.
     */
    private List<String> datalist = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * The drawable written to the frame file when "no frame" is chosen.
     */
    private int drawableNone = R.drawable.ic_trans;
    private MyApplication application;
    int lastPos = 0;

    PreviewActivity activity;

    public FrameAdapter(PreviewActivity activity, List<String> list) {
        // Position 0 is the "no frame" entry
        datalist.add("");
        // The caller's items shift by one: item k of list is at position k + 1.
        datalist.addAll(list);
        this.activity = activity;
        application = MyApplication.getInstance();
        inflater = LayoutInflater.from(activity);
    }

    public String getItem(int pos) {
        return datalist.get(pos);
    }

    @Override
    public int getItemCount() {
        return datalist.size();
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {

        final String item = getItem(position);

        if (position != 0) {
            holder.tvThemeName.setVisibility(View.GONE);
            // Thumbnails are loaded at 200x200, with source and result cached on disk.
            Glide.with(application).load(item).apply(new RequestOptions().override(200,200).diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.ivThumb);

        } else {
            holder.tvThemeName.setText(R.string.no_frame);
            holder.tvThemeName.setVisibility(View.GONE);
            Glide.with(application).load(R.drawable.none_frame).into(holder.ivThumb);
        }
        // FIT_XY stretches the image to fill the view and ignores its aspect ratio.
        holder.ivThumb.setScaleType(ImageView.ScaleType.FIT_XY);


            // An empty activity frame checks entry 0, which holds "".
            if(activity.getFrame().isEmpty() && position == 0)
            {
                holder.cbSelect.setChecked(true);
            }else
            {
                holder.cbSelect.setChecked(item.equals(activity.getFrame()));
                // If MyApplication holds a non-empty frame, it overwrites the activity's frame.
                // This runs after this row's check state is set, so it only affects rows bound
                // afterwards.
                if (!application.getFrame().isEmpty()) {
                    activity.setFrame(application.getFrame());
                }
            }

        // Only the checked row shows its checkbox.
        if (holder.cbSelect.isChecked()) {
            holder.cbSelect.setVisibility(View.VISIBLE);
        } else {
            holder.cbSelect.setVisibility(View.GONE);
        }
        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the current frame does nothing.
                if (!item.equals(activity.getFrame())) {
                    activity.setFrame(item);
                    // The old file is deleted first. For a Glide-loaded frame, no frame file
                    // exists until onResourceReady runs.
                    FileUtils.deleteFile(FileUtils.frameFile);
                    if (position == 0) {
                        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), drawableNone);
                        saveBitmapFrame(bitmap);
                    } else {
                        // Loaded at 500x500 into a target not tied to any view, then scaled again
                        // to the video size in saveBitmapFrame.
                        Glide.with(activity).asBitmap().load(item).apply(new RequestOptions().override(500, 500)).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                saveBitmapFrame(resource);
                            }
                        });
                    }
                    // Redraws every row so the old checkbox hides and the new one shows.
                    notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * Scales the bitmap to VIDEO_WIDTH x VIDEO_HEIGHT without filtering and writes it as a PNG,
     * where the quality value of 100 has no effect, to FileUtils.frameFile.
     */
    private void saveBitmapFrame(Bitmap resource) {


        Bitmap newBitmap = Bitmap.createScaledBitmap(resource, MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT, false);
        // Try-with-resources closes the stream. On an I/O error the trace is printed and the frame
        // file may be missing or partial.
        try (FileOutputStream fileOutputStream = new FileOutputStream(FileUtils.frameFile)) {
            newBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.flush();
            newBitmap.recycle();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.gc();

    }
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return new Holder(inflater.inflate(R.layout.movie_theme_items, parent, false));
    }

    /**
     * Caches the row's views, looked up once per inflated row.
     */
    public class Holder extends RecyclerView.ViewHolder {

        CheckBox cbSelect;
        private ImageView ivThumb;
        private TextView tvThemeName;
        private View clickableView;

        public Holder(View view) {
            super(view);
            cbSelect = view.findViewById(R.id.cbSelect);
            ivThumb = view.findViewById(R.id.ivThumb);
            tvThemeName = view.findViewById(R.id.tvThemeName);
            clickableView = view.findViewById(R.id.clickableView);
        }
    }

    public void setOnItemClickListner(OnItemClickListner<Object> onRecyclerItemClickListener) {


    }
}
