/*
 * Connects AddTextActivity's view fields to views in its layout using Butter Knife utilities. The
 * constructor looks up each required view by id under a root view and assigns it to the activity's
 * field with the expected type. unbind later clears those fields and makes the binder unusable.
 * The activity's layout must already be inflated when the binding is created.
 */
package com.teldanix.videomaster.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldanix.videomaster.R;
import com.xiaopo.flying.sticker.StickerView;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class AddTextActivity_ViewBinding implements Unbinder {
    private AddTextActivity target;

    /**
     * Uses the window's decor view as the search root, so the content view must be set before this
     * constructor runs.
     */
    @UiThread
    public AddTextActivity_ViewBinding(AddTextActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AddTextActivity_ViewBinding(AddTextActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is absent or the view has another type. The
        // quoted field name is used in that error message.
        target.gpuImage = Utils.findRequiredViewAsType(source, R.id.gpu_image_photo, "field 'gpuImage'", GPUImageView.class);
        target.stickerView = Utils.findRequiredViewAsType(source, R.id.sticker_view, "field 'stickerView'", StickerView.class);
        target.rvMenu = Utils.findRequiredViewAsType(source, R.id.rv_menu, "field 'rvMenu'", RecyclerView.class);
        target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frame_center, "field 'frameLayout'", FrameLayout.class);
        target.layout_setting_text = Utils.findRequiredViewAsType(source, R.id.layout_text_setting, "field 'layout_setting_text'", FrameLayout.class);
        target.layout_sticker = Utils.findRequiredViewAsType(source, R.id.layout_sticker, "field 'layout_sticker'", LinearLayout.class);

        target.rv_sticker = Utils.findRequiredViewAsType(source, R.id.rv_sticker, "field 'rv_sticker'", RecyclerView.class);
        target.rv_pack = Utils.findRequiredViewAsType(source, R.id.rv_pack, "field 'rv_pack'", RecyclerView.class);

        target.rv_filter = Utils.findRequiredViewAsType(source, R.id.rv_filter, "field 'rv_filter'", RecyclerView.class);
        target.layout_filter = Utils.findRequiredViewAsType(source, R.id.layout_filter, "field 'layout_filter'", LinearLayout.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        AddTextActivity target = this.target;
        // A second unbind call throws, since target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Dropping these references keeps the activity from holding its views after unbinding.
        target.gpuImage = null;
        target.stickerView = null;
        target.rvMenu = null;
        target.frameLayout = null;
        target.layout_setting_text = null;
        target.layout_sticker = null;
        target.rv_sticker = null;
        target.rv_pack = null;
        target.rv_filter = null;
        target.layout_filter = null;
    }
}
