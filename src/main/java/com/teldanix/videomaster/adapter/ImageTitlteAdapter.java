/*
 * Binds a list of image urls to rows, loading each with Glide and painting the accent colour
 * behind the row whose adapter position equals the stored index. The caller must refresh the rows
 * after setPosition for the change to show.
 */
package com.teldanix.videomaster.adapter;

import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.teldanix.videomaster.R;

import java.util.List;

/**
 * The start or end images of a title theme, by url; the chosen one is highlighted.
 */
public class ImageTitlteAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    /**
     * Starts at 0: the screen shows the first image until another is tapped.
     */
    private int position = 0;

    public ImageTitlteAdapter(List<String> data) {
        super(R.layout.item_title_image, data);
    }

    /**
     * Only stores the index. Rows show the change once they are rebound.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        ImageView imageView = helper.getView(R.id.iv_title_image);
        Glide.with(mContext).load(item).into(imageView);
        // Both branches set the colour, because a recycled holder keeps its previous row's.
        if (helper.getAdapterPosition() == position) {
            imageView.setBackgroundColor(mContext.getResources().getColor(R.color.colorAccent));
        } else {
            imageView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
