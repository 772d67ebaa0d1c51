/*
 * ButterKnife binding for SMSInListView: the constructor looks up the two footer views by id in
 * the given view and writes them into the target's package-visible fields. unbind clears those
 * fields and forgets the target. unbind can run only once per binding.
 */
package com.syvotec.woreply.ui.main.logs;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvotec.woreplyen.R;

public class SMSInListView_ViewBinding implements Unbinder {

  private SMSInListView target;

  public SMSInListView_ViewBinding(SMSInListView target, View view) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing or the view has the wrong type; the quoted
    // field name goes into that error.
    target.mProgressBarLoadMore = Utils.findRequiredViewAsType(view, R.id.load_more_progressBar, "field 'mProgressBarLoadMore'", ProgressBar.class);
    target.mLabLoadMore = Utils.findRequiredViewAsType(view, R.id.load_more_lab_view, "field 'mLabLoadMore'", TextView.class);
  }

  @Override
  public void unbind() {
    SMSInListView target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBarLoadMore = null;
    target.mLabLoadMore = null;
  }

}
