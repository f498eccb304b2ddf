/*
 * Fills each menu row from a MenuItem: the title text, and the icon from the item's drawable
 * resource id.
 */
package com.teldanix.videomaster.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.data.MenuItem;

import java.util.List;

/**
 * The editor's tool menu: each item's icon above its title.
 */
public class MenuAdapter extends BaseQuickAdapter<MenuItem, BaseViewHolder> {

    public MenuAdapter(List<MenuItem> data) {
        super(R.layout.item_menu, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MenuItem item) {
        helper.setText(R.id.tv_menu_title, item.getTitle());
        ImageView icon = helper.getView(R.id.iv_menu_icon);
        // getDrawable is a resource id, so setImageResource loads it; an id of 0 leaves the icon
        // empty.
        icon.setImageResource(item.getDrawable());
    }
}
