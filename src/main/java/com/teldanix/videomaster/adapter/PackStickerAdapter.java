/*
 * Shows one tile per sticker pack, using the pack's first sticker as its picture and painting the
 * accent colour behind the pack whose adapter position equals the selected index. The picture
 * comes from the app's assets when the sticker has an assets path, and from its url otherwise.
 */
package com.teldanix.videomaster.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.data.ImageFolder;
import com.teldanix.videomaster.data.ImageObj;

import java.util.List;

/**
 * The sticker packs, each shown by its first sticker; the selected pack is highlighted.
 */
public class PackStickerAdapter extends BaseQuickAdapter<ImageFolder, BaseViewHolder> {

    private Context context;
    /**
     * No pack is selected until one is tapped.
     */
    private int selected = -1;

    public PackStickerAdapter(Context context, List<ImageFolder> data) {
        super(R.layout.item_pack_sticker, data);
        this.context = context;
    }

    /**
     * Only stores the index. Rows show the change once they are rebound.
     */
    public void setSellected(int position) {
        this.selected = position;
    }

    @Override
    protected void convert(BaseViewHolder helper, ImageFolder item) {
        ImageView imageView = helper.getView(R.id.iv_pack);
        if (item.getImageList() != null && !item.getImageList().isEmpty()) {
            ImageObj first = item.getImageList().get(0);
            Object source = first.getAssetsPath() != null
                    ? Uri.parse("file:///android_asset/" + first.getAssetsPath())
                    : first.getUrl();
            Glide.with(context).load(source).into(imageView);
        } else {
            // A null or empty pack clears the tile, so a recycled row does not keep another pack's
            // picture.
            imageView.setImageDrawable(null);
        }
        // Both branches set the colour, because a recycled holder keeps its previous row's.
        if (helper.getAdapterPosition() == selected) {
            imageView.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            imageView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
