/*
 * Connects a TextChangeFragment to its inflated layout. The constructor finds the edit text and
 * two text views by id and stores them in the fragment's fields. It also makes a click on the root
 * layout call dismissFragment. unbind reverses both steps and may run only once per binding.
 */
package com.teldanix.videomaster.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teldanix.videomaster.R;

public class TextChangeFragment_ViewBinding implements Unbinder {
  private TextChangeFragment target;

  /**
   * Kept so that unbind can remove the click listener set in the constructor.
   */
  private View viewTextEditorRoot;

  @UiThread
  public TextChangeFragment_ViewBinding(final TextChangeFragment target, View source) {
    this.target = target;

    View view;
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text_view, "field 'editText'", EditText.class);
    target.tvClear = Utils.findRequiredViewAsType(source, R.id.tv_clear, "field 'tvClear'", TextView.class);
    target.tv_apply = Utils.findRequiredViewAsType(source, R.id.tv_apply, "field 'tv_apply'", TextView.class);
    view = Utils.findRequiredView(source, R.id.text_editor_root, "method 'dismissFragment'");
    viewTextEditorRoot = view;
    // The debouncing listener drops clicks that follow one another in quick succession, so a fast
    // double tap calls dismissFragment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismissFragment(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TextChangeFragment target = this.target;
    // Because this.target is cleared before the fields, a second unbind fails here and never
    // touches views that are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;
    target.tvClear = null;
    target.tv_apply = null;

    viewTextEditorRoot.setOnClickListener(null);
    viewTextEditorRoot = null;
  }
}
