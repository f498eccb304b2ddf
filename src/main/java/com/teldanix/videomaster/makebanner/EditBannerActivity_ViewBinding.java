/*
 * Butter Knife view binder for EditBannerActivity: the constructor looks up eight views by
 * resource id and assigns them to the activity's fields, and unbind sets those fields back to
 * null. Binding without an explicit source searches the window's decor view. Each lookup is
 * required, so a layout missing an id or holding a view of another type makes construction throw.
 * Unbind may run once per binder, since it clears the stored target first and throws on a second
 * call.
 */
package com.teldanix.videomaster.makebanner;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldanix.videomaster.R;
import com.xiaopo.flying.sticker.StickerView;

public class EditBannerActivity_ViewBinding implements Unbinder {
    private EditBannerActivity target;

    @UiThread
    public EditBannerActivity_ViewBinding(EditBannerActivity target) {
        // The decor view is the root of the whole window, so every id in the set content view can
        // be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EditBannerActivity_ViewBinding(EditBannerActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException naming the field when the id is
        // absent or the view has the wrong class.
        target.iv_frame = Utils.findRequiredViewAsType(source, R.id.iv_frame, "field 'iv_frame'", ImageView.class);
        target.stickerView = Utils.findRequiredViewAsType(source, R.id.sticker_view, "field 'stickerView'", StickerView.class);
        target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frame_center, "field 'frameLayout'", FrameLayout.class);
        target.layout_setting_text = Utils.findRequiredViewAsType(source, R.id.layout_text_setting, "field 'layout_setting_text'", FrameLayout.class);
        target.layout_sticker = Utils.findRequiredViewAsType(source, R.id.layout_sticker, "field 'layout_sticker'", LinearLayout.class);
        target.rv_sticker = Utils.findRequiredViewAsType(source, R.id.rv_sticker, "field 'rv_sticker'", RecyclerView.class);
        target.rv_pack = Utils.findRequiredViewAsType(source, R.id.rv_pack, "field 'rv_pack'", RecyclerView.class);
        target.rvMenu = Utils.findRequiredViewAsType(source, R.id.rv_menu, "field 'rvMenu'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        EditBannerActivity target = this.target;
        // A second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_frame = null;
        target.stickerView = null;
        target.frameLayout = null;
        target.layout_setting_text = null;
        target.layout_sticker = null;
        target.rv_sticker = null;
        target.rv_pack = null;
        target.rvMenu = null;
    }
}
