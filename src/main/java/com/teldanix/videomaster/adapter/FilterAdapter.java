/*
 * Shows filter previews with their titles and highlights one selected position in the primary
 * colour, with white for all others. setPosition only stores the choice, so the caller must notify
 * the adapter for the highlight to move.
 */
package com.teldanix.videomaster.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.data.FilterInfo;
import com.teldanix.videomaster.view.RoundedImageView;

import java.util.List;

public class FilterAdapter extends BaseQuickAdapter<FilterInfo, BaseViewHolder> {

    /**
     * Starts at 0, so the first filter is highlighted until setPosition is called.
     */
    private int position = 0;

    public FilterAdapter(List<FilterInfo> data) {
        super(R.layout.gallery_image_layout, data);
    }


    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    protected void convert(BaseViewHolder helper, FilterInfo item) {
        helper.setText(R.id.tv_name, item.getTitle());
        RoundedImageView imageView = helper.getView(R.id.gallery_image_preview_item);
        // getFilterid is used directly as a drawable resource id.
        imageView.setImageResource(item.getFilterid());

        // Both branches set the text and border colours so a recycled holder never keeps an old
        // highlight.
        if(position == helper.getAdapterPosition())
        {
            helper.setTextColor(R.id.tv_name,mContext.getResources().getColor(R.color.colorPrimary));
            ((RoundedImageView) helper.getView(R.id.gallery_image_preview_item))
                    .setBorderColor(mContext.getResources().getColor(R.color.colorPrimary));
        }
        else
        {
            helper.setTextColor(R.id.tv_name,mContext.getResources().getColor(R.color.white));
            ((RoundedImageView) helper.getView(R.id.gallery_image_preview_item))
                    .setBorderColor(mContext.getResources().getColor(R.color.white));
        }
    }
}
