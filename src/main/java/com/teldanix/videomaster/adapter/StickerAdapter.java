/*
 * Binds each sticker of one pack to a tile. It picks the image source the same way as the pack
 * list: bundled assets first, the url otherwise.
 */
package com.teldanix.videomaster.adapter;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.data.ImageObj;

import java.util.List;

/**
 * The stickers of the chosen pack. A bundled sticker loads from its assets path, a server
 * sticker from its url.
 */
public class StickerAdapter extends BaseQuickAdapter<ImageObj, BaseViewHolder> {

    private Context context;

    public StickerAdapter(Context context, List<ImageObj> data) {
        super(R.layout.item_sticker, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ImageObj item) {
        ImageView imageView = helper.getView(R.id.iv_sticker);
        Object source = item.getAssetsPath() != null
                ? Uri.parse("file:///android_asset/" + item.getAssetsPath())
                : item.getUrl();
        Glide.with(context).load(source).into(imageView);
    }
}
