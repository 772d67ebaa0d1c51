/*
 * Binds an SMSInFragment's message list and its empty-state text view by id; unbind clears both
 * fields and may run once.
 */
package com.syvotec.woreply.ui.main.logs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvotec.woreplyen.R;

public class SMSInFragment_ViewBinding implements Unbinder {
  private SMSInFragment target;

  public SMSInFragment_ViewBinding(SMSInFragment target, View source) {
    this.target = target;

    target.lvSMSIn = Utils.findRequiredViewAsType(source, R.id.lvSMSIn, "", SMSInListView.class);
    target.tvAutoEmptyIn = Utils.findRequiredViewAsType(source, R.id.tvAutoEmptyIn, "field 'tvAutoEmptyIn'", TextView.class);
  }

  @Override
  public void unbind() {
    SMSInFragment target = this.target;
    // A second unbind throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvSMSIn = null;
    target.tvAutoEmptyIn = null;
  }
}
