/*
 * ButterKnife view binder for EditFwdContentSettingsActivity. The constructor assigns the suffix
 * field and the four checkboxes to the activity. It also installs a check-change listener on the
 * suffix checkbox that passes the new state to onCheckChangedOfCustomSuffix. unbind nulls those
 * fields and removes the listener. A second unbind throws IllegalStateException.
 */
package com.syvotec.woreply.ui.rule;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syvotec.woreplyen.R;

public class EditFwdContentSettingsActivity_ViewBinding implements Unbinder {
    private EditFwdContentSettingsActivity target;
    /**
     * A separate reference to the suffix checkbox is kept so that unbind can still remove its
     * listener after the activity's field has been set to null.
     */
    private View cbCustomSuffixView;

    public EditFwdContentSettingsActivity_ViewBinding(final EditFwdContentSettingsActivity target,
                                                      View source) {
        this.target = target;

        target.etCustomSuffix = Utils.findRequiredViewAsType(source, R.id.etCustomSuffix, "field 'etCustomSuffix'", EditText.class);
        target.cbIncludeSourcePhoneNumber = Utils.findRequiredViewAsType(source, R.id.cbIncludeSourcePhoneNumber, "field 'cbIncludeSourcePhoneNumber'", CheckBox.class);
        target.cbIncludeLocalPhoneNumber = Utils.findRequiredViewAsType(source, R.id.cbIncludeLocalPhoneNumber, "field 'cbIncludeLocalPhoneNumber'", CheckBox.class);
        target.cbIncludeSourceContactName = Utils.findRequiredViewAsType(source, R.id.cbIncludeSourceContactName, "field 'cbIncludeSourceContactName'", CheckBox.class);

        // The view is found once and then cast, because it serves as both the field and the
        // listener source; the description names both for the error message.
        View view = Utils.findRequiredView(source, R.id.cbCustomSuffix, "field 'cbCustomSuffix' and method 'onCheckChangedOfCustomSuffix'");
        target.cbCustomSuffix = Utils.castView(view, R.id.cbCustomSuffix, "field 'cbCustomSuffix'", CheckBox.class);
        cbCustomSuffixView = view;
        ((CompoundButton) view)
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton p1, boolean p2) {
                        target.onCheckChangedOfCustomSuffix(p2);
                    }
                });
    }

    @Override
    public void unbind() {
        EditFwdContentSettingsActivity target = this.target;
        // Clearing target on the first call makes a repeated unbind fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etCustomSuffix = null;
        target.cbIncludeSourcePhoneNumber = null;
        target.cbIncludeLocalPhoneNumber = null;
        target.cbIncludeSourceContactName = null;
        target.cbCustomSuffix = null;

        ((CompoundButton) cbCustomSuffixView).setOnCheckedChangeListener(null);
        cbCustomSuffixView = null;
    }
}
