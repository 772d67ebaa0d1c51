/*
 * Binds the edit-numbers screen's views into nine fields of EditNumbersActivity when constructed,
 * and clears them all again on unbind. Each view is looked up by ID in the given source view and
 * cast to the declared widget type, so the layout must contain every one of these IDs. After
 * unbind the activity's view fields are all null, and this binding cannot be used again.
 */
package com.syvotec.woreply.ui.rule;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvotec.woreplyen.R;

public class EditNumbersActivity_ViewBinding implements Unbinder {
  /**
   * Points to the activity whose fields are filled; it is set to null on unbind, which marks the
   * binding as used up.
   */
  private EditNumbersActivity target;

  public EditNumbersActivity_ViewBinding(EditNumbersActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is missing from source or the view is not the given
    // type; the quoted field name is used in that error message.
    target.lvRuleNumbers = Utils.findRequiredViewAsType(source, R.id.lvRuleNumbers, "field 'lvRuleNumbers'", ListView.class);
    target.etInputNewNumber = Utils.findRequiredViewAsType(source, R.id.etInputNewNumber, "field 'etInputNewNumber'", EditText.class);
    target.btnInsertNewNumber = Utils.findRequiredViewAsType(source, R.id.btnInsertNewNumber, "field 'btnInsertNewNumber'", TextView.class);
    target.btnChooseContacts = Utils.findRequiredViewAsType(source, R.id.btnChooseContacts, "field 'btnChooseContacts'", TextView.class);
    target.tvSaveRuleNumbers = Utils.findRequiredViewAsType(source, R.id.tvSaveRuleNumbers, "field 'tvSaveRuleNumbers'", TextView.class);
    target.rlTopUsers = Utils.findRequiredViewAsType(source, R.id.rlTopUsers, "field 'rlTopUsers'", RelativeLayout.class);
    target.rlLastUsers = Utils.findRequiredViewAsType(source, R.id.rlLastUsers, "field 'rlLastUsers'", RelativeLayout.class);
    target.tvNumberFormatDesc = Utils.findRequiredViewAsType(source, R.id.tvNumberFormatDesc, "field 'tvNumberFormatDesc'", TextView.class);
    target.tvAutoEmptyRuleNumbers = Utils.findRequiredViewAsType(source, R.id.tvAutoEmptyRuleNumbers, "field 'tvAutoEmptyRuleNumbers'", TextView.class);
  }

  @Override
  public void unbind() {
    EditNumbersActivity target = this.target;
    // A second unbind finds target already null and throws, so unbind must run at most once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvRuleNumbers = null;
    target.etInputNewNumber = null;
    target.btnInsertNewNumber = null;
    target.btnChooseContacts = null;
    target.tvSaveRuleNumbers = null;
    target.rlTopUsers = null;
    target.rlLastUsers = null;
    target.tvNumberFormatDesc = null;
    target.tvAutoEmptyRuleNumbers = null;
  }
}
