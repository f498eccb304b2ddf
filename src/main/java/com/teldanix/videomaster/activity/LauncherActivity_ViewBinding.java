/*
 * Assigns LauncherActivity's text, progress bar and image fields from views found by id under a
 * root view, and clears them in unbind. The binding can be used until unbind is called once.
 */
package com.teldanix.videomaster.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldanix.videomaster.R;

public class LauncherActivity_ViewBinding implements Unbinder {
    private LauncherActivity target;

    /**
     * Searches from the activity's decor view, so the layout must be set first.
     */
    @UiThread
    public LauncherActivity_ViewBinding(LauncherActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
        this.target = target;

        // Each lookup fails if its id is missing or has the wrong view type.
        target.tvCreate = Utils.findRequiredViewAsType(source, R.id.tv_create, "field 'tvCreate'", TextView.class);
        target.progressBarCreate = Utils.findRequiredViewAsType(source, R.id.progress_bar_create, "field 'progressBarCreate'", ProgressBar.class);
        target.tvMerge = Utils.findRequiredViewAsType(source, R.id.tv_merge, "field 'tvMerge'", TextView.class);
        target.progressBarMerge = Utils.findRequiredViewAsType(source, R.id.progress_bar_merge, "field 'progressBarMerge'", ProgressBar.class);
        target.ivMerge = Utils.findRequiredViewAsType(source, R.id.iv_merge, "field 'ivMerge'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LauncherActivity target = this.target;
        // Calling unbind twice throws, because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Releasing the view references means the fields must not be read after unbinding.
        target.tvCreate = null;
        target.progressBarCreate = null;
        target.tvMerge = null;
        target.progressBarMerge = null;
        target.ivMerge = null;
    }
}
