/*
 * Lists font names, each drawn in its own typeface from the FontProvider, with every name view
 * forced to half the screen width.
 */
package com.teldanix.videomaster.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.teldanix.videomaster.MyConfig;
import com.teldanix.videomaster.R;
import com.teldanix.videomaster.data.Font;
import com.teldanix.videomaster.data.FontProvider;

import java.util.List;

public class FontAdapter extends BaseQuickAdapter<Font, BaseViewHolder> {

    /**
     * Read once when the adapter is built, using integer division: a SCREENWIDTH of 1080 or 1081
     * both give 540.
     */
    private int width = MyConfig.SCREENWIDTH/2;
    private FontProvider fontProvider;

    public FontAdapter(List<Font> data, FontProvider fontProvider) {
        super(R.layout.item_font,data);
        this.fontProvider = fontProvider;
    }

    @Override
    protected void convert(BaseViewHolder helper, Font item) {
        helper.setText(R.id.tv_font_name, item.getName());
        // Changes the existing layout params in place; this takes effect at the view's next layout
        // pass.
        helper.getView(R.id.tv_font_name).getLayoutParams().width = width;
        // Without a provider, names keep the view's default typeface.
        if(fontProvider != null)
        {
            ((TextView)helper.getView(R.id.tv_font_name)).setTypeface(fontProvider.getTypeface(item.getName()));
        }
    }
}
