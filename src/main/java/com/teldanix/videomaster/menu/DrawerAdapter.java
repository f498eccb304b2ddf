/*
 * Binds DrawerItems to rows and tracks one selected position. A tap on a row stores its position
 * and rebinds every row, so the old highlight goes and the new one appears, then reports the
 * position to the listener. Each item draws itself through bind, which is told whether its
 * position is the selected one.
 */
package com.teldanix.videomaster.menu;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldanix.videomaster.R;

import java.util.List;

/**
 * The drawer's rows; a tap selects the row and tells the listener its position.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolder> {
    private final List<DrawerItem> items;
    private OnItemSelectedListener listener;
    /**
     * -1 matches no position, so no row is highlighted until the first tap.
     */
    private int selected = -1;

    public DrawerAdapter(List<DrawerItem> items) {
        this.items = items;
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only position == selected passes true, so at most one row is drawn as selected.
        items.get(position).bind(holder.icon, holder.title, position == selected);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured at bind time, so it
                    // stays correct after the list changes.
                    selected = getAdapterPosition();
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemSelected(selected);
                    }
                }
            });
        }
    }
}
