/*
 * Finds six views by id under a root view and assigns them to fields of a TitleActivity, then
 * clears those fields when unbind is called. Each instance binds one target, and unbind works only
 * once.
 */
package com.teldanix.videomaster.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldanix.videomaster.R;

public class TitleActivity_ViewBinding implements Unbinder {
  private TitleActivity target;

  @UiThread
  public TitleActivity_ViewBinding(TitleActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the whole window and
    // the activity's layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TitleActivity_ViewBinding(TitleActivity target, View source) {
    this.target = target;

    // Each lookup fails with an exception if the id is absent or the view has another type, and
    // the quoted field name appears in that message.
    target.ivStart = Utils.findRequiredViewAsType(source, R.id.iv_start, "field 'ivStart'", ImageView.class);
    target.ivEnd = Utils.findRequiredViewAsType(source, R.id.iv_end, "field 'ivEnd'", ImageView.class);
    target.rvStart = Utils.findRequiredViewAsType(source, R.id.rv_start, "field 'rvStart'", RecyclerView.class);
    target.rvEnd = Utils.findRequiredViewAsType(source, R.id.rv_end, "field 'rvEnd'", RecyclerView.class);
    target.rvThemeTitle = Utils.findRequiredViewAsType(source, R.id.rvThemeTitle, "field 'rvThemeTitle'", RecyclerView.class);
    target.tvTheme = Utils.findRequiredViewAsType(source, R.id.tv_theme, "field 'tvTheme'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TitleActivity target = this.target;
    // Clearing target next makes a second unbind reach this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the views be released while the activity object lives on.
    target.ivStart = null;
    target.ivEnd = null;
    target.rvStart = null;
    target.rvEnd = null;
    target.rvThemeTitle = null;
    target.tvTheme = null;
  }
}
