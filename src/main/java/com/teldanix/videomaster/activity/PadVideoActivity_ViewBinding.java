/*
 * Connects the activity's annotated view fields to the views found under a root view, and clears
 * them again. The one-argument constructor uses the activity window's decor view as the root. The
 * other looks up each id and checks its type, passing the field name for the error a missing or
 * mismatched view raises. unbind nulls every field and the stored target.
 */
package com.teldanix.videomaster.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.teldanix.videomaster.R;
import com.teldanix.videomaster.view.MyVideoView;

public class PadVideoActivity_ViewBinding implements Unbinder {
  private PadVideoActivity target;

  @UiThread
  public PadVideoActivity_ViewBinding(PadVideoActivity target) {
    // The whole window is searched, so this must run after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PadVideoActivity_ViewBinding(PadVideoActivity target, View source) {
    this.target = target;

    target.sb_pad = Utils.findRequiredViewAsType(source, R.id.sb_pad, "field 'sb_pad'", SeekBar.class);
    target.tvPadNumber = Utils.findRequiredViewAsType(source, R.id.tv_pad_number, "field 'tvPadNumber'", TextView.class);
    target.viewTop = Utils.findRequiredView(source, R.id.view_top, "field 'viewTop'");
    target.viewBottom = Utils.findRequiredView(source, R.id.view_bottom, "field 'viewBottom'");
    target.ivPlayPause = Utils.findRequiredViewAsType(source, R.id.ivPlayPause, "field 'ivPlayPause'", ImageView.class);
    target.myVideoView = Utils.findRequiredViewAsType(source, R.id.MyvideoView, "field 'myVideoView'", MyVideoView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvStartDuration, "field 'tvDuration'", TextView.class);
    target.tvEndDuration = Utils.findRequiredViewAsType(source, R.id.tvEndDuration, "field 'tvEndDuration'", TextView.class);
    target.SbVideo = Utils.findRequiredViewAsType(source, R.id.VideoSeekbar, "field 'SbVideo'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PadVideoActivity target = this.target;
    // A second unbind throws, because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sb_pad = null;
    target.tvPadNumber = null;
    target.viewTop = null;
    target.viewBottom = null;
    target.ivPlayPause = null;
    target.myVideoView = null;
    target.tvDuration = null;
    target.tvEndDuration = null;
    target.SbVideo = null;
  }
}
