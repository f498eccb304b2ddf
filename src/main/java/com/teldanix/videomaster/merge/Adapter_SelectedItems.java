/*
 * Shows the currently picked videos as thumbnails. The host replaces the whole list through
 * updateItems, which copies the list and redraws. A tap on a remove button only passes that item's
 * Uri to the listener; the adapter removes nothing itself, so the row stays until updateItems is
 * called with a new list.
 */
package com.teldanix.videomaster.merge;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.teldanix.videomaster.R;

import java.util.ArrayList;

/**
 * The videos picked so far, each a thumbnail with a remove button.
 */
public class Adapter_SelectedItems extends RecyclerView.Adapter<Adapter_SelectedItems.Holder> {

    public interface AdapterListener {
        void removeVideo(Uri u);
    }

    private final Context context;
    private ArrayList<Uri> items = new ArrayList<>();
    private AdapterListener adapterListener;

    public Adapter_SelectedItems(Context context) {
        this.context = context;
    }

    public void setAdapterListener(AdapterListener listener) {
        this.adapterListener = listener;
    }

    /**
     * Shows the given list, as it is now.
     */
    public void updateItems(ArrayList<Uri> uris) {
        // Because the list is copied, later changes to the caller's list do not show until
        // updateItems is called again.
        this.items = new ArrayList<>(uris);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_selected_video, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // The Uris are bare file paths; Glide reads a path string as a file.
        Glide.with(context).asBitmap().load(items.get(position).toString()).into(holder.thumb);
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so the tap still maps to the right Uri after
                // earlier rows are removed; NO_POSITION, which occurs during a pending layout
                // change, is ignored.
                int pos = holder.getAdapterPosition();
                if (adapterListener != null && pos != RecyclerView.NO_POSITION) {
                    // The Uri is passed rather than the index, so when the same video was picked
                    // twice the listener decides which copy goes.
                    adapterListener.removeVideo(items.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final ImageView remove;

        Holder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.iv_selected_thumb);
            remove = itemView.findViewById(R.id.iv_selected_remove);
        }
    }
}
