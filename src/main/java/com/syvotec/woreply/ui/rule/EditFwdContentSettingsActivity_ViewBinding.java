package com.syvotec.woreply.ui.rule;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import butterknife.Unbinder;

import com.syvotec.woreplyen.R;

/**
 * Fills the activity's checkbox and suffix fields by id and forwards cbCustomSuffix checked
 * changes to onCheckChangedOfCustomSuffix.
 */
public class EditFwdContentSettingsActivity_ViewBinding implements Unbinder {
    private EditFwdContentSettingsActivity target;
    private View cbCustomSuffixView;

    public EditFwdContentSettingsActivity_ViewBinding(final EditFwdContentSettingsActivity target,
                                                      View source) {
        this.target = target;

        target.etCustomSuffix = butterknife.a.b.a(source, R.id.etCustomSuffix,
                "field 'etCustomSuffix'", EditText.class);
        target.cbIncludeSourcePhoneNumber = butterknife.a.b
                .a(source, R.id.cbIncludeSourcePhoneNumber,
                        "field 'cbIncludeSourcePhoneNumber'", CheckBox.class);
        target.cbIncludeLocalPhoneNumber = butterknife.a.b
                .a(source, R.id.cbIncludeLocalPhoneNumber,
                        "field 'cbIncludeLocalPhoneNumber'", CheckBox.class);
        target.cbIncludeSourceContactName = butterknife.a.b
                .a(source, R.id.cbIncludeSourceContactName,
                        "field 'cbIncludeSourceContactName'", CheckBox.class);

        View view = butterknife.a.b
                .a(source, R.id.cbCustomSuffix, "field 'cbCustomSuffix' and method 'onCheckChangedOfCustomSuffix'");
        target.cbCustomSuffix = butterknife.a.b.b(view, R.id.cbCustomSuffix, "field 'cbCustomSuffix'",
                CheckBox.class);
        // The same view holds both the field and the listener; cbCustomSuffixView keeps a
        // reference to it.
        cbCustomSuffixView = view;
        ((CompoundButton) view)
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton p1, boolean p2) {
                        // Only the new checked state is passed on; the button itself is dropped.
                        target.onCheckChangedOfCustomSuffix(p2);
                    }
                });
    }
}
