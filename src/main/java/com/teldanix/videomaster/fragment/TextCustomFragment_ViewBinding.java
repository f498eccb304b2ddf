/*
 * Connects a TextCustomFragment to its layout. The constructor finds each of the nineteen views by
 * id, checks that it is the expected widget class and stores it in the matching package-visible
 * field of the fragment. unbind sets those same fields back to null. This binding attaches no
 * listeners, because the fragment sets its own touch and seek bar handlers in onViewCreated.
 */
package com.teldanix.videomaster.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldanix.videomaster.R;

public class TextCustomFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind, and the check in unbind relies on that.
   */
  private TextCustomFragment target;

  @UiThread
  public TextCustomFragment_ViewBinding(TextCustomFragment target, View source) {
    this.target = target;

    target.recycler_view_font = Utils.findRequiredViewAsType(source, R.id.recycler_view_font, "field 'recycler_view_font'", RecyclerView.class);
    target.recycler_view_color = Utils.findRequiredViewAsType(source, R.id.recycler_view_color, "field 'recycler_view_color'", RecyclerView.class);
    target.tv_current_font = Utils.findRequiredViewAsType(source, R.id.tv_current_font, "field 'tv_current_font'", TextView.class);
    target.iv_current_color = Utils.findRequiredViewAsType(source, R.id.iv_current_color, "field 'iv_current_color'", CardView.class);
    target.iv_current_background = Utils.findRequiredViewAsType(source, R.id.iv_current_background, "field 'iv_current_background'", CardView.class);
    target.layout_font = Utils.findRequiredViewAsType(source, R.id.layout_font, "field 'layout_font'", RelativeLayout.class);
    target.layout_color = Utils.findRequiredViewAsType(source, R.id.layout_color, "field 'layout_color'", RelativeLayout.class);
    target.layout_root = Utils.findRequiredViewAsType(source, R.id.layout_root, "field 'layout_root'", RelativeLayout.class);
    target.iv_font_close = Utils.findRequiredViewAsType(source, R.id.iv_font_close, "field 'iv_font_close'", ImageView.class);
    target.iv_font_ok = Utils.findRequiredViewAsType(source, R.id.iv_font_ok, "field 'iv_font_ok'", ImageView.class);
    target.iv_color_close = Utils.findRequiredViewAsType(source, R.id.iv_color_close, "field 'iv_color_close'", ImageView.class);
    target.iv_color_ok = Utils.findRequiredViewAsType(source, R.id.iv_color_ok, "field 'iv_color_ok'", ImageView.class);
    target.tv_textsize = Utils.findRequiredViewAsType(source, R.id.tv_textsize, "field 'tv_textsize'", TextView.class);
    target.ivHide = Utils.findRequiredViewAsType(source, R.id.iv_hide, "field 'ivHide'", ImageView.class);
    target.iv_align = Utils.findRequiredViewAsType(source, R.id.iv_align, "field 'iv_align'", ImageView.class);
    target.iv_size_increase = Utils.findRequiredViewAsType(source, R.id.iv_size_increase, "field 'iv_size_increase'", ImageView.class);
    target.iv_size_reduce = Utils.findRequiredViewAsType(source, R.id.iv_size_reduce, "field 'iv_size_reduce'", ImageView.class);
    target.seekbar_opacity = Utils.findRequiredViewAsType(source, R.id.seekbar_opacity, "field 'seekbar_opacity'", SeekBar.class);
    target.seekbar_space_multi = Utils.findRequiredViewAsType(source, R.id.seekbar_space_multi, "field 'seekbar_space_multi'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextCustomFragment target = this.target;
    // this.target is nulled before any field is cleared, so a repeated call throws here and never
    // runs twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment no longer holds the views, and any use of these fields until the
    // next bind throws a NullPointerException.
    target.recycler_view_font = null;
    target.recycler_view_color = null;
    target.tv_current_font = null;
    target.iv_current_color = null;
    target.iv_current_background = null;
    target.layout_font = null;
    target.layout_color = null;
    target.layout_root = null;
    target.iv_font_close = null;
    target.iv_font_ok = null;
    target.iv_color_close = null;
    target.iv_color_ok = null;
    target.tv_textsize = null;
    target.ivHide = null;
    target.iv_align = null;
    target.iv_size_increase = null;
    target.iv_size_reduce = null;
    target.seekbar_opacity = null;
    target.seekbar_space_multi = null;
  }
}
