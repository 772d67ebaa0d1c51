/*
 * Binds EditGuideActivity's video button: the constructor finds the view, stores it in the
 * activity's field and routes clicks to onClickBtnShowVideoInGuide. unbind clears both the field
 * and the listener.
 */
package com.syvotec.woreply.ui.misc;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvotec.woreplyen.R;

public class EditGuideActivity_ViewBinding implements Unbinder {
  private EditGuideActivity target;

  private View showVideoView;

  public EditGuideActivity_ViewBinding(final EditGuideActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent; the description string names the field and
    // method for that error message.
    view = Utils.findRequiredView(source, R.id.tvBtnShowVideoInGuide, "field 'tvBtnShowVideoInGuide' and method 'onClickBtnShowVideoInGuide'");
    target.tvBtnShowVideoInGuide = Utils.castView(view, R.id.tvBtnShowVideoInGuide, "field 'tvBtnShowVideoInGuide'", TextView.class);
    showVideoView = view;
    // DebouncingOnClickListener ignores a repeat click that arrives before the previous one has
    // been handled, so a double tap shows only one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBtnShowVideoInGuide();
      }
    });
  }

  @Override
  public void unbind() {
    EditGuideActivity target = this.target;
    // A second unbind throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBtnShowVideoInGuide = null;

    // Removing the listener stops the view from keeping a reference to the activity after
    // unbinding.
    showVideoView.setOnClickListener(null);
    showVideoView = null;
  }
}
